/*
 * Single instance over the private preference file named Constant.SP_NAME, fetched from the
 * application on every call. A missing string reads as "" and a missing boolean as false, so a
 * missing key cannot be told apart from a stored "" or false.
 */
package com.renrenia.dayshow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.main.DSApplication;

public class SharedPreferencesUtils {

    private static SharedPreferencesUtils instance;

    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return DSApplication.getInstance().getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getString already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }
}
