/*
 * Static helpers that read app and device facts through the Android framework: the app icon id, a
 * package's activity names, file presence on external storage, the current process name, and
 * channel and integer values from the app's manifest meta-data. Failures are handled per method.
 * Some return a default, getChannel throws when its key is absent, and getActivities rethrows the
 * original exception unchecked.
 */
package com.tortetix.firebasesdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {

    static PackageManager pm = null;

    /**
     * Computed once, when the class loads, from the external storage path at that time.
     */
    public static final String CACHEDIR = Environment.getExternalStorageDirectory().getPath() + "/.goproduct/";

    public static int getApplicationIcon(Context context) {
        // -1 marks a null context or a failed lookup.
        int icon = -1;
        if (context != null) {
            try {
                icon = context.getApplicationInfo().icon;
            } catch (Throwable e) {
            }
        }
        return icon;
    }

    public static ArrayList<String> getActivities(Context context, String packageName) {
        ArrayList<String> array = new ArrayList<String>();
        PackageInfo packageInfo;
        try {
            // A missing package raises NameNotFoundException, which sneakyThrow rethrows as is,
            // even though this method declares no checked exceptions.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            // A package with no declared activities gives null here, which becomes an empty list.
            if (activities == null) {
                activities = new ActivityInfo[0];
            }

            for (ActivityInfo info : activities) {
                array.add(info.name);
                LogUtil.i(info.name + "------------------");
            }

            return array;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean isFileExists(String path) {
        boolean isFile = false;
        // Returns false without touching the file system when external storage isn't mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(path);
            isFile = f.exists();
        }
        return isFile;
    }

    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Matches this process's pid and returns null when no entry matches.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private static final String FIRESDK_CHANNEL = "gomo_firebase_channel";

    public static String getChannel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Object channel = "";
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    // Numeric meta-data comes back as an Integer, so the channel + "" below turns
                    // a value of 200 into "200".
                    channel = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(FIRESDK_CHANNEL);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Only a missing key or meta-data reaches here. A package lookup failure leaves "" and
        // returns "".
        if (null == channel) {
            throw new IllegalArgumentException("application gomo_firebase_channel can not be empty ");
        }
        return channel + "";
    }

    public static int getResourceId(Context context, String key) {
        int resId = 0;
        try {
            // Bundle.getInt gives 0 for an absent key. A missing meta-data Bundle throws here and
            // is caught, which also gives 0.
            resId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so javac needs no throws clause. The
        // cast is erased at runtime, so the original checked exception propagates.
        throw (T) thrown;
    }

}
