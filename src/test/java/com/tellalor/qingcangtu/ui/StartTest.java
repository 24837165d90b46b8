package com.tellalor.qingcangtu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tellalor.qingcangtu.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsGuide() {
        Activity welcome = Host.start(new Intent(RuntimeEnvironment.getApplication(), JPWelcomeActivity.class));
        Activity next = Host.next(welcome);
        assertTrue(next instanceof JPWelGuideActivity);
        assertTrue(welcome.isFinishing());
    }
}
