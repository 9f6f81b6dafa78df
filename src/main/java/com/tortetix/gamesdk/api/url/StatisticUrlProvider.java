/*
 * Builds the address for uploading foreground statistics: a base host fixed once when the class
 * loads, plus the client id, a device string and the current time, all read at each call.
 */
package com.tortetix.gamesdk.api.url;

import android.net.Uri;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.common.device.DeviceInfo;

/**
 * The address the foreground statistics are uploaded to, on the game server.
 */
public class StatisticUrlProvider {
    /**
     * The test flag is read only during class initialisation, so a later change to it does not
     * move the host.
     */
    private static String baseUrl = GameSdkApi.isTest() ? "https://gameapi.stage.vendor.example" : "https://gameapi.vendor.example";

    static {
        // A gomo.server system property set before the class loads overrides both hosts.
        if (System.getProperty("gomo.server") != null) {
            baseUrl = System.getProperty("gomo.server");
        }
    }

    /**
     * Each call encodes the device afresh and adds the current millisecond time, so two calls give
     * different addresses; the client id and device are URL-encoded.
     */
    public static String getUrl() {
        String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);
        return baseUrl + "/statistics/active?client_id=" + Uri.encode(GameSdkApi.sClientId) + "&device=" + Uri.encode(device)
                + "&timestamp=" + System.currentTimeMillis();
    }
}
