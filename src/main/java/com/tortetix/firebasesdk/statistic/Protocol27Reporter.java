/*
 * Builds and uploads a protocol 27 statistic record on a new background thread for each call. The
 * record has 17 fields, each followed by "||", so it also ends with "||". It mixes device, app,
 * locale and time values with the caller's edition name, the reserve text and the advertising id.
 * The finished string is logged and then passed to StatisticsManager for upload.
 */
package com.tortetix.firebasesdk.statistic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.http.common.Machine;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 描述 协议27的上报类
 */
public class Protocol27Reporter extends BaseStatistic {

    public static void sendProtocol27(@NonNull final Context context, final String editionName, final String reserve) {
        // The work runs off the caller's thread, and AdvertisingIdClient.getAdvertisingIdInfo
        // throws IllegalStateException when called on the main thread. Nothing is returned, so
        // callers can't tell whether the upload happened.
        new Thread() {
            @Override
            public void run() {
                StringBuffer result = new StringBuffer("");
                //编号
                int logSeqNum = 27;
                // Field order is positional: adding or dropping an append, the empty placeholders
                // included, shifts every later field. A null value is appended by StringBuffer as
                // the text "null", not as an empty field.
                result.append(logSeqNum).append("||");
                result.append(0).append("||");
                //mdeviceId
                result.append(Machine.getDeviceId(context)).append("||");
                //GO_id
                result.append(StatisticsManager.getGOID(context)).append("||");
                //国家
                String country = Machine.getCountry(context);
                result.append(country).append("||");
                //渠道
                String channel = Machine.getChannel(context);
                result.append(channel).append("||");
                //apk version name
                result.append(Machine.getVersionName(context)).append("||");
                // application package name
                result.append(context.getPackageName()).append("||");
                // log time
                result.append(currentTimeString()).append("||");
                result.append("").append("||");
                // edition name
                result.append(editionName).append("||");
                result.append("").append("||");
                result.append(reserve).append("||");
                result.append(1).append("||");
                result.append("2").append("||");
                // advertising id
                String adId = getAdvertisingId(context.getApplicationContext());
                result.append(adId).append("||");
                result.append("4").append("||");
                LogUtil.i("27协议：" + result);
                StatisticsManager.getInstance(context).
                        upLoadStaticData(String.valueOf(result));
            }
        }.start();
    }

    /**
     * Returns null when Play Services is missing, needs repair, the lookup fails or it runs on the
     * main thread. Every throwable is caught and printed, so building the record never stops here.
     */
    private static String getAdvertisingId(Context context) {
        String id = null;

        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo != null) {
                id = idInfo.getId();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return id;
    }

    private static String currentTimeString() {
        long time = System.currentTimeMillis();
        // A new formatter per call avoids sharing a SimpleDateFormat, which isn't thread-safe,
        // across reporter threads. The output uses the device's default time zone and locale, with
        // 24-hour time.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }

}
