/*
 * Password-reset screen. A submit click hides the keyboard, then checkEdit validates the trimmed
 * email, and findPassData sends it to the backend and turns the parsed reply into a toast. Only a
 * reply with code "1001" closes the screen; an empty parsed map or any other code keeps it open so
 * the user can try again. The input row's background follows the email field's focus.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.swipebacklayout.BaseSwipeBackActivity;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 找回密码：提交注册邮箱，由服务端发送重设密码的邮件
 */
public class JPFindPassActivity extends BaseSwipeBackActivity {
	private Context mContext;
	@ViewInject(id = R.id.jp_findpass_inputLy)
	LinearLayout emailLy;
	@ViewInject(id = R.id.jp_findpass_inputEmail)
	EditText mailEdit;
	@ViewInject(id = R.id.jp_findpass_submit, click = "onClick")
	TextView submitBtn;

	public static void startFindpassAct(Activity act) {
		act.startActivity(new Intent(act, JPFindPassActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_findpass);
		mContext = this;
		getTitleBar().showText(R.string.find_pass);
		emailLy.setBackgroundResource(R.drawable.edit_normal_bg);
		// The row starts with the normal background set above and swaps to the focused one while
		// the field has focus.
		mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emailLy.setBackgroundResource(hasFocus ? R.drawable.edit_force_bg : R.drawable.edit_normal_bg);
			}
		});
	}

	private void checkEdit() {
		String email = mailEdit.getText().toString().trim();
		// Trimming first means input of only spaces gets the hint toast, not the format error.
		if (email.equals("")) {
			JPUtils.showShort(getResources().getString(R.string.find_email_hint), this);
		} else if (!Pattern.matches("^([a-zA-Z0-9\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$", email)) {
			JPUtils.showShort("邮箱格式错误！", this);
		} else {
			findPassData(email);
		}
	}

	private void findPassData(String email) {
		// The email is URL-encoded so characters such as @ keep their meaning inside the query;
		// ver carries the app's version name.
		ds.getDemoWebData("index&m=app&a=findpass&email=" + URLEncoder.encode(email) + "&ver="
				+ JPUtils.getVerName(mContext), new AjaxCallBackProxy<String>(findViewById(R.id.loading)) {
			@Override
			public void onSuccess(String t) {
				super.loadSuccessed();
				Map<String, Object> map = JPCommenJson.parseCommenJson(t);
				// parseCommenJson returns an empty map for a "1001" reply without data, so an
				// empty map here means no usable answer.
				if (map.size() == 0) {
					JPUtils.showShort(getResources().getString(R.string.no_comment), JPFindPassActivity.this);
				} else if ("1001".equals(map.get("code"))) {
					JPUtils.showShort(getResources().getString(R.string.find_pass_notice), JPFindPassActivity.this);
					finish();
				} else {
					// For other codes the parsed map holds only code and msg, so msg is the
					// server's own text.
					JPUtils.showShort((String) map.get("msg"), JPFindPassActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					View.OnClickListener listener, int type) {
				// Any transport failure shows the same fixed retry message and leaves the screen
				// open.
				JPUtils.showShort("提交失败，请稍后重试", JPFindPassActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is wired to onClick, through its ViewInject click attribute.
		if (v.getId() == R.id.jp_findpass_submit) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			checkEdit();
		}
	}
}
