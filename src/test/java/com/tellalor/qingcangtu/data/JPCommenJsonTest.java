/*
 * Pins the behaviour of JPCommenJson's two parsers on literal JSON replies. parseClassesList keeps
 * code and msg for every reply, turns numbers into strings, keeps a list under data and lifts the
 * tips text when data is an object. parseCommenJson keeps data only for code 1001 and returns an
 * empty map when that data is missing.
 */
package com.tellalor.qingcangtu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellalor.qingcangtu.host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(AppRunner.class)
public class JPCommenJsonTest {

    @Test
    public void classesListKeepsEveryReplysCode() {
        Map<String, Object> goods = JPCommenJson.parseClassesList(
                "{\"code\":\"1001\",\"msg\":\"ok\",\"data\":[{\"znid\":7,\"tags\":[1]}]}");
        assertEquals("1001", goods.get("code"));
        Map<?, ?> first = (Map<?, ?>) ((List<?>) goods.get("data")).get(0);
        // Numbers come back as strings: 7 is read as "7" and the tags array [1] as its text "[1]".
        assertEquals("7", first.get("znid"));
        assertEquals("[1]", first.get("tags"));

        Map<String, Object> empty = JPCommenJson.parseClassesList("{\"code\":\"1000\",\"msg\":\"none\"}");
        assertEquals("1000", empty.get("code"));
        assertEquals("none", empty.get("msg"));
        assertFalse(empty.containsKey("data"));

        // Here code is the JSON number 1004, still expected as the string "1004", and the object's
        // tips string stands in place of data.
        Map<String, Object> tips = JPCommenJson.parseClassesList("{\"code\":1004,\"msg\":\"\",\"data\":{\"tips\":\"soon\"}}");
        assertEquals("1004", tips.get("code"));
        assertEquals("soon", tips.get("data"));

        // Unparsable input gives an empty map rather than an exception.
        assertTrue(JPCommenJson.parseClassesList("not json").isEmpty());
    }

    @Test
    public void commenJsonKeepsEveryReplysCodeAndDataOnlyOnSuccess() {
        Map<String, Object> ok = JPCommenJson.parseCommenJson(
                "{\"code\":\"1001\",\"msg\":\"ok\",\"data\":{\"lastver\":3,\"updatelog\":[\"a\",\"b\"]}}");
        Map<?, ?> data = (Map<?, ?>) ok.get("data");
        assertEquals("3", data.get("lastver"));
        // Inside commenJson data, numbers become strings while arrays become lists of strings.
        assertEquals(Arrays.asList("a", "b"), data.get("updatelog"));

        Map<String, Object> refused = JPCommenJson.parseCommenJson("{\"code\":\"2002\",\"msg\":\"wrong\",\"data\":{\"x\":1}}");
        assertEquals("2002", refused.get("code"));
        assertEquals("wrong", refused.get("msg"));
        assertFalse(refused.containsKey("data"));

        // A success reply without data gives an empty map, which JPFindPassActivity treats as no
        // usable answer.
        assertTrue(JPCommenJson.parseCommenJson("{\"code\":\"1001\"}").isEmpty());
    }
}
