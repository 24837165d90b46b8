// Stand-in for the Taobao open platform client, which cannot run here: every call reports that
// the platform is out of reach.
package com.taobao.top.android;

import com.taobao.top.android.api.TopApiListener;

import java.io.IOException;

public class TopAndroidClient {
    private final String appKey;

    private TopAndroidClient(String appKey) {
        this.appKey = appKey;
    }

    public static TopAndroidClient getAndroidClientByAppKey(String appKey) {
        return new TopAndroidClient(appKey);
    }

    /**
     * Never sends a request: every call fails through onException, even when async is false.
     */
    public void api(TopParameters params, Long userId, TopApiListener listener, boolean async) {
        listener.onException(new IOException("Taobao open platform not reachable (app key "
                + appKey + "): " + params));
    }
}
