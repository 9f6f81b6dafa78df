package com.tortetix.firebasesdk.utils;

import android.os.Environment;

/**
 * step up a layer of storage function to wrapper the call of the method
 */
public class StorageUtil {

    /**
     * check the storage whether in mounted status
     */
    public static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED, so read-only mounts give false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
