/*
 * Wraps one private SharedPreferences file with typed get and put methods; each put opens an
 * editor, writes one key and saves it with apply.
 */
package com.zz2020.ztbclient.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (one SharedPreferences file). getValue/putValue read and write the
 * same string entries as getString/putString.
 */
public class ContextHelper {

    private static final String PREFS_NAME = "zz_prefs";

    private final SharedPreferences prefs;

    public ContextHelper(Context context) {
        // Taking the application context keeps this helper from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        // Reading a key stored under a different type throws ClassCastException instead of
        // returning the default.
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }
}
