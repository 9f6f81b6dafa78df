/*
 * Joins an event name, the device id, the GO id, the client id, the caller's values and the
 * current time into one ||-separated line. It logs the line at debug level and then hands it to
 * the statistics SDK for upload.
 */
package com.tortetix.gamesdk.statistics;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.SdkLogger;
import com.tortetix.http.common.Machine;

/**
 * Uploads one statistics line for an event of the game SDK through the statistics SDK:
 * event||device id||GO id||client id||values...||time.
 */
public class StatisticsReporter {

    /**
     * The constant names are written into the line exactly as they stand, so renaming one changes
     * what is uploaded.
     */
    public enum ReportEvent {
        dns_exce, interface_time, au_opt, get_openid, gp_pay_preorder, gp_pay_check, gp_pay_delivery
    }

    public static void report(Context context, ReportEvent event, String... values) {
        StringBuffer result = new StringBuffer();
        result.append(event.name()).append("||");
        result.append(Machine.getDeviceId(context)).append("||");
        result.append(StatisticsManager.getGOID(context)).append("||");
        result.append(GameSdkApi.sClientId).append("||");
        // Each value is followed by ||, so the time always comes last. For example, get_openid
        // with the value "1" gives get_openid||device||goid||client||1||millis. With no values the
        // time follows the client id directly.
        for (String value : values) {
            result.append(value).append("||");
        }
        result.append(System.currentTimeMillis());
        SdkLogger.debug("statistics : " + result);
        StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(result));
    }
}
