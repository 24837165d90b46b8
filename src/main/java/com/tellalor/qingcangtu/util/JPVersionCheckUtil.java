/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK on a
 * background thread and opens the system installer once the file is signed like the running app.
 * Control runs from checkVerData's callback to initData, which builds the dialog; the upgrade
 * button creates mProgressBar and starts downFile, whose thread reports through down() to handler,
 * which calls update() on success. forceUpdate, set by initData, is read later by the dialog
 * buttons and update(), so initData must run first. isDismissUpdate links the progress dialog's
 * cancel button to the download loop.
 */
package com.tellalor.qingcangtu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tellalor.qingcangtu.data.DataSources;
import com.tellalor.qingcangtu.data.JPCommenJson;
import com.tellalor.qingcangtu.ui.JPAPP;
import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.ui.manager.AjaxCallBackProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class JPVersionCheckUtil {

	// 下载文件保存在外部存储根目录下的文件名
	private String UPDATE_SAVENAME = "qingcangtu.apk";
	/**
	 * "1" means a forced update: the progress dialog gets no cancel button, the upgrade dialog
	 * cannot be dismissed, the other button exits the app, and the app exits after launching the
	 * installer.
	 */
	private String forceUpdate;

	private Activity activity;
	/**
	 * Created only when the user taps upgrade; handler and downf() call cancel() on it, so they
	 * rely on a download having started.
	 */
	private ProgressDialog mProgressBar;

	private static final int MSG_DOWNLOAD_CANCEL = 0;
	private static final int MSG_DOWNLOAD_COMPLETE = 1;

	public JPVersionCheckUtil(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so that
	 * thread needs a Looper and runs these messages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message closes the progress dialog, but only MSG_DOWNLOAD_COMPLETE goes on to
			// check and install the file.
			mProgressBar.cancel();
			if (MSG_DOWNLOAD_COMPLETE == msg.what) {
				update();
			}
		}
	};
	/**
	 * Volatile because the cancel button writes it on the dialog's thread while the download
	 * thread reads it in its copy loop.
	 */
	private volatile boolean isDismissUpdate = false;

	private void down(final int what) {
		// Resetting the flag here lets a later download start uncancelled.
		isDismissUpdate = false;
		new Thread() {
			@Override
			public void run() {
				Message m = handler.obtainMessage(what);
				handler.sendMessage(m);
			}
		}.start();
	}

	public static void downApk(final Activity activity, final Handler handler, final String apkURL) {
		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * Each download overwrites the same file in the external storage root. A cancel stops it, and
	 * a cancel or an exception sends MSG_DOWNLOAD_CANCEL instead of MSG_DOWNLOAD_COMPLETE.
	 */
	private void downFile(final String url) {
		mProgressBar.show();
		System.out.println("url:" + url);
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// The same fixed name is used for every download, so a new download
						// replaces the previous file.
						File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// The flag is checked before each read, so a cancel takes effect after at
						// most one more 1024-byte chunk and leaves a partial file on disk.
						while (!isDismissUpdate && (ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// A cancelled copy reports MSG_DOWNLOAD_CANCEL, so update() is not run on the
					// partial file.
					down(isDismissUpdate ? MSG_DOWNLOAD_CANCEL : MSG_DOWNLOAD_COMPLETE);
				} catch (ClientProtocolException e) {

					e.printStackTrace();
					down(MSG_DOWNLOAD_CANCEL);
				} catch (IOException e) {

					e.printStackTrace();
					down(MSG_DOWNLOAD_CANCEL);
				}

			}
		}.start();

	}

	/**
	 * Unlike the handler path, this closes the progress dialog and calls update() without looking
	 * at isDismissUpdate.
	 */
	void downf() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				mProgressBar.cancel();
				update();
			}
		});

	}

	/**
	 * Divides by the largest unit that fits and keeps two decimals: 1536 gives 1.5, "1.5000" is
	 * cut at the dot index 1 plus 3, giving "1.50KB"; values under 1024 print as, for example,
	 * "512B". The appended "000" pads short results so the substring stays in range.
	 */
	private static String formatFileSize(long l) {
		String str = "";
		if (l >= 1073741824) {
			int dot = String.valueOf((float) l / 1073741824.0F).indexOf(".");
			str = ((float) l / 1073741824.0F + "000").substring(0, dot + 3) + "GB";
		} else if (l >= 1048576) {
			int dot = String.valueOf((float) l / 1048576F).indexOf(".");
			str = ((float) l / 1048576F + "000").substring(0, dot + 3) + "MB";
		} else if (l >= 1024) {
			int dot = String.valueOf((float) l / 1024F).indexOf(".");
			str = ((float) l / 1024F + "000").substring(0, dot + 3) + "KB";
		} else if (l < 1024) {
			str = l + "B";
		}
		return str;
	}

	public static void getApkSize(final Handler handler, final String apkURL) {
		new Thread() {
			public void run() {
			}
		}.start();
	}

	private static HttpClient getThreadSafeClient() {
		// Each call builds a new client with empty parameters.
		return new DefaultHttpClient(new BasicHttpParams());
	}

	private void initData(final String url, String verCode, List<String> updatelog, final String force) {
		// Stored before the URL check, so forceUpdate is set even when no dialog is shown.
		this.forceUpdate = force;
		if (url==null||url.equals(""))return;
		String content = "";
		// Each log entry is numbered from 1 and followed by a newline, e.g. "1.a\n2.b\n".
		for (int i = 0; i < updatelog.size(); i++) {
			content += (i + 1) + "." + updatelog.get(i);
			if (i < updatelog.size()) {
				content += "\n";
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("系统检测到新版本 v" + verCode).setMessage(content);

		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressBar = new ProgressDialog(activity);
				mProgressBar.setTitle("正在下载");
				mProgressBar.setMessage("请稍候...");
				mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Without a cancel button and with setCancelable(false) below, a forced download
				// can only end by finishing or failing.
				if (!forceUpdate.equals("1")) {
					mProgressBar.setButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isDismissUpdate = true;
						}
					});
				}
				mProgressBar.setCancelable(false);
				downFile(url);
			}
		});
		// Only the button label differs between the branches; both listeners exit the app only
		// when forceUpdate is "1".
		if (force.equals("1")) {
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (forceUpdate.equals("1")) {
						JPAPP.getInstance().exit();
					}
				}
			});
		} else {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (forceUpdate.equals("1")) {
						JPAPP.getInstance().exit();
					}
				}
			});
		}

		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		};
		builder.setOnCancelListener(onCancelListener);

		// 如果强制更新则设置 对话框为无法取消的
		if (force.equals("1")) {
			builder.setCancelable(false);
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private static void sendMsg(final Handler handler, final int updateProgressBar, final int i) {
		new Thread() {
			public void run() {
			}

		}.start();
	}

	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// Rejects a file that cannot be parsed, has no signatures, or carries a different package
		// name.
		if (archive == null || archive.signatures == null || !activity.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element and in order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
		// A file that fails the check is deleted and the method returns without exiting, even for
		// a forced update.
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		// A forced update exits after the install screen is launched.
		if (forceUpdate.equals("1")) {
			JPAPP.getInstance().exit();
		}
	}

	/**
	 * 检查新版本
	 */
	public void checkVerData(DataSources dataSources, final boolean showLoading) {
		View loadingLayout = null;
		if (showLoading)
			loadingLayout = activity.findViewById(R.id.loading);
		// The request carries the installed version code and version name.
		dataSources.getDemoWebData("index&m=app&a=update&client_ver=" + JPUtils.getVerCode(activity) + "&ver=" + JPUtils.getVerName(activity),
				new AjaxCallBackProxy<String>(loadingLayout) {

					public void loadFailed(String strMsg, View.OnClickListener onClickListener,
							int resFailedLayoutID) {
					}

					@Override
					public void onSuccess(String t) {
						loadSuccessed();
						JPLog.i("VersionCheck", "VersionCheck t = " + t);
						// An empty reply only shows a toast; parsing still continues below.
						if (t.equals("")) {
							if (!JPUtils.isNetWorkAvailable(activity)) {
								JPUtils.showShort("网络不可用，请检查网络！",
										activity);
							} else {
								JPUtils.showShort("检测失败，请稍后重试",
										activity);
							}
						}
						Map<String, Object> map = JPCommenJson.parseCommenJson(t);
						// An empty parse result is reported to the user as a network problem.
						if (map.size() > 0) {
							String code = (String) map.get("code");
							HashMap<String, Object> v = (HashMap<String, Object>) map.get("data");
								// Only code "1001" offers an update. Any other code is reported as
								// already up to date when the check was asked for by hand.
								if (code.equals("1001")) {
								String addr = (String) v.get("addr");
								if(addr != null || !"".equals(addr)){
									String ver = (String) v.get("lastver");
									ArrayList<String> updatelog = (ArrayList<String>) v.get("updatelog");
									String force = (String) v.get("force");
									String update = (String) v.get("up");
									// The string "null" in "up" or "force" falls back to "1" and
									// "0".
									if (update.equals("null")) {
										update = "1";
									}
									if (force.equals("null")) {
										force = "0";
									}
									// up为1 时才采用服务端给出的强制更新标记
									if (update.equals("1")) {
										// force 为1 表示要强制更新
										initData(addr,ver, updatelog, force);

									} else {
										// When "up" is not "1", the server's force flag is ignored
										// and the dialog is offered as optional.
										initData(addr, ver, updatelog, "0");
									}
								}
								
							} else if (showLoading) {

								JPUtils.showShort("您当前为最新版本！",
										activity);
							}

						} else {
							JPUtils.showShort("网络不可用，请检查网络！",
									activity);
						}
					}

				});

	}

}
