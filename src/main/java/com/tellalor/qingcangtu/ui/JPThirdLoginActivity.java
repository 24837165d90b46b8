/*
 * Runs a third-party login inside a WebView, for the provider named in the "thirdLogin" extra.
 * init clears cookies and sets up the WebView, and thirdLoginData asks the backend for an OAuth
 * URL and loads it. After each page finishes, getWebViewData decides whether the page holds the
 * login result; if so, a script sends the page body to JavaScriptInterface. That hands it to
 * mHandler on the main thread, which parses it, stores the session through JPUtils.loginUtil and
 * closes the activity.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.swipebacklayout.BaseSwipeBackActivity;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPRequestCodeUtils;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.view.JPLoginDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JPThirdLoginActivity extends BaseSwipeBackActivity {
	private String third;
	private WebView bodyView;
	private Context mContext;
	/**
	 * Moves the page body from the JavaScript bridge thread to the main thread. Every message ends
	 * with finish(), even one with an unknown arg2, except one dropped by the host check, which
	 * leaves the screen open.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg2 carries the message kind; only 303, which getContent sends, is acted on.
			switch (msg.arg2) {
			case 303:
				// Only the backend's own page may hand in the login result
				if (!DataSources.HOST.equals(Uri.parse(String.valueOf(bodyView.getUrl())).getHost())) {
					return;
				}
				String data = (String) msg.obj;
				JPLog.i(TAG, "data = "+data);
				// An empty map means the body did not parse as the common JSON shape, which gets
				// the generic failure toast below.
				Map<String, Object> mapJson = JPCommenJson.parseCommenJson(data);
				if (mapJson.size() != 0) {
					String code = (String) mapJson.get("code");
					String msgString = (String) mapJson.get("msg");
					HashMap<String, String> dataHashMap = (HashMap<String, String>) mapJson.get("data");
					if(code.equals("1001")){
						String uid = dataHashMap.get("uid");
						String username = dataHashMap.get("username");
						String avatarurl = dataHashMap.get("user_pic");
						String token = dataHashMap.get("token");
						String isSign = dataHashMap.get("hassign");
						String juandou = dataHashMap.get("juandou");
						// Passes the five strings from "data" plus the fixed "thirdLoginPass"
						// value to JPUtils.loginUtil, then tells the login dialog that login
						// succeeded.
						JPUtils.loginUtil(mContext, uid, username, token, avatarurl, "thirdLoginPass", isSign, juandou);
						JPLoginDialog.loginSuccess();
					}else{
						JPUtils.showLong("登录失败:"+msgString, JPThirdLoginActivity.this);
					}
				} else {
					JPUtils.showLong("登录失败", JPThirdLoginActivity.this);
				}
				break;
			default:
				break;
			}
			JPThirdLoginActivity.this.finish();
		}
	};
	
	public class JavaScriptInterface {
		/**
		 * Called from page script with document.body.innerHTML; the message has what 0, arg1 0 and
		 * arg2 303.
		 */
		public void getContent(String content) {
			Message message = mHandler.obtainMessage(0, 0, 303,
					content);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Decodes the URL first so that encoded parameter names match. For example, a plain result
	 * page without "authorize" or "redirect_uri" qualifies. An authorize URL qualifies only if it
	 * has both error_description and a connect/signinc path for tao, sina, qq or qqweibo.
	 */
	private void getWebViewData(WebView webView, String url) {
		String decodedUrl;
		try {
			decodedUrl = URLDecoder.decode(url, "utf-8");
			JPLog.i(TAG, "url = "+url);
			// Pages past the OAuth flow hold the login result; pass their body to the JS bridge
			if ((!decodedUrl.contains("authorize")
					&& !decodedUrl.contains("redirect_uri"))
					|| (decodedUrl.contains("authorize")
							&& decodedUrl.contains("error_description") && (decodedUrl
								.contains("connect/signinc/tao")
								|| decodedUrl
										.contains("connect/signinc/sina")
								|| decodedUrl.contains("connect/signinc/qq") || decodedUrl
									.contains("connect/signinc/qqweibo")))) {
				// Hides the raw result page while its body is read.
				webView.setVisibility(View.INVISIBLE);
				// window.handler is the JavaScriptInterface registered under that name in init, so
				// the two names must match.
				webView
						.loadUrl("javascript:window.handler.getContent(document.body.innerHTML);");
			}
		}  catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		mContext = this;
		getTitleBar().showText(R.string.third_login_title);
		Intent intent=this.getIntent();
		try{
			third = intent.getStringExtra("thirdLogin");
			thirdLoginData();
		 
			CookieSyncManager.createInstance(this.getApplicationContext());
			// Starts each login with no stored cookies, so a session from an earlier login is not
			// sent to the provider.
			CookieManager.getInstance().removeAllCookie();
			bodyView = (WebView) findViewById(R.id.jp_third_login_web);
			bodyView.getSettings().setSupportZoom(true);
			bodyView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			bodyView.getSettings().setJavaScriptEnabled(true);
			bodyView.addJavascriptInterface(new JavaScriptInterface(), "handler");
			bodyView.getSettings().setSupportMultipleWindows(true);
			bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
			bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			bodyView.getSettings().setDomStorageEnabled(true);
			bodyView.requestFocus();
			bodyView.clearCache(true);
			bodyView.setWebChromeClient(new WebChromeClient() {
				public boolean onJsAlert(WebView view,
						String url,
						String message,
						JsResult result) {
					return super.onJsAlert(view, url,
							message, result);
				}
			});
			bodyView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Returning false keeps every redirect inside this WebView, so onPageFinished
					// sees each step of the OAuth flow.
					return false;
				}

				public void onPageFinished(WebView view,
						String url) {
					getWebViewData(view, url);
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
											String description, String failingUrl) {
					// No toast once the activity is closing.
					if (!JPThirdLoginActivity.this.isFinishing()) {
						JPUtils.showShort("对不起，网页加载出错，错误信息: " + description, JPThirdLoginActivity.this);
					}
				}
			});
		 
		}catch(NullPointerException e){
			
		}
	}

	private void thirdLoginData() {
		// The query names the provider from the intent and the app version name.
		ds.getDemoWebData("index&m=app&a=geturl&site="+third+"&ver="+JPUtils.getVerName(mContext),  new AjaxCallBackProxy<String>(findViewById(R.id.loading)) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					View.OnClickListener onRetryListener, int llContent) {
				// A failed request only shows a toast; the activity stays open with nothing
				// loaded.
				JPUtils.showShort("服务器返回错误，请稍后重试！", mContext);
			}

			@Override
			public void onSuccess(String obj) {
				loadSuccessed();
				// For an empty body, the toast tells apart a missing network from an empty server
				// reply.
				if (obj.equals("")) {
					if (JPUtils.isNetWorkAvailable(mContext)) {
						loadFailed("服务端返回数据为空");
					} else {
						JPUtils.showShort(mContext.getResources().getString(R.string.no_network), mContext);
					}
					return;
				}
				Map<String, Object> mapJson = JPCommenJson.parseCommenJson(obj);
				if (mapJson.size() == 0) {
					JPUtils.showShort(
							mContext.getResources().getString(R.string.no_comment),
							JPThirdLoginActivity.this);
				}else {
					String code = (String) mapJson.get("code"); // 1001
																// 表示成功
					HashMap<String, String> dataHashMap = (HashMap<String, String>) mapJson
							.get("data");
					// On success, loading oauth_url starts the web flow that ends in
					// getWebViewData.
					if (code.equals("1001")) {
						String url = dataHashMap.get("oauth_url");
						bodyView.loadUrl(url);
					}else if(!JPThirdLoginActivity.this.isFinishing()){
						JPUtils.showShort("登录失败，请稍后重试！", mContext);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_third_login);
		init();
	}

	/**
	 * Started for a result with THIRD_LOGIN_REQUEST, so the caller can match the result by that
	 * code.
	 */
	public static void startThirdLoginAct(Activity activity,String thirdLogin) {
		Intent it = new Intent(activity, JPThirdLoginActivity.class);
		it.putExtra("thirdLogin", thirdLogin);
		activity.startActivityForResult(it, JPRequestCodeUtils.THIRD_LOGIN_REQUEST);
	}

}
