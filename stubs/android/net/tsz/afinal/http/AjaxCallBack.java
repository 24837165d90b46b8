// Stand-in for the afinal library (not served by any registry): the callbacks of one request,
// all called on the main thread by FinalHttp.
package net.tsz.afinal.http;

import android.view.View;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /**
     * Called when the request fails; retry is what a tap should run, icon a drawable to show (0 for
     * none).
     */
    public void onFailure(Throwable t, int errorNo, String strMsg, View.OnClickListener retry,
            int icon) {
    }
}
