/*
 * Process-wide wrapper around one private SharedPreferences file named "PreferencesManagerUtils",
 * with typed get and put calls plus remove and clear. Every write uses commit(), so it is written
 * synchronously on the calling thread and its success result is discarded.
 */
package com.tortetix.firebasesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManagerUtils {
    public static final String OPENID = "openid";
    public static final String KEY_KILL_PROGRESS = "key_kill_progress";

    private static PreferencesManagerUtils sSelf;
    private Context mContext;
    private SharedPreferences mPreferences;
    private static String PREF_NAME = "PreferencesManagerUtils";

    private PreferencesManagerUtils(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is kept and used; later contexts are ignored. It is
     * synchronized so that concurrent first calls create a single instance.
     */
    synchronized public static PreferencesManagerUtils getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new PreferencesManagerUtils(context);
        }
        return sSelf;
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Getters return the given default when the key is absent. A key stored under a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public int getInt(String key, int dft) {
        return mPreferences.getInt(key, dft);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String dft) {
        return mPreferences.getString(key, dft);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean dft) {
        return mPreferences.getBoolean(key, dft);
    }


    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long dft) {
        return mPreferences.getLong(key, dft);
    }


    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).commit();
    }

    public float getFloat(String key, float dft) {
        return mPreferences.getFloat(key, dft);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    public void clearAll(){
        mPreferences.edit().clear().commit();
    }
}
