/*
 * Writes tagged Android log lines only after enable(true), prefixing each message with the thread
 * name and the caller's file, method and line. Every log method fills shared static caller fields
 * from a fresh stack trace and then formats them. The methods are synchronized so that one call's
 * caller data can't end up in another call's line.
 */
package com.tortetix.firebasesdk.utils;

import android.util.Log;

/**
 * The log util to help debug
 * <p>
 * according to the {@link #enable(boolean)}, when set to true, device could print the logs.
 */
public class LogUtil {
    static String sTAG = "FirebaseSdk";
    static boolean mEnable = false;
    static String sClassName;
    static String sMethodName;
    static int sLineNumber;

    public LogUtil() {
    }

    public static void enable(boolean enabled) {
        mEnable = enabled;
    }

    /**
     * Produces text such as "main[Foo.java:onCreate:42]message", with no space before the message.
     */
    private static String createLog(String message) {
        StringBuilder logs = new StringBuilder();
        logs.append(Thread.currentThread().getName())
                .append("[")
                .append(sClassName)
                .append(":")
                .append(sMethodName)
                .append(":")
                .append(sLineNumber)
                .append("]")
                .append(message);
        return logs.toString();
    }

    /**
     * Index 0 is the LogUtil method that created the Throwable, so index 1 is its caller. Routing
     * calls through an extra helper layer would report that helper instead. The file name, not the
     * class name, is stored.
     */
    private static void getMethodNames(StackTraceElement[] sElements) {
        sClassName = sElements[1].getFileName();
        sMethodName = sElements[1].getMethodName();
        sLineNumber = sElements[1].getLineNumber();
    }

    public static synchronized void e(String message) {
        if (!mEnable) {
            return;
        }

        getMethodNames(new Throwable().getStackTrace());
        Log.e(sTAG, createLog(message));
    }

    public static synchronized void e(String tag, String message) {
        if (!mEnable) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        Log.e(tag, createLog(message));
    }

    public static synchronized void d(String message) {
        if (!mEnable) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        Log.d(sTAG, createLog(message));
    }

    public static synchronized void d(String tag, String message) {
        if (!mEnable) {
            return;
        }

        getMethodNames(new Throwable().getStackTrace());
        Log.d(tag, createLog(message));
    }

    public static synchronized void i(String message) {
        if (!mEnable) {
            return;
        }

        getMethodNames(new Throwable().getStackTrace());
        Log.i(sTAG, createLog(message));
    }

    public static synchronized void i(String tag, String message) {
        if (!mEnable) {
            return;
        }

        getMethodNames(new Throwable().getStackTrace());
        Log.i(tag, createLog(message));
    }
}
