/*
 * Keeps one lazily created reporter holding the application context, the AlarmManager and a single
 * broadcast PendingIntent. commit() arms a one-shot alarm from the last report time in
 * preferences, and report() re-arms it, so the cycle lasts only while each fired alarm leads to
 * report(). saveTime() stores the time commit() reads.
 */
package com.tortetix.firebasesdk.statistic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.firebasesdk.utils.PreferencesManagerUtils;
import com.tortetix.firebasesdk.utils.ServerApi;

/**
 * 描述 定时上报用户信息: an alarm to AlarmStatisticReceiver every FirebaseSdkApi.TIME_INTERVAL.
 */
public class UserInfoReporter {

	static final int TYPE_USER_INFO_STATISTIC = 9999;
	private static final int REQUEST_CODE_USER_INFO_STATISTIC = 0;
	static final String KEY_STATISTIC_TYPE = "key_statistic_type";
	static final String STATISTIC_ACTION = "com.firebase.STATISTIC";

	private static UserInfoReporter sUserInfoReporter = null;
	private Context mContext;

	AlarmManager mAlarmMgr;
	PendingIntent mPendUserInfoIntent;

	private UserInfoReporter(Context context) {
		// The application context outlives any activity, so the singleton holds no activity.
		mContext = context.getApplicationContext();
		mAlarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(STATISTIC_ACTION);
		intent.setClass(mContext, AlarmStatisticReceiver.class);
		intent.putExtra(KEY_STATISTIC_TYPE, TYPE_USER_INFO_STATISTIC);
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each set()
		// replaces the pending alarm rather than adding one.
		mPendUserInfoIntent = PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_USER_INFO_STATISTIC, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Only the first caller's context is used.
	 */
	public static synchronized UserInfoReporter getInstance(Context context) {
		if (null == sUserInfoReporter) {
			sUserInfoReporter = new UserInfoReporter(context);
		}
		return sUserInfoReporter;
	}

	/**
	 * Sets the alarm for the later of the last report + TIME_INTERVAL and now; with no report yet
	 * it fires at once.
	 */
	public void commit() {
		long lastTime = PreferencesManagerUtils.getInstance(mContext).getLong(FirebaseSdkApi.COMMIT_USERINFO_TIME, 0);
		long nextTime = lastTime + FirebaseSdkApi.TIME_INTERVAL;
		long currentTimeMillis = System.currentTimeMillis();
		// Example: last 1000, interval 500; at now 1200 it fires at 1500, at now 1700 it fires at
		// 1700. RTC does not wake a sleeping device.
		mAlarmMgr.set(AlarmManager.RTC, nextTime > currentTimeMillis ? nextTime : currentTimeMillis, mPendUserInfoIntent);
	}

	public void saveTime(long time) {
		PreferencesManagerUtils.getInstance(mContext).putLong(FirebaseSdkApi.COMMIT_USERINFO_TIME, time);
	}

	/**
	 * Sends the token to the SDK server when sIsUploadStaticToServer is set, then sets the next
	 * alarm.
	 */
	public void report() {
		String token = FirebaseSdkApi.getToken();
		// A null token skips the upload but still re-arms the alarm.
		if (FirebaseSdkApi.sIsUploadStaticToServer && token != null) {
			ServerApi.commitUserInfo(token);
		}
		LogUtil.i("用户信息定时上报");
		commit();
	}
}
