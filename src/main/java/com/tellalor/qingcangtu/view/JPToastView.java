/*
 * Imitates a Toast with a two-line custom dialog that stays up for three seconds. makeText keeps
 * one lazily built instance and stores both tips, joined by ';', in a static field. show() starts
 * a worker thread that posts show, hide and dismiss codes to a Handler, which updates the dialog
 * on the thread that built it. After dismissal instance is cleared, so the next makeText builds a
 * new dialog.
 */
package com.tellalor.qingcangtu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalor.qingcangtu.ui.R;
import com.tellalor.qingcangtu.util.JPUtils;

/**
 * 仿Toast
 */

public class JPToastView {

	private AlertDialog ad; 
	private long delayMills = 0;

	private Context context;

	private View view;

	private Handler handler;

	private TextView tv1,tv2;

	private static JPToastView instance ;

	private static CharSequence message;

	private boolean isShowing = false;

	
	public JPToastView(Context context) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(true);
		this.context = context;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(
				R.layout.jp_toast, null); // 加载自定义的布局文件
		LinearLayout mLayout = (LinearLayout) view
				.findViewById(R.id.jp_toast_ly);
		LinearLayout.LayoutParams mPa = (LinearLayout.LayoutParams) mLayout
				.getLayoutParams();
		// The card is 70% of the screen width wide and 0.88 × 0.6 = 52.8% of it high, e.g. 1080 px
		// gives 756 × 570.
		mPa.width = (int) (0.7 * JPUtils.getWidth(context));
		mPa.height = (int) (0.88 * (0.6 * JPUtils.getWidth(context)));
		mLayout.setLayoutParams(mPa);
		
		mLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
				
			}
		});

		tv1 = (TextView) view.findViewById(R.id.jp_toast_text01);
		tv2 = (TextView) view.findViewById(R.id.jp_toast_text02);
		
		Window window = ad.getWindow();
		ad.show();
		window.setContentView(view); // 添加自定义布局文件
		ad.hide();
		// Created without a Looper argument, so it binds to the constructing thread's Looper.
		// Codes 0, 1 and 2 mean show with text, hide, and dismiss.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					setMessage(message);
					ad.show();
					break;
				case 1:
					ad.hide();
					break;
				case 2:
					ad.dismiss();
					break;
				default:
					break;
				}

			};
		};
	}

	public static JPToastView makeText(Context context, String tip1,String tip2) {
		if (instance == null)
			instance = new JPToastView(context);

		// Both tips travel as one string and are split again on ';' in setMessage.
		message =tip1+";"+tip2;
		

		return instance;
	}

	private void setMessage(CharSequence message) {
		
		// String.split drops trailing empty parts, so an empty tip2 gives a single part and tv2 is
		// left as it was.
		String msg[]= message.toString().split(";");
		
		if(msg[0]!=null&&!msg[0].equals("")){
			tv1.setText(msg[0]);
		}
		if(msg.length>1){
			if(msg[1]!=null&&!msg[1].equals("")){
				tv2.setText(msg[1]);
				
				tv2.setVisibility(View.VISIBLE);
			} else {
				tv2.setVisibility(View.GONE);
			}
		}
		
	}

	public void show() {
		
		// Each object shows once; after the delay instance is nulled so makeText builds a new
		// object for the next toast.
		if(!isShowing){
			isShowing = true;
			new Thread() {
				public void run() {
					// With no message the delay stays 0, so the hide and dismiss codes are posted
					// immediately.
					if (message != null) {
						handler.sendEmptyMessage(0);// 显示
						delayMills = 3000;// 改变执行的时间间隔
					}
					try {
						Thread.sleep(delayMills);

						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(2); // 销毁toast
						instance =null;

					} catch (InterruptedException e) {
						while (true) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				};
			}.start(); // 线程启动
		}

	}



}
