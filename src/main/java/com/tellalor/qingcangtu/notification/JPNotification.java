/*
 * Alarm-driven reminders keyed by a start time in seconds. setNotification schedules or cancels a
 * broadcast to this same receiver, and onReceive turns that broadcast into a notification whose
 * tap opens JPNotiListActivity. The start time doubles as the PendingIntent request code and as
 * the notification id, so there is at most one alarm and one visible notification per start time.
 */
package com.tellalor.qingcangtu.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalor.qingcangtu.db.JPDBManager;
import com.tellalor.qingcangtu.ui.JPNotiListActivity;
import com.tellalor.qingcangtu.ui.R;

/**
 * Sale reminders: an alarm 5 minutes before a start time (in seconds) that posts a notification
 * opening the reminders list.
 */
public class JPNotification extends BroadcastReceiver {
	private static final String EXTRA_STARTTIME = "starttime";

	/**
	 * Static factory returning a fresh receiver, used to reach the instance method setNotification
	 * below.
	 */
	public static JPNotification setNotification() {
		return new JPNotification();
	}

	/**
	 * Schedules the reminder of this start time, or cancels it once no saved goods start then.
	 */
	public void setNotification(Context context, boolean on, long starttime) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, JPNotification.class).putExtra(EXTRA_STARTTIME, starttime);
		// Because the request code is (int) starttime, an equal start time maps to the same
		// PendingIntent, so a later call replaces or cancels it; FLAG_UPDATE_CURRENT refreshes its
		// extra.
		PendingIntent alarm = PendingIntent.getBroadcast(context, (int) starttime, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (on) {
			// Five minutes in seconds is subtracted before converting to milliseconds: starttime
			// 1000000 fires at 999700000 ms.
			alarmManager.set(AlarmManager.RTC_WAKEUP, (starttime - 5 * 60) * 1000L, alarm);
		} else if (new JPDBManager(context).getCountByStartTime(starttime) == 0) {
			alarmManager.cancel(alarm);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives 0, which then serves as request code and notification id 0.
		long starttime = intent.getLongExtra(EXTRA_STARTTIME, 0);
		Intent open = new Intent(context, JPNotiListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.noti_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("您设置提醒的宝贝5分钟后开抢")
				.setContentIntent(PendingIntent.getActivity(context, (int) starttime, open,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify((int) starttime, notification);
	}
}
