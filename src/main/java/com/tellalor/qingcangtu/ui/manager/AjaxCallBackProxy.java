/*
 * Wraps an afinal AjaxCallBack so that each request phase drives a loading view before it
 * delegates to the superclass callback. onStart shows progress, onSuccess fades the loading view
 * out, and onFailure shows the message and attaches a retry click handler. The target is the given
 * view itself when its id is R.id.loading, and otherwise a child with that id. After a failure, a
 * runnable posted to the Handler fades the progress bar out one second later and reveals the
 * iv_load icon.
 */
package com.tellalor.qingcangtu.ui.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;

import net.tsz.afinal.http.AjaxCallBack;

public class AjaxCallBackProxy<T> extends AjaxCallBack<T> implements LoadStatus {

	/**
	 * Either the loading view itself or a container that is searched for R.id.loading; when it is
	 * null, every view update here is skipped.
	 */
	private View view;
	final String TAG = "AjaxCallBackProxy";
	/**
	 * Bound to the Looper of the thread that constructs this object; dimmssFailVIew runs on that
	 * thread.
	 */
	Handler handler = new Handler();
	String activon;

	public AjaxCallBackProxy(View v) {
		this.view = v;
	}

	public AjaxCallBackProxy(String activon, View v) {
		this.view = v;
		this.activon = activon;
	}

	@Override
	public void onStart() {
		loading();
		super.onStart();
	}

	@Override
	public void onSuccess(T t) {
		loadSuccessed();
		super.onSuccess(t);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg,
			View.OnClickListener reload, int status) {
		// Prefixes the message with activon and a colon, and passes status on as the icon resource
		// for iv_load.
		loadFailed(activon + ":" + strMsg, reload, status);
		super.onFailure(t, errorNo, strMsg, reload, status);
	}

	/**
	 * Shows the failure; a tap on the loading view then runs reload, and icon (when not 0) is shown
	 * in iv_load.
	 */
	public void loadFailed(String message, View.OnClickListener reload, int icon) {
		// The shared failure path (text, progress, delayed dim) runs first; the retry listener and
		// icon are applied afterwards.
		loadFailed(message);
		View loadView = view == null || view.getId() == R.id.loading ? view : view
				.findViewById(R.id.loading);
		if (loadView != null) {
			// A null reload clears any click listener set by an earlier failure.
			loadView.setOnClickListener(reload);
			// An icon of 0 leaves the current iv_load image unchanged.
			if (icon != 0) {
				((ImageView) loadView.findViewById(R.id.iv_load)).setImageResource(icon);
			}
		}
	}

	@Override
	public void loading() {
		showProgessView(true, "loading...");
	}

	private void showProgessView(final boolean show, String message) {
		if (view != null) {
			View loadView = view.getId() == R.id.loading ? view : view
					.findViewById(R.id.loading);
			if (loadView != null) {
				TextView tv = (TextView) loadView.findViewById(R.id.loading_tv);
				if (tv != null && message != null) {
					tv.setText(message);
				}
				// The failure icon is hidden while progress is shown; dimmssFailVIew makes it
				// visible again.
				loadView.findViewById(R.id.iv_load).setVisibility(View.GONE);
				// A failure faded the progress bar out; it comes back whole.
				View progressBar = loadView.findViewById(R.id.loading_pb);
				progressBar.animate().cancel();
				progressBar.setAlpha(1);
				progressBar.setVisibility(View.VISIBLE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					final int shortAnimTime = 1500;
					final View view = loadView;
					// The view is made visible before the fade so a fade-in from GONE can be seen;
					// with show=false, alpha goes from 1 to 0 over 1500 ms, and only then does the
					// listener set GONE.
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

	/**
	 * Fades only the loading_pb bar inside parent, so the failure text and icon stay on screen.
	 */
	private void setProgressBarVis(final boolean show, View parent) {
		final View loadView = parent.findViewById(R.id.loading_pb);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			final int shortAnimTime = 1500;
			loadView.setVisibility(View.VISIBLE);
			loadView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							loadView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			loadView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void loadFailed(String message) {
		showProgessView(true, message);
		// Removing before posting keeps a single pending dim, so two failures 300 ms apart dim
		// 1000 ms after the second one.
		handler.removeCallbacks(dimmssFailVIew);
		handler.postDelayed(dimmssFailVIew, 1000);
	}

	/**
	 * Resolves the loading view in the same way as showProgessView, then swaps the progress bar
	 * for the failure icon.
	 */
	Runnable dimmssFailVIew = new Runnable() {

		@Override
		public void run() {
			if (view != null) {
				View loadView = view.getId() == R.id.loading ? view : view
						.findViewById(R.id.loading);
				if (loadView != null) {
					setProgressBarVis(false, loadView);
					loadView.findViewById(R.id.iv_load).setVisibility(
							View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void loadSuccessed() {
		// With show=false the whole loading view fades to GONE, and the null message leaves its
		// text untouched.
		showProgessView(false, null);
	}

}
