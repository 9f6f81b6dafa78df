/*
 * Handles the "com.firebase.STATISTIC" broadcast: for the user-info statistic type it sends a
 * protocol 28 record when a token exists, stores the current time and triggers the user-info
 * report. A flag drops broadcasts that arrive while one is being handled.
 */
package com.tortetix.firebasesdk.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortetix.firebasesdk.FirebaseSdkApi;

/**
 * 描述 广播接收器
 */
public class AlarmStatisticReceiver extends BroadcastReceiver {
	// 是否处理信息 用于防治重入
	private volatile boolean receiving = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (receiving || !"com.firebase.STATISTIC".equals(intent.getAction())) {
			return;
		}
		// A missing extra reads as 0, which skips all work and leaves the flag untouched.
		int type = intent.getIntExtra("key_statistic_type", 0);
		if (type != 0) {
			// The catch below means a throwing reporter still reaches the reset. sendProtocol28
			// returns once its thread starts, so the flag covers only the steps run here.
			receiving = true;

			if (type == UserInfoReporter.TYPE_USER_INFO_STATISTIC) {
				try {
					if (FirebaseSdkApi.getToken() != null) {
						Protocol28Reporter.sendProtocol28(context, FirebaseSdkApi.getToken(), "");
					}
					UserInfoReporter.getInstance(context).saveTime(System.currentTimeMillis());
					UserInfoReporter.getInstance(context).report();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			receiving = false;
		}
	}
}
