/*
 * Schedules a one-shot RTC alarm that broadcasts to AlarmStatisticReceiver with statistic type
 * 9999. The alarm fires at the later of now and the last recorded upload plus eight hours.
 * setupScheduleStatistics must run first, because it creates the AlarmManager and PendingIntent
 * that setSettingStatisticNextAlarm reuses. The basic-info upload joins gateway info and two
 * default fields with "||" and hands them to StatisticsManager with product, channel, user and
 * install data. The last upload time is kept in the "Protocol19" preferences file.
 */
package com.tortetix.gamesdk.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.GameLog;
import com.tortetix.gamesdk.common.device.DeviceInfo;
import com.tortetix.gamesdk.data.PrefsStore;
import com.tortetix.gamesdk.data.ProductConfig;

public class Protocol19 {

	static final int TYPE_STATIC_SETTINGS_STATISTIC = 9999;
	private static final int REQUEST_CODE_STATIC_SETTINGS_SCHEDULE_STATISTICS = 0;
	static final String KEY_STATISTIC_TYPE = "key_statistic_type";
	static final String STATISTIC_ACTION = "com.gogame.STATISTIC";
	private static final String KEY_STATIC_SETTINGS_STATISTIC_LASTUPLOAD_TIME = "last_protocol19_upload_time";

	/**
	 * Lazily created once under the class lock. Later calls return this instance and ignore their
	 * context argument.
	 */
	private static Protocol19 sProtocol19 = null;
	private Context mContext = null;

	private String DEFAULT_VALUE = "-1";

	// upload period
	long STATIC_SETTINGS_UPLOAD_PERIOD = (8 * 60 * 60 * 1000);

	AlarmManager mAlarmMgr;
	PendingIntent mPendStaticSettingsIntent;
	Intent mStaticSettingsIntent;

	public Protocol19(Context context) {
		// Stores the application context rather than the caller's context, so the long-lived
		// singleton does not keep a reference to the caller.
		mContext = context.getApplicationContext();
	}

	public static synchronized Protocol19 getInstance(Context context) {
		if (null == sProtocol19) {
			sProtocol19 = new Protocol19(context);
		}
		return sProtocol19;
	}

	public void setupScheduleStatistics() {
		GameLog.log("Protocol19", "init");
		initStatistic();
		setupStaticSettingsScheduleStatistics();
	}

	private void initStatistic() {
		mAlarmMgr = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
	}

	private void setupStaticSettingsScheduleStatistics() {

		mStaticSettingsIntent = new Intent(STATISTIC_ACTION);
		mStaticSettingsIntent.setClass(mContext.getApplicationContext(),
				AlarmStatisticReceiver.class);
		mStaticSettingsIntent.putExtra(KEY_STATISTIC_TYPE,
				TYPE_STATIC_SETTINGS_STATISTIC);
		// A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
		// so scheduling again replaces the pending alarm instead of adding a second one.
		mPendStaticSettingsIntent = PendingIntent.getBroadcast(
				mContext, REQUEST_CODE_STATIC_SETTINGS_SCHEDULE_STATISTICS,
				mStaticSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		setUploadSettingsTask(mAlarmMgr, mPendStaticSettingsIntent);
	}

	private void setUploadSettingsTask(AlarmManager alarmManager,
			PendingIntent tempPendingIntent) {
		long lastUploadTime = getLastUploadTime();
		long currentTimeMillis = System.currentTimeMillis();
		// With no recorded upload the stored time is 0, so nextUploadTime lies in the past and the
		// alarm fires now. With a last upload at 10:00 and the time now 12:00, it fires at 18:00.
		long nextUploadTime = lastUploadTime + STATIC_SETTINGS_UPLOAD_PERIOD;
		long firstRunTime = (nextUploadTime > currentTimeMillis ? nextUploadTime
				: currentTimeMillis);
		// Uses RTC rather than RTC_WAKEUP, so the alarm does not wake a sleeping device. It is
		// also one-shot, so each further run has to be scheduled again.
		alarmManager.set(AlarmManager.RTC,
				firstRunTime, tempPendingIntent);
	}

	/**
	 * Relies on mAlarmMgr and mPendStaticSettingsIntent created by setupScheduleStatistics, and
	 * both are null before that call.
	 */
	public void setSettingStatisticNextAlarm() {
		setUploadSettingsTask(mAlarmMgr, mPendStaticSettingsIntent);
	}

	public void uploadBasicInfoStaticData() {

		String gateway = DeviceInfo.getGatewayInfo(mContext);

		// Both fields hold "-1", so the null checks always append them and the payload has the
		// form gateway||-1||-1.
		String mPrnkaccId = DEFAULT_VALUE;
		String mGACIDProxy = DEFAULT_VALUE;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(gateway);
		stringBuffer.append("||");
		stringBuffer.append(mPrnkaccId != null ? mPrnkaccId : "");
		stringBuffer.append("||");
		stringBuffer.append(mGACIDProxy != null ? mGACIDProxy : "");

		boolean isNewUser = PrefsStore.getInstance(mContext).getBoolean("isNew", true);
		// The first call reports isNew as true and stores false before the upload is tried, so a
		// failed upload still marks the user as not new.
		if (isNewUser) {
			PrefsStore.getInstance(mContext).putBoolean("isNew", false);
		}
		GameLog.log("Protocol19", "uploadData19:" + stringBuffer.toString()
				+ ", isNew = " + isNewUser);

		// Any exception thrown while gathering data or uploading is caught and ignored, so this
		// method never throws from here.
		try {
			StatisticsManager.getInstance(mContext).upLoadBasicInfoStaticData(
					ProductConfig.getInstance(mContext).getString("gomo_product_id"),
					DeviceInfo.getChannel(mContext), false,
					false, "-1", isNewUser,
					DeviceInfo.getUserInfo(mContext),
					DeviceInfo.getInstallInfo(mContext),
					stringBuffer.toString());
		} catch (Exception e) {

		}

	}

	/**
	 * Returns 0 when no upload time has been stored.
	 */
	private Long getLastUploadTime() {
		SharedPreferences sp = mContext.getSharedPreferences("Protocol19", Context.MODE_PRIVATE);
		return sp.getLong(KEY_STATIC_SETTINGS_STATISTIC_LASTUPLOAD_TIME, 0);
	}

	void setLastUploadTime(long uploadTime) {
		SharedPreferences sp = mContext.getSharedPreferences("Protocol19", Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_STATIC_SETTINGS_STATISTIC_LASTUPLOAD_TIME, uploadTime).apply();
	}

}
