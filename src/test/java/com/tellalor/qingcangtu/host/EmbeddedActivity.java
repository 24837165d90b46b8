/*
 * Robolectric shadow for every Activity whose getParent reads the real mParent field by
 * reflection, so an activity started inside a tab host returns that host.
 */
package com.tellalor.qingcangtu.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host setting: a tab's activity knows the tab host as its parent, as on a device. */
@Implements(Activity.class)
public class EmbeddedActivity extends ShadowActivity {
    /**
     * Robolectric injects the shadowed instance here.
     */
    @RealObject
    private Activity realActivity;

    @Implementation
    public Activity getParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
