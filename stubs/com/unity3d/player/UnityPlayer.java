/*
 * Stand-in for Unity's player (the host of the game, not served): UnitySendMessage is how Java
 * answers Unity. Here it logs each message and keeps it, in order, for a test or a run to read.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UnityPlayer {
    private static final LinkedBlockingQueue<String> sMessages = new LinkedBlockingQueue<>();

    /** Delivers message to the method of the named game object; kept as "gameObject.method: message". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        Log.i("Unity", line);
        sMessages.add(line);
    }

    /** The oldest message not read yet, waiting up to the given time; null when none came. */
    public static String nextMessage(long timeoutMillis) throws InterruptedException {
        return sMessages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Drops the messages not read yet. */
    public static void clearMessages() {
        sMessages.clear();
    }
}
