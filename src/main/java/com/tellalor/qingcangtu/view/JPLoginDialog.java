/*
 * Shows a modal login form over an Activity, checks the typed account and password, posts them to
 * the server and acts on the result code. The constructor inflates the layout, wires the fields
 * and buttons through init, and installs the view into a dialog held in a static field. Because
 * that field is static, the dialog from the latest createDialog call is the one the static
 * loginSuccess dismisses. A login tap runs onClick, then checkLogin, then loginData. The loginData
 * callback stores the session and calls loginSuccess, which notifies the single static listener
 * before dismissing.
 */
package com.tellalor.qingcangtu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.ui.JPFindPassActivity;
import com.tellalor.qingcangtu.ui.JPRegistActivity;
import com.tellalor.qingcangtu.ui.JPThirdLoginActivity;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPUmeng;
import com.tellalor.qingcangtu.util.JPUtils;

import net.tsz.afinal.http.AjaxParams;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPLoginDialog implements OnClickListener{
	/**
	 * Static so loginSuccess can reach it without an instance; every new JPLoginDialog replaces
	 * it.
	 */
	private static AlertDialog ad; 
	private Activity mContext;
	private static JPLoginDialog instance;
	/**
	 * Shared by all instances; setOnLoginSuccessListener overwrites it and loginSuccess invokes
	 * it.
	 */
	private static OnLoginSuccessListener loginSuccessListener;
	public interface OnLoginSuccessListener {
		public void onLoginSuccess();
	}

	private LinearLayout nameLy,passLy;
	private EditText nameEdit,passEdit;
	private TextView loginBtn,registBtn,qqLogin,sinaLogin,tbLogin,findpass;
	private View view;

	/**
	 * Kept after checkLogin because the success callback passes the hashed password on to
	 * JPUtils.loginUtil.
	 */
	private String md5pass;

	/**
	 * Cleared by the dismiss listener, so show() calls ad.show() again only after the dialog has
	 * been dismissed.
	 */
	private boolean isShowing = false;


	public JPLoginDialog(Activity context) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(true);
		ad.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				isShowing = false;
			}
		});
		this.mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(
				R.layout.jp_login_dialog, null); 



		RelativeLayout mLayout = (RelativeLayout) view
				.findViewById(R.id.jp_login_toastLy);
		android.widget.RelativeLayout.LayoutParams mPa = (android.widget.RelativeLayout.LayoutParams) mLayout
				.getLayoutParams();
		// The card takes 88% of the width from JPUtils.getWidth and is centred in its parent, e.g.
		// 1080 px gives (int)950.4 = 950 px.
		mPa.width = (int) (0.88 * JPUtils.getWidth(context));
		mPa.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLayout.setLayoutParams(mPa);
		ad.setView(mContext.getLayoutInflater().inflate(R.layout.jp_login_dialog, null));
		init(view);

		// AlertDialog builds its own content on its first show, so the custom view is set on the
		// window after show() to replace it. hide() then keeps the dialog built but invisible
		// until show().
		Window window = ad.getWindow(); 
		ad.show();
		window.setContentView(view); 
		ad.hide();
	}

	/**
	 * 初始化view
	 * @param v
	 */
	private void init(View v) {

		nameLy = (LinearLayout) v
				.findViewById(R.id.jp_login_accountLy);
		nameLy.setBackgroundResource(R.drawable.edit_normal_bg);
		nameEdit= (EditText) v
				.findViewById(R.id.jp_login_inputAccount);
		// Swaps the account row background between the focused and normal drawables; the password
		// row below does the same.
		nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameLy.setBackgroundResource(R.drawable.edit_force_bg);
				} else {
					nameLy.setBackgroundResource(R.drawable.edit_normal_bg);
				}
			}
		});

		passLy = (LinearLayout) v
				.findViewById(R.id.jp_login_passLy);
		passLy.setBackgroundResource(R.drawable.edit_normal_bg);
		passEdit= (EditText) v
				.findViewById(R.id.jp_login_inputPass);
		passEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passLy.setBackgroundResource(R.drawable.edit_force_bg);
				} else {
					passLy.setBackgroundResource(R.drawable.edit_normal_bg);
				}
			}
		});
		// All six buttons share onClick, which dispatches by view id.
		loginBtn = (TextView) v.findViewById(R.id.jp_login_btn);
		loginBtn.setOnClickListener(this); 
		registBtn = (TextView) v.findViewById(R.id.jp_login_regist);
		registBtn.setOnClickListener(this); 
		qqLogin = (TextView) v.findViewById(R.id.jp_login_qq);
		qqLogin.setOnClickListener(this); 
		sinaLogin = (TextView) v.findViewById(R.id.jp_login_sina);
		sinaLogin.setOnClickListener(this); 
		tbLogin = (TextView) v.findViewById(R.id.jp_login_tb);
		tbLogin.setOnClickListener(this); 
		findpass = (TextView) v.findViewById(R.id.jp_login_findpass);
		findpass.setOnClickListener(this); 
	}
	private void checkLogin(){
		String account = nameEdit.getText().toString();
		String pass = passEdit.getText().toString();

		String check ="^[\u4e00-\u9fa5a-zA-Z0-9]+$"; 
		Pattern regex = Pattern.compile(check); 
		Matcher matcher = regex.matcher(account.trim()); 

		// Checks run in order: empty account, empty password, then format. Emptiness uses the
		// untrimmed text while the pattern sees the trimmed text, so an all-space account passes
		// the first check and fails the pattern.
		if(account.equals("")){
			JPUtils.showShort(mContext.getResources().getString(R.string.account_no_input), mContext);
		}else if(pass.equals("")){
			JPUtils.showShort(mContext.getResources().getString(R.string.password_no_input), mContext);
		}else if (!matcher.matches()) {// 如果用户输入的信息带有特殊字符
			JPUtils.showShort("请输入正确的用户名(暂不支持邮箱登陆)", mContext);
		} else {
			// Only the hash of the trimmed password is sent; the plain text is passed only to
			// toMd5.
			md5pass =JPUtils.toMd5(pass.trim());
			
			loginData(new DataSources(),account,md5pass);
		}
		
	}

	private void loginData(DataSources mDataSources,String name,String pass) {

		// Server path with the app version from JPUtils.getVerName appended as the ver query
		// parameter.
		String url = "index&m=app&a=login&ver="+JPUtils.getVerName(mContext);
		// The account goes in the POST body, never in the URL
		AjaxParams params = new AjaxParams();
		params.put("username", name);
		params.put("password", pass);

		// The dialog's loading view is handed to the callback proxy, whose onSuccess receives the
		// response body as a string.
		mDataSources.postDemoWebData(
				url, params,
				new AjaxCallBackProxy<String>(
						view.findViewById(R.id.loading)) {

					@Override
					public void onSuccess(String t) {
						loadSuccessed();
						JPLog.print("login " + t);
						// An empty body is reported as no network when the device is offline,
						// otherwise as an empty server reply.
						if(t.equals("")){
							
							if(JPUtils.isNetWorkAvailable(mContext)){
								JPUtils.showShort("服务端返回数据为空", mContext);
							}else{
								JPUtils.showShort(mContext.getResources().getString(R.string.no_network), mContext);
							}
							
						}else{
							Map<String, Object> resultMap = JPCommenJson
									.parseCommenJson(t);
							// An empty map from parseCommenJson means the body could not be read
							// in the common JSON shape.
							if (resultMap.size() == 0) {
								JPUtils.showShort(mContext.getResources().getString(R.string.no_comment), mContext);
							} else {
									// The code arrives as a string in the map and is parsed to
									// pick a branch; data holds the user fields read on success.
									int code =   Integer.parseInt(((String)resultMap.get("code")));
									String msg = (String) resultMap.get("msg");
									HashMap<String, String> data = (HashMap<String, String>) resultMap.get("data");

									switch (code) {
									case 1001:// 成功
										
										// Saves uid, username, token, avatar, hashed password,
										// sign flag and juandou through loginUtil, then clears the
										// account field and closes the dialog.
										JPUtils.loginUtil(mContext, data.get("uid"), data.get("username"), data.get("token"), data.get("user_pic"), md5pass, data.get("hassign"), data.get("juandou"));
										nameEdit.setText("");
										loginSuccess();
										break;
									case 2001:// 用户名不存在
										JPUtils.showShort("用户名不存在！", mContext);
										break;
									case 2002:// 密码错误
										JPUtils.showShort("密码错误！", mContext);
										
										break;
									case 2005:// 用户名错误
										JPUtils.showShort("用户名错误！", mContext);
										break;
									default:
										JPUtils.showShort("登录错误："+msg, mContext);
										
										// Only unrecognised codes clear the password field; the
										// named error codes leave both fields as typed.
										passEdit.setText("");
										break;
									}
								
							}
						}
						
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, OnClickListener listener, int resLoadingId) {

					}


				});
	}

	/**
	 * Static so code outside this dialog can complete a login. It calls the listener first, then
	 * dismisses whichever dialog ad holds.
	 */
	public static void loginSuccess(){
		if(loginSuccessListener !=null)
			loginSuccessListener.onLoginSuccess();
		if(ad!=null)
			ad.dismiss();
	}

	/**
	 * Builds a fresh dialog on every call and records it in instance, replacing the static ad
	 * reference to the previous one.
	 */
	public static JPLoginDialog createDialog(Activity context) {

		instance = new JPLoginDialog(context);

		return instance;

	}

	public void setOnLoginSuccessListener(OnLoginSuccessListener loginSuccess ) {

		JPLoginDialog.loginSuccessListener = loginSuccess;

	}

	/**
	 * Guarded by isShowing so repeated calls do not re-show a dialog that is already visible.
	 */
	public void show(){
		if(!isShowing){
			isShowing = true;
			ad.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jp_login_btn:

			JPUmeng.onEvent(mContext, "login");
			// Hides the soft keyboard, when the input method is active, before validation runs.
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) { 
				imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0); 
			}
			checkLogin();

			break;
		case R.id.jp_login_qq:

			JPUmeng.onEvent(mContext, "login_qq");
			// Third-party logins dismiss the dialog before opening JPThirdLoginActivity with the
			// provider key; register and find-password leave it open.
			ad.dismiss();
			JPThirdLoginActivity.startThirdLoginAct(mContext, "qq");
			break;
		case R.id.jp_login_tb:
			JPUmeng.onEvent(mContext, "login_tao");
			ad.dismiss();
			JPThirdLoginActivity.startThirdLoginAct(mContext, "tao");
			break;
		case R.id.jp_login_sina:
			
			JPUmeng.onEvent(mContext, "login_sina");
			ad.dismiss();
			JPThirdLoginActivity.startThirdLoginAct(mContext, "sina");
			break;
		case R.id.jp_login_regist:
			
			JPUmeng.onEvent(mContext, "regist");
			
			JPRegistActivity.startRegistAct(mContext);
			
			break;
		case R.id.jp_login_findpass:
			JPFindPassActivity.startFindpassAct(mContext);
			break;

		default:
			break;
		}
	}





}
