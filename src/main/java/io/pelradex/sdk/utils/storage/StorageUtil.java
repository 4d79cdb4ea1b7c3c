/*
 * A thin wrapper over one private preferences file. Writes use apply, which updates memory at once
 * and writes to disk in the background, so a getString right after putString already sees the new
 * value.
 */
package io.pelradex.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, kept in the app's SharedPreferences under "io.pelradex.sdk".
 */
public class StorageUtil {

    private final SharedPreferences prefs;

    public StorageUtil(Context context) {
        prefs = context.getSharedPreferences("io.pelradex.sdk", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * This class offers no putBoolean, so the value read here must have been written by some other
     * means.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
