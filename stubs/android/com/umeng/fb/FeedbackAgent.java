// Stand-in for the Umeng feedback service, which cannot run here: there are no replies to sync
// and no conversation screen to open.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
