/*
 * Builds and uploads a protocol 28 statistic record on a new background thread for each call. The
 * record holds 17 fields, each followed by "||": package, device id, timestamp, model, SIM
 * country, channel, version code and name, GO id, GMT offset tag, edition name, language tag and
 * the reserve text, with empty placeholders between some of them. AlarmStatisticReceiver calls it
 * with the Firebase token as the edition name and an empty reserve.
 */
package com.tortetix.firebasesdk.statistic;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.utils.DeviceParams;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.http.common.Machine;

import java.text.SimpleDateFormat;

/**
 * 描述 协议28的上报类
 */
public class Protocol28Reporter extends BaseStatistic {
    public static void sendProtocol28(final Context context, final String editionName, final String reserve) {
        // A null context sends nothing and reports no error.
        if (context != null) {
            new Thread() {
                @Override
                public void run() {
                    // As in protocol 27, positions matter: removing an empty placeholder would
                    // shift every later field.
                    StringBuffer result = new StringBuffer("");
                    //编号
                    int logSeqNum = 28;
                    result.append(logSeqNum).append("||");
                    // package name
                    result.append(context.getPackageName()).append("||");
                    // mdevice id
                    result.append(Machine.getDeviceId(context)).append("||");
                    // Timestamp
                    result.append(formatTimestamp()).append("||");
                    result.append("").append("||");
                    result.append("").append("||");
                    //device model
                    result.append(Machine.getPhoneModel()).append("||");
                    // Sim卡国家
                    String country = Machine.getCountryFromSim(context);
                    result.append(country).append("||");
                    //渠道
                    String channel = Machine.getChannel(context);
                    result.append(channel).append("||");
                    // apk version code
                    result.append(Machine.getAppVersion(context)).append("||");
                    //apk version name
                    result.append(Machine.getVersionName(context)).append("||");
                    result.append("").append("||");
                    //GO id
                    result.append(StatisticsManager.getGOID(context)).append("||");
                    // timezone
                    result.append(DeviceParams.getGmtOffsetTag()).append("||");
                    // editionName
                    result.append(editionName).append("||");
                    // 语言
                    result.append(DeviceParams.getLanguageTag(context)).append("||");
                    // msg
                    result.append(reserve).append("||");
                    LogUtil.i("28协议：" + result);
                    StatisticsManager.getInstance(context).
                            upLoadStaticData(String.valueOf(result));
                }
            }.start();
        }
    }

    /**
     * Uses the same pattern and per-call formatter as the protocol 27 timestamp, in the device's
     * default time zone.
     */
    private static String formatTimestamp() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }
}
