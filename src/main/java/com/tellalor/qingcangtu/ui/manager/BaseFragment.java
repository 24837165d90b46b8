/*
 * Base fragment that, in onCreate, gives each screen a DataSources, prefs, its class name as TAG
 * and its host activity as context. It implements LoadStatus by fading the child R.id.loading
 * inside the view field. Nothing here assigns view, so every load call does nothing until a
 * subclass sets it. onBackPressed returns false unless a subclass overrides it.
 */
package com.tellalor.qingcangtu.ui.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.util.JPApiPrefs;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class BaseFragment extends Fragment implements LoadStatus,
		ActivityEventHandlerI {
	public String TAG;
	public Context context;
	public DataSources ds;
	public View view;
	protected JPApiPrefs prefs;
	protected static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ds = new DataSources();
		TAG = this.getClass().getSimpleName();
		// getActivity is non-null during onCreate, so prefs is built from the host activity.
		context = getActivity();
		prefs = JPApiPrefs.getInstance(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void requset(String head, int type) {
	}

	public void backtoTopBtn(boolean visible) {
	}

	/**
	 * Searches only view's children for R.id.loading and never touches a progress bar or failure
	 * icon; with show=false it fades from 1 to 0 over 1500 ms and then sets GONE.
	 */
	private void showProgessView(final boolean show, String message) {

		if (view != null) {
			View loadView = view.findViewById(R.id.loading);
			if (loadView != null) {
				TextView tv = (TextView) loadView.findViewById(R.id.loading_tv);
				if (tv != null && message != null) {
					tv.setText(message);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					final int shortAnimTime = 1500;
					final View view = loadView;
					// The view is made visible first so a fade-in from GONE can be seen; the end
					// listener applies the final visibility.
					loadView.setVisibility(View.VISIBLE);
					loadView.animate().setDuration(shortAnimTime)
							.alpha(show ? 1 : 0)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									view.setVisibility(show ? View.VISIBLE
											: View.GONE);
								}
							});
				} else {
					loadView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	public void loadFailed(String message) {
		// Keeps the loading view shown, with the message in place of the loading text.
		showProgessView(true, message);
	}

	@Override
	public void loadSuccessed() {
		showProgessView(false, null);
	}

	@Override
	public void loading() {
		showProgessView(true, "loading...");
	}

	protected boolean pauseOnFling = true;
	protected boolean pauseOnScroll = false;

	@Override
	public boolean onBackPressed() {
		// false reports that this fragment did not handle BACK.
		return false;
	}

	/**
	 * Bound to the Looper of the thread that creates the fragment.
	 */
	protected Handler mHandler = new Handler();
}
