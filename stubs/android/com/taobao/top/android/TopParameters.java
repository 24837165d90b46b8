// Stand-in for the Taobao open platform client, which cannot run here: the call's method,
// fields and parameters.
package com.taobao.top.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopParameters {
    private String method;
    private final List<String> fields = new ArrayList<String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void setMethod(String method) {
        this.method = method;
    }

    public void addFields(String... names) {
        for (String name : names) {
            fields.add(name);
        }
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return method + " " + fields + " " + params;
    }
}
