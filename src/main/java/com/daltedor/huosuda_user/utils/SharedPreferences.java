/*
 * A single shared instance wraps one private preferences file. Each getter and setter looks the
 * file up again through the App object, so App.getInstance() must be set before the first call.
 * Writes use apply(), which updates memory at once and saves to disk in the background, so a read
 * right after a write sees the new value.
 */
package com.daltedor.huosuda_user.utils;

import android.content.Context;

import com.daltedor.huosuda_user.misc.App;

/**
 * The app's key-value store, kept in android's SharedPreferences file "huosuda_user".
 * Missing keys read as "", 0 or false.
 */
public class SharedPreferences {

    private static final String NAME = "huosuda_user";
    private static final SharedPreferences instance = new SharedPreferences();

    public static SharedPreferences getInstance() {
        return instance;
    }

    /**
     * The file is fetched on each call instead of being cached; Android hands back the same object
     * for the same name, so repeated lookups are cheap.
     */
    private android.content.SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}
