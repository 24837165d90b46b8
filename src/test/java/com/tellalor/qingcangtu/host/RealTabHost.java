/*
 * Shadow registered for TabHost that overrides no method, so the framework's own TabHost code
 * runs. Its static block runs when the shadow class loads and swaps the sdksandbox Flags'
 * feature-flag object for a fake whose sandbox-activity SDK context flag is false.
 */
package com.tellalor.qingcangtu.host;

import android.widget.TabHost;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setting: the real TabHost, so that tabs start their activities as on a device. Its first use
 * also turns off the SDK-sandbox context check that LocalActivityManager trips over here.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    static {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }
}
