/*
 * Gives the statistic reporters a shared setup step that hands StatisticsManager the package name,
 * the channel, the device id and a provider authority built from the package name plus
 * ".staticsdkprovider".
 */
package com.tortetix.firebasesdk.statistic;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.utils.AppUtil;
import com.tortetix.http.common.Machine;
import com.google.android.gms.tasks.RuntimeExecutionException;

/**
 * 描述 统计基类
 */
public abstract class BaseStatistic {
    public static void initStatistics(Context context) {
        // Only the argument's nullness is checked; every value passed below is read from
        // FirebaseSdkApi.sContext. AppUtil.getChannel throws IllegalArgumentException when the
        // channel meta-data key is absent.
        if (context != null) {
            StatisticsManager.initBasicInfo(Machine.getPackageName(FirebaseSdkApi.sContext), String.valueOf(AppUtil.getChannel(FirebaseSdkApi.sContext)), Machine.getDeviceId(FirebaseSdkApi.sContext), Machine.getPackageName(FirebaseSdkApi.sContext) + ".staticsdkprovider");
        } else {
            throw new RuntimeExecutionException(new Throwable("FirebaseSdk context 为空"));
        }
    }
}
