/*
 * Registration screen: it collects an email, a nickname and a password, checks them locally, then
 * posts them to the register command. On success code 1001, the returned account data and an MD5
 * of the password are stored through JPUtils.loginUtil, JPLoginDialog is told of the login and the
 * screen closes. Other codes each map to their own error toast. The activity itself handles clicks
 * on the submit button and the find-password link, and each of the three input containers is
 * highlighted while its field has focus.
 */
package com.tellalor.qingcangtu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.swipebacklayout.BaseSwipeBackActivity;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.util.JPRequestCodeUtils;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.view.JPLoginDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class JPRegistActivity extends BaseSwipeBackActivity {
    private Context mContext;
    private EditText mailEdit;
    private EditText nickEdit;
    private EditText passEdit;
    private TextView registBtn;
    /**
     * Snapshots of the three inputs taken by requstRegist; checkEdit and registData read these
     * fields, so requstRegist must run before them.
     */
    private String email;
    private String password;
    private String nickname;
    @ViewInject(id = R.id.jp_regist_emaliLy)
    LinearLayout emailLy;
    @ViewInject(id = R.id.jp_regist_nickLy)
    LinearLayout nickLy;
    @ViewInject(id = R.id.jp_regist_passLy)
    LinearLayout passLy;
    @ViewInject(id = R.id.jp_regist_findpass)
    TextView findpass;

    /**
     * Started for a result with REGIST_REQUEST, so the caller's onActivityResult runs when this
     * screen finishes.
     */
    public static void startRegistAct(Activity act) {
        Intent in = new Intent(act, JPRegistActivity.class);
        act.startActivityForResult(in, JPRequestCodeUtils.REGIST_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jp_regist);
        init();
    }

    /**
     * Must run after setContentView so findViewById can find the inputs; each container starts
     * with the normal background and switches to edit_force_bg only while its field has focus.
     */
    private void init() {
        mContext = this;
        getTitleBar().showText(R.string.regist);
        mailEdit = (EditText) findViewById(R.id.jp_regist_inputEmail);
        emailLy.setBackgroundResource(R.drawable.edit_normal_bg);
        mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailLy.setBackgroundResource(R.drawable.edit_force_bg);
                } else {
                    emailLy.setBackgroundResource(R.drawable.edit_normal_bg);
                }
            }
        });
        nickEdit = (EditText) findViewById(R.id.jp_regist_inputNick);
        nickLy.setBackgroundResource(R.drawable.edit_normal_bg);
        nickEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nickLy.setBackgroundResource(R.drawable.edit_force_bg);
                } else {
                    nickLy.setBackgroundResource(R.drawable.edit_normal_bg);
                }
            }
        });
        passEdit = (EditText) findViewById(R.id.jp_regist_inputPass);
        passLy.setBackgroundResource(R.drawable.edit_normal_bg);
        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passLy.setBackgroundResource(R.drawable.edit_force_bg);
                } else {
                    passLy.setBackgroundResource(R.drawable.edit_normal_bg);
                }
            }
        });
        // Hides typed characters and caps input at 16 characters, the same upper bound checkEdit
        // enforces.
        passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passEdit.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(16)});
        registBtn = (TextView) findViewById(R.id.jp_regist_btn);
        // Both clicks go to this activity's onClick, so this class must stay a
        // View.OnClickListener through its base activity.
        registBtn.setOnClickListener(this);
        findpass.setOnClickListener(this);
    }

    private void requstRegist() {
        email = mailEdit.getText().toString();
        nickname = nickEdit.getText().toString();
        password = passEdit.getText().toString();
        checkEdit();
    }

    private void checkEdit() {
        Pattern p = Pattern
                .compile("^([a-zA-Z0-9\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
        Matcher m = p.matcher(email);
        Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9]+$");
        Matcher matcher = pattern.matcher(nickname.trim());
        // Checks run in a fixed order and stop at the first failure with a single toast; only when
        // every check passes is a request sent, and the nickname is checked here only for being
        // empty.
        if (email.equals("")) {
            JPUtils.showShort(mContext.getResources().getString(R.string.email_hint),
                    this);
        } else if (!m.matches()) {
            JPUtils.showShort("邮箱格式错误！", this);
        } else if (nickname.equals("")) {
            JPUtils.showShort(mContext.getResources().getString(R.string.nick_hint),
                    this);
        } else if (password.equals("")) {
            JPUtils.showShort(
                    mContext.getResources().getString(R.string.password_no_input),
                    this);
        } else if (password.length() < 6 || password.length() > 16) {
            JPUtils.showShort("密码为6～16个字母、数字或者符号", this);
        } else {
            DataSources mDateSources = new DataSources();
            registData(mDateSources);
        }
    }

    private void registData(DataSources sources) {
        String url;
        // The app version is appended to the command, and the form fields travel as post
        // parameters, each one trimmed.
        url = "index&m=app&a=register";
        url = url + "&ver=" + JPUtils.getVerName(mContext);
        AjaxParams params = new AjaxParams();
        params.put("username", nickname.trim());
        params.put("email", email.trim());
        params.put("password", password.trim());
        sources.postDemoWebData(url, params,
                new AjaxCallBackProxy<String>(findViewById(R.id.loading)) {

                    @Override
                    public void onSuccess(String t) {
                        super.loadSuccessed();
                        // An empty body is reported as a server problem only when the network is
                        // available; otherwise the no_network text is shown.
                        if (t.equals("")) {
                            if (JPUtils.isNetWorkAvailable(mContext)) {
                                loadFailed("服务端返回数据为空");
                            } else {
                                JPUtils.showShort(mContext.getResources()
                                        .getString(R.string.no_network), mContext);
                            }
                        } else {
                            Map<String, Object> allMap = JPCommenJson
                                    .parseCommenJson(t);
                            // An empty parse result shows the no_comment text and nothing more.
                            if (allMap.size() == 0) {
                                JPUtils.showShort(mContext.getResources()
                                        .getString(R.string.no_comment), JPRegistActivity.this);
                            } else {
                                String code = (String) allMap.get("code");
                                String msg = (String) allMap.get("msg");
                                HashMap<String, String> loginMap = (HashMap<String, String>) allMap
                                        .get("data");
                                // Only 1001 logs the user in, and the password it stores is
                                // JPUtils.toMd5 of the trimmed input rather than the text itself.
                                if (code.equals("1001")) {
                                    JPUtils.loginUtil(mContext, loginMap.get("uid"),
                                            loginMap.get("username"),
                                            loginMap.get("token"),
                                            loginMap.get("user_pic"),// 存储加密后的密码
                                            JPUtils.toMd5(password.trim()),
                                            loginMap.get("hassign"),
                                            loginMap.get("juandou"));
                                    JPUtils.showCenterToast(mContext
                                                    .getResources().getString(
                                                            R.string.regist_suceess),
                                            null,
                                            JPRegistActivity.this,
                                            JPUtils.getWidth(mContext));
                                    registSuccess();
                                } else if (code.equals("2002")) {
                                    JPUtils.showShort("密码错误！",
                                            JPRegistActivity.this);
                                } else if (code.equals("2003")) {
                                    JPUtils.showShort("用户名已存在！",
                                            JPRegistActivity.this);
                                } else if (code.equals("2004")) {
                                    JPUtils.showShort("该邮箱已被使用！",
                                            JPRegistActivity.this);
                                } else if (code.equals("2005")) {
                                    JPUtils.showShort("用户名格式错误，中文在2~10个汉字内，数字字母在4~20个长度内！",
                                            JPRegistActivity.this);
                                } else if (code.equals("2006")) {
                                    JPUtils.showShort("邮箱错误，请输入正确的邮箱！",
                                            JPRegistActivity.this);
                                } else if (code.equals("2007")) {
                                    JPUtils.showShort(
                                            "密码格式错误，请输入6～16个字母、数字或者符号，字母区分大小写！",
                                            JPRegistActivity.this);
                                } else if (code.equals("2008")) {
                                    JPUtils.showShort(msg, JPRegistActivity.this);
                                } else {
                                    JPUtils.showShort("注册失败，错误码：" + code + ":"
                                            + msg, JPRegistActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg,
                                          View.OnClickListener listener, int type) {
                        // A failed request shows one toast and leaves the form as it was, so the
                        // user can send it again.
                        JPUtils.showShort("注册失败", JPRegistActivity.this);
                    }
                });

    }

    /**
     * Tells JPLoginDialog about the login before leaving, then onBackPressed closes this screen.
     */
    private void registSuccess() {
        JPLoginDialog.loginSuccess();
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jp_regist_btn:
                // 隐藏键盘
                InputMethodManager inputManager = (InputMethodManager) v
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is dismissed only when isActive reports an active input method, and
                // this happens before the inputs are read and checked.
                if (inputManager.isActive()) {
                    inputManager.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                requstRegist();
                break;
            case R.id.jp_regist_findpass:
                // Opens password recovery on top of this screen, which stays open beneath it.
                JPFindPassActivity.startFindpassAct(JPRegistActivity.this);
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Also reached from registSuccess, so both a back press and a successful registration end
        // in finish.
        super.onBackPressed();
        finish();
    }

}
