/*
 * Runs the user tab: it shows login state, avatar, points balance and unread notice count, and
 * hosts the setting switches, version check, feedback, guide, cache clearing and logout entries.
 * init binds every view and listener, then setLoginText redraws the logged-in or logged-out state
 * and builds the shared image options that setAvatar later reuses. Tapping the points view either
 * shows a local "already signed" toast or calls getJDdata, whose reply updates JPAPP, the
 * preferences and the sign icon through signedToast. An avatar change goes from the photo dialog
 * through the parent activity to onTabActivityResult, then doPhoto resolves a file path,
 * changeAvatarData uploads it and setAvatar redraws.
 */
package com.tellalor.qingcangtu.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.fb.FeedbackAgent;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.listener.OnActivityResultListener;
import com.tellalor.qingcangtu.listener.OnResumeListener;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;
import com.tellalor.qingcangtu.ui.manager.BaseActivity;
import com.tellalor.qingcangtu.util.BrightnessSettings;
import com.tellalor.qingcangtu.util.JPClearCache;
import com.tellalor.qingcangtu.util.JPLog;
import com.tellalor.qingcangtu.util.JPPublishUtils;
import com.tellalor.qingcangtu.util.JPUmeng;
import com.tellalor.qingcangtu.util.JPUtils;
import com.tellalor.qingcangtu.util.JPVersionCheckUtil;
import com.tellalor.qingcangtu.util.JPushSetUtil;
import com.tellalor.qingcangtu.view.JPLoginDialog;
import com.tellalor.qingcangtu.view.JPToastView;
import com.tellalor.qingcangtu.view.SwitchButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * 我的Activity
 */
public class JPUserActivity extends BaseActivity implements OnResumeListener, OnActivityResultListener {
	/**
	 * Static, so these views belong to the most recently created instance; setLoginText and the
	 * sign-in callback write into them.
	 */
	private static TextView jd,name,logout;
	private static ImageView avatar,unLogin,writeIcon;
	private TextView notiText;
	private FeedbackAgent agent;
	private ImageView avatarBg;
	private RelativeLayout avatarLy,loginView,checkVer,jpRecommended;
	private SwitchButton jumpTb,brightness,pushCheck;
	private TextView verText,feedback,guide;
	private TextView clearData;
	private JPClearCache clearCache;
	private JPLoginDialog loginDialog;
	private ProgressDialog proDialog;
	private Context mContext;
	private BrightnessSettings brightnessSettings;
	/**
	 * Static and built only in setLoginText's logged-in branch; setAvatar displays with whatever
	 * options were last built there.
	 */
	protected static DisplayImageOptions options;
	/**
	 * Set by the camera choice in onClick or by a gallery result; doPhoto queries it when the
	 * request is not a gallery pick.
	 */
	private Uri photoUri;
	
	/**
	 * Holds the last path doPhoto resolved; onTabActivityResult uses its own local copy of the
	 * returned value.
	 */
	private String picPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jp_user);
		mContext = this;
		getTitleBar().showOnlyText(R.string.me);
		// init must run before the cache check below, because init is what creates clearCache.
		init();
		if (clearCache != null) {
			clearCache.getpkginfo("com.tellalor.qingcangtu.ui");
		}
		setNotiCount();
		
	}

	/**
	 * 初始化
	 */
	private void init() {
		
		loginView = (RelativeLayout) findViewById(R.id.jp_user_loginView);
		ViewGroup.LayoutParams params = loginView.getLayoutParams();
		// Height keeps a 165:480 ratio to the screen width with integer division, e.g. width 1080
		// gives 178200 / 480 = 371 px, and width 480 gives 165.
		params.height = JPUtils.getWidth(mContext) * 165 / 480;
		loginView.setLayoutParams(params);
		avatarBg = (ImageView) findViewById(R.id.jp_user_bg);
		avatarLy = (RelativeLayout) findViewById(R.id.jp_user_avatarLy);
		avatarLy.setOnClickListener(this);
		avatar = (ImageView) findViewById(R.id.jp_user_avatar);
		unLogin = (ImageView) findViewById(R.id.jp_user_unlogin);
		writeIcon = (ImageView) findViewById(R.id.jp_user_write_icon);
		jd = (TextView) findViewById(R.id.jp_user_juandou);
		jd.setOnClickListener(this);
		name = (TextView) findViewById(R.id.jp_user_nickname);
		name.setOnClickListener(this);
		notiText = (TextView)findViewById(R.id.jp_user_noti);
		notiText.setOnClickListener(this);
		
		// Loads the saved flag into JPAPP before the switch is set, so the switch matches the
		// stored preference.
		JPAPP.isJumpTb = prefs.isJumpTb();
		jumpTb = (SwitchButton) findViewById(R.id.jp_setting_jumpTb);
		// The switch shows the inverse of the flag: checked means jumping is off, so isJumpTb true
		// leaves it unchecked.
		if (JPAPP.isJumpTb) {
			jumpTb.setChecked(false);
		} else {
			jumpTb.setChecked(true);
		}
		if (jumpTb != null && jumpTb instanceof Checkable) {
			jumpTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked turns the feature off; the flag and preference are both written so
					// JPAPP and storage stay in step.
					if (isChecked) {
						JPUmeng.onEvent(mContext, "jump_tb_close");
						JPAPP.isJumpTb = false;
						prefs.setIsJumpTb(false);
					} else {
						JPUmeng.onEvent(mContext, "jump_tb_open");
						JPAPP.isJumpTb = true;
						prefs.setIsJumpTb(true);
					}
				}
			});
		} 
	
		
		pushCheck = (SwitchButton) findViewById(R.id.jp_setting_push);
		JPLog.i(TAG, "onCheckedChanged2 JPAPP.isPushMsg = "+ JPAPP.isPushMsg);
		// Same inverted mapping as the jump switch: checked means pushes are off.
		if (!JPAPP.isPushMsg) {
			pushCheck.setChecked(true);
		} else {
			pushCheck.setChecked(false);
		}
		if (pushCheck != null && pushCheck instanceof Checkable) {
			pushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking stops the push service and unchecking resumes it, and the new state
					// is saved for later launches.
					if (isChecked) {
						JPUmeng.onEvent(mContext, "push_cancel");
						JPAPP.isPushMsg = false;
						JPushSetUtil.stopJPush(mContext);
						prefs.setIsPushed(false);
					} else {
						JPUmeng.onEvent(mContext, "push_open");
						JPAPP.isPushMsg = true;
						JPushSetUtil.resumeJPush(mContext);
						prefs.setIsPushed(true);
					}
				}
			});
		} 
		
		brightness = (SwitchButton) findViewById(R.id.jp_setting_nightMode);
		brightnessSettings = new BrightnessSettings(this);
		JPAPP.isOpenNight = prefs.isNightMode();
		// Inverted again: checked means night mode is off.
		if (!JPAPP.isOpenNight) { 
			brightness.setChecked(true);
		} else {
			brightness.setChecked(false);
		}
		if (brightness != null && brightness instanceof Checkable) {
			brightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Applies the brightness change at once through brightnessSettings as well as
					// saving it.
					if (isChecked) {
						JPUmeng.onEvent(mContext, "night_cancel");
						JPAPP.isOpenNight = false;
						brightnessSettings.setNightMode(false);
						prefs.setNightMode(false);
				    } else {
				    	JPUmeng.onEvent(mContext, "night_open");
				    	JPAPP.isOpenNight = true;
				    	brightnessSettings.setNightMode(true);
				    	prefs.setNightMode(true);
				    }
				}
			});
		} 
		checkVer = (RelativeLayout) findViewById(R.id.jp_setting_checkVersion);
		checkVer.setOnClickListener(this);
		verText = (TextView) findViewById(R.id.jp_setting_ver);
		verText.setText("v" + JPUtils.getVerName(mContext));
		// A pending update notice from the main tab triggers one version check; the flag is
		// cleared first so it does not fire again on later creations.
		if (MainTabActivity.update_noti) {
			MainTabActivity.update_noti = false;
			onClick(checkVer);
		}
		feedback = (TextView)findViewById(R.id.jp_setting_feedback);
		feedback.setOnClickListener(this);
		clearData = (TextView) findViewById(R.id.jp_setting_clear);
		clearData.setOnClickListener(this);
		// Created after clearData is bound because it is given that view.
		clearCache = new JPClearCache(this, clearData);

		logout = (TextView)findViewById(R.id.jp_setting_logout);
		logout.setOnClickListener(this);

		guide = (TextView)findViewById(R.id.jp_setting_guide);
		guide.setOnClickListener(this);
		
		jpRecommended = (RelativeLayout) findViewById(R.id.jp_setting_juanpi);
		jpRecommended.setOnClickListener(this);
		
		agent = new FeedbackAgent(mContext);
		agent.sync();
		
		// Draws login-dependent views now that all of them are bound, so it must stay after the
		// findViewById calls.
		setLoginText();
		
		// One non-cancelable spinner is shared by the sign-in and avatar upload requests, each
		// setting its own message before show.
		proDialog = new ProgressDialog(mContext);
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proDialog.setCancelable(false);
	}
	
	/**
	 * 签到领取卷豆数据
	 */
	private void getJDdata() {
		proDialog.setMessage("正在签到...");
		proDialog.show();
		// The username is URL-encoded because it is concatenated into the query string; the token
		// and version are appended as they are.
		ds.getDemoWebData("index&m=app&a=juandou&username="
				+ URLEncoder.encode(JPAPP.username) + "&token=" + JPAPP.token + "&mobile=android&ver="
				+ JPUtils.getVerName(mContext), new AjaxCallBackProxy<String>(
				null) {
			public void loadFailed(String t, View.OnClickListener listener, int retry) {
				proDialog.cancel();
				super.loadFailed(t);
			}

			@Override
			public void onSuccess(String t) {
				JPLog.i(TAG, "onSuccess t = " + t);
				
				proDialog.cancel();
				// An empty reply gives a server-empty message when the network is up, otherwise
				// the no-network message.
				if (t.toString().equals("")) {
					if (JPUtils.isNetWorkAvailable(mContext)) {
						JPUtils.showShort("服务端返回数据为空", mContext);
					} else {
						JPUtils.showShort(mContext.getResources().getString(R.string.no_network), mContext);
					}
				} else {
					Map<String, Object> resultMap = JPCommenJson.parseCommenJson(t.toString());
					if (resultMap == null || resultMap.size() == 0) {
						JPUtils.showShort("签到失败，请稍后重试", mContext);
					} else {
						String code = (String) resultMap.get("code");
						@SuppressWarnings("unchecked")
						HashMap<String, String> dataMap = (HashMap<String, String>) resultMap.get("data");
						// Only code "1001" is treated as success; any other code shows a generic
						// failure toast.
						if (code.equals("1001")) {
							JPAPP.todayJuandou = Integer.parseInt(dataMap.get("num"));
							// result 1 means points were granted and the new balance is stored and
							// shown; any non-zero result marks today as signed with the current
							// time; 0 means the sign-in failed.
							int result = Integer.parseInt(dataMap.get("result")); // 返回给用户的是什么提示
							if (result == 1) {
								JPAPP.jdCount = dataMap.get("juandou");
								prefs.setJDcount(JPAPP.jdCount);
								jd.setText(JPAPP.jdCount);
							}
							if(result !=0){
								JPAPP.hasSign = 1;
								prefs.setSignInTime(System.currentTimeMillis());
							}
							signedToast(result); // 弹出相应的成功 失败的提示toast 卷豆数量和 文字
						} else {
							JPUtils.showShort("卷豆领取失败，稍后重试", mContext);
						}
					}
				}
			}
		});
	}

	/**
	 * 设置头像
	 */
	private void setAvatar() {
		JPLog.i(TAG, "change setAvatar = " + JPAPP.avatarUrl);
		// Either default-face suffix means no custom picture, so the placeholder view is shown
		// instead of loading the URL.
		if (JPAPP.avatarUrl.endsWith("/face/default.jpg") || JPAPP.avatarUrl.endsWith("/face/default.jpg_148x148.jpg")) {
			avatar.setVisibility(View.GONE);
			unLogin.setVisibility(View.VISIBLE);
		} else {
			unLogin.setVisibility(View.GONE);
			avatar.setVisibility(View.VISIBLE);
			imageLoader.displayImage(JPAPP.avatarUrl, avatar, options);
		}
	}
	
	/**
	 * 修改头像数据
	 */
	private void changeAvatarData(AjaxParams params){
		// Uses the shared spinner, which every reply branch cancels before handling the result.
		proDialog.setMessage("头像上传中...");
		proDialog.show();
		ds.postDemoWebData("index&m=app&a=setuser", params, new AjaxCallBackProxy<String>(
				null) {
			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg,
					View.OnClickListener listener, int retry) {
				proDialog.cancel();
				JPUtils.showShort("修改头像失败，请稍后重试", mContext);
			}

			@Override
			public void onSuccess(String t) {
				JPLog.i(TAG, "onSuccess t = " + t);
				
				proDialog.cancel();
				if (t.equals("")) {
					if (JPUtils.isNetWorkAvailable(mContext)) {
						JPUtils.showShort("修改头像失败，请稍后重试", mContext);
					} else {
						JPUtils.showShort("网络不可用，请检查网络！", mContext);
					}
				} 
				Map<String, Object> resultMap = JPCommenJson.parseCommenJson(t);
				if (resultMap.size() == 0) {
					JPUtils.showShort(mContext.getResources().getString(R.string.no_comment), mContext);
				} else {
					String code = (String) resultMap.get("code");
					HashMap<String, String> dataMap = (HashMap<String, String>) resultMap.get("data");
					
					// On success the new picture URL from data.pic is saved to JPAPP and the
					// preferences, then setAvatar redraws with it.
					if (code.equals("1001")) {
						JPUtils.showCenterToast("头像修改成功！", null, JPUserActivity.this, JPUtils.getWidth(mContext));
						JPAPP.avatarUrl = dataMap.get("pic");
						prefs.setAvatarUrl(JPAPP.avatarUrl);
						setAvatar();
					} else if(code.equals("2009")){
						JPUtils.showShort("上传失败，请稍后重试。", mContext);
					} else if(code.equals("2011")){
						// Skips the dialog when the activity is finishing, since a dialog cannot
						// be shown for a closing window.
						if (!isFinishing()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(R.string.cannot_change);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					} else {
						JPUtils.showShort("上传失败，请稍后重试。", mContext);
					}
				}
			}
		});
	}
	
	/**
	 * Returns a local image path for the chosen photo, or null when none can be resolved or it is
	 * not a .png or .jpg file.
	 */
	private String doPhoto(int requestCode, Intent data) {
		JPLog.i(TAG, "change doPhoto = " + requestCode);
		JPLog.i(TAG, "change data = " + data);
		
		// Only the gallery request reads the result intent. Any other code falls through and uses
		// the photoUri kept from doTakePhoto.
		if (requestCode == JPPublishUtils.GALLERY_REQUEST) {
			if (data == null) {
				Toast.makeText(mContext, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return null;
			}
			photoUri = data.getData();
			JPLog.i(TAG, "change photoUri = " + photoUri);

			if (photoUri == null) {
				Toast.makeText(mContext, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return null;
			}
			// A file URI already holds the path, so the scheme is stripped instead of querying the
			// media store.
			if (photoUri.getScheme().compareTo("file") == 0) {
				picPath = photoUri.toString();
				picPath = picPath.replace("file://", "");
				// 原路径不存在时补全 /mnt 前缀
				if (!picPath.startsWith("/mnt") && !new File(picPath).exists()) {
					picPath = "/mnt" + picPath;
				}
				return picPath;
			}
		}

		// Content URIs are resolved by reading the DATA column of the first row of the media store
		// query.
		String[] projection = { MediaStore.Images.Media.DATA };
		JPLog.i(TAG, "change projection = " + projection);
		JPLog.i(TAG, "change photoUri = " + photoUri);
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		JPLog.i(TAG, "change cursor = " + cursor);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
		}
		try {
			// Only closed below Ice Cream Sandwich; the cursor comes from managedQuery, whose
			// lifecycle the activity manages.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		} catch (Exception e) {
			JPLog.e(TAG, "error:" + e);
			Toast.makeText(mContext, "选择图片文件不正确", Toast.LENGTH_LONG).show();
			return null;
		}
		// Only four exact suffixes pass, so a.jpeg or a.Jpg returns null and no upload starts.
		if (picPath == null || (picPath != null && !(picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG")))) {
			return null;
		}

		return picPath;
	}

	/**
	 * 设置未读信息条数
	 */
	private void setNotiCount() {
		// Reads the unread count from the local database on each call; onCreate and onTabResume
		// both refresh it.
		int count = new JPDBManager(mContext).getNotiGoodsCount();
		if (count > 0) {
			notiText.setText(String.valueOf(count));
		} else {
			// A single space rather than an empty string is written when there is nothing unread.
			notiText.setText(" ");
		}
	}
	
	/**
	 * 设置签到图标
	 */
	private void setSignJD(){
		try {
			// The signed icon shows for a logged-in user who signed in this session or whose
			// stored sign time is not before today, as isFirstToday judges it.
			if (JPAPP.isLogin&&(JPAPP.hasSign == 1 || !JPUtils.isFirstToday(prefs.getSignInTime()))) {
				jd.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.juandou_logined), null, null);
			} else {
				jd.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.juandou_unlogin), null, null);
			}
		} catch (NullPointerException e) {
			;
		}
	}
	
	/**
	 * 根据签到结果弹出提示toast 卷豆数量
	 * @param flag void
	 */
	private void signedToast(int flag) {
		// Refreshes the icon first so it reflects the hasSign value just set by the caller.
		setSignJD();
		
		switch (flag) {
		case 0:
			JPToastView.makeText(mContext, "签到失败", "请稍后重试").show();
			break;
		case 1:
			JPToastView.makeText(mContext, "签到成功！", "积分 +" + JPAPP.todayJuandou).show();
			break;
		// Any flag other than 0 or 1 means already signed; tomorrow's reward is today's plus 5
		// while under 40, e.g. 20 gives 25, and 40 or more gives 40.
		default:
			int maxJuandou = 40;
			int j = 0;
			if (JPAPP.todayJuandou < maxJuandou) {
				j = JPAPP.todayJuandou + 5;
			} else {
				j = maxJuandou;
			}
			JPToastView.makeText(mContext, "您今天已经签过到了", "明天再来，就可以获得" + j + "积分！").show();
			break;
		}
	}
	
	/**
	 * 头像背景缩放动画
	 */
	public void changeTitleBg() {
		if (JPAPP.isLogin) {
			// Starts at 1.3x and shrinks to normal size around the view centre; fillAfter false
			// leaves the view unscaled when the 3000 ms run ends.
			ScaleAnimation animation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(3000);// 动画时间 ms
			animation.setFillAfter(false);
			avatarBg.startAnimation(animation);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the hosting parent; with no parent the press is ignored and this
		// activity stays open.
		if (getParent() != null) {
			getParent().onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		/*** 修改用户头像 ***/
		case R.id.jp_user_avatarLy:
			// A logged-out tap opens the login dialog instead of the photo choices.
			if (!JPAPP.isLogin) {
				loginDialog = JPLoginDialog.createDialog(JPUserActivity.this);
				loginDialog.setOnLoginSuccessListener(loginSucListener);
				loginDialog.show();
			} else {
			JPUmeng.onEvent(mContext, "set_avatar");
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setIcon(null).setTitle("更改头像");
				builder.setItems(new String[] { "拍照", "从图库选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								// Camera capture is launched from the parent activity, and the
								// returned URI is kept for doPhoto's non-gallery branch.
								photoUri = new JPPublishUtils (getParent()).doTakePhoto();
							} else {
								JPUtils.showShort("没有SD卡", mContext);
							}
							dialog.dismiss();
							break;
						case 1:
							// The gallery pick also runs through the parent; its result reaches
							// this class through onTabActivityResult.
							new JPPublishUtils (getParent()).doPickPhotoFromGallery();
							dialog.dismiss();
							break;
						}
					}
				});
				AlertDialog dia = builder.create();
				dia.setCanceledOnTouchOutside(true);
				dia.show();
			}
		}
			break;
		
		/*** 用户登录 ***/
		case R.id.jp_user_nickname:
			if (!JPAPP.isLogin) {
				JPUmeng.onEvent(mContext, "user_login");
				loginDialog = JPLoginDialog.createDialog(JPUserActivity.this);
				loginDialog.setOnLoginSuccessListener(loginSucListener);
				loginDialog.show();
			}
			break;
		
		/*** 签到 ***/
		case R.id.jp_user_juandou:
			JPUmeng.onEvent(mContext, "user_jd");
			JPLog.i(TAG, "jp_user_juandou签到 = " + JPAPP.isLogin);
			if(JPAPP.isLogin){
				// A session that already signed and got points shows the local toast without a
				// request; otherwise the server is asked.
				if (JPAPP.hasSign == 1 && JPAPP.todayJuandou != 0 ) {
					signedToast(2);
				} else {
					getJDdata();
				}
			}else{
				loginDialog = JPLoginDialog.createDialog(JPUserActivity.this);
				loginDialog.setOnLoginSuccessListener(loginSucListener);
				loginDialog.show();
			}
			break;
		case R.id.jp_user_noti:
			JPUmeng.onEvent(mContext, "user_noti");
			JPNotiListActivity.startNotiListAct(JPUserActivity.this);
			break;
		case R.id.jp_setting_checkVersion:
			JPUmeng.onEvent(mContext, "check_ver");
			new JPVersionCheckUtil(this).checkVerData(ds, true);
			break;
		case R.id.jp_setting_feedback:
			JPUmeng.onEvent(mContext, "feedback");
			agent.startFeedbackActivity();
			break;
		case R.id.jp_setting_guide:
			JPUmeng.onEvent(mContext, "user_func");
			JPWelGuideActivity.startWelGuideAct(JPUserActivity.this, false);
			break;
		case R.id.jp_setting_juanpi:
			// Records a start event when the app is installed; otherwise it records a download
			// event and opens the download page in the in-app browser.
			if (JPUtils.apkIsInstall(mContext)) {
				JPUmeng.onEvent(mContext, "jpapp_user_start");
			} else {
				JPUmeng.onEvent(mContext, "jpapp_user_down");
				JPTbInfoActivity.startTbinfoAct(JPUserActivity.this, "http://m.appshop.example/app", false, false, null);
			}
			break;
		case R.id.jp_setting_clear:
			JPUmeng.onEvent(mContext, "clear_cache");
			clearCache.clearData();
			break;
		case R.id.jp_setting_logout:
			JPUmeng.onEvent(mContext, "user_logout");
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.notice_title).setMessage(R.string.sure_to_logout)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// After logout the views are redrawn and the push alias and tags are reset for
                	// the logged-out state.
                	JPUtils.exitLogin(mContext);
					setLoginText();
					JPushSetUtil.setAliasAndTags(getApplicationContext(), JPAPP.isLogin);
                }
            })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        dialog.dismiss();
			   }
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
						
			break;
		}
	}

	/**
	 * 跳转到tab页 返回 
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		JPLog.i(TAG, "change Avatar = " + resultCode+ "data = " + data);
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == RESULT_OK) {
			String picPath = doPhoto(requestCode, data);
			JPLog.i(TAG, "change picUrl = " + picPath);
			// Uploads only when doPhoto returned a usable path; this local picPath hides the field
			// of the same name.
			if (picPath != null && !picPath.equals("")) {
				File file;
				try {
					file = new File(picPath);
					// Builds a multipart form where act=pic selects the picture update and
					// user_pic carries the file.
					AjaxParams param = new AjaxParams();
					param.put("act", "pic");
					param.put("username", JPAPP.username);
					param.put("token", JPAPP.token);
					param.put("ver", JPUtils.getVerName(mContext));
					param.put("user_pic", file);
					changeAvatarData(param);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					JPUtils.showShort("头像保存失败，请稍后再试", mContext);
				}
			}
		}
	}

	@Override
	public void onTabResume() {
		// Rechecks cache size and unread count each time the tab comes back, as onCreate does.
		if (clearCache != null) {
			clearCache.getpkginfo("com.tellalor.qingcangtu.ui");
		}
		setNotiCount();
	}
	/*** 设置用户对象文字 ***/
	public void setLoginText(){
		setSignJD();
		if (JPAPP.isLogin) {
			unLogin.setVisibility(View.GONE);
			avatar.setVisibility(View.VISIBLE);
			// The rounded displayer radius is half the 57 dp avatar size, so the picture is drawn
			// as a circle, e.g. 114 px gives a radius of 57.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.avater_unlogin)
					.showImageForEmptyUri(R.drawable.avater_unlogin)
					.showImageOnFail(R.drawable.avater_unlogin)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.displayer(new RoundedBitmapDisplayer(JPUtils.dip2px(mContext, 57f) / 2))
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			// The image loader is initialised with default settings before each logged-in display.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(JPAPP.avatarUrl, avatar, options);
			writeIcon.setVisibility(View.VISIBLE);
			jd.setText(JPAPP.jdCount);
			name.setText(JPAPP.username);
			name.setBackgroundDrawable(null);
			logout.setVisibility(View.VISIBLE);
		} else {
			avatar.setVisibility(View.GONE);
			unLogin.setVisibility(View.VISIBLE);
			writeIcon.setVisibility(View.GONE);
			jd.setText("");
			name.setText("");
			// Logged out, the name view becomes a login button background that opens the login
			// dialog when tapped.
			name.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.jp_user_login_btnbg));
			logout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * After a login succeeds the views are redrawn, the background animation plays and the push
	 * alias is updated for the new user.
	 */
	private JPLoginDialog.OnLoginSuccessListener loginSucListener = new JPLoginDialog.OnLoginSuccessListener() {
		@Override
		public void onLoginSuccess() {
			setLoginText();
			changeTitleBg();
			JPushSetUtil.setAliasAndTags(getApplicationContext(), JPAPP.isLogin);
		}
	};
}
