/*
 * Writes every line under the tag "PelradexSDK" through android.util.Log, so one logcat filter
 * catches all SDK output.
 */
package io.pelradex.sdk.utils.logging;

import android.util.Log;

/**
 * The SDK's log. Debug and info lines are written only with full logging on; warnings and errors
 * always are.
 */
public class LoggingUtil {

    private static final String TAG = "PelradexSDK";

    /**
     * Public and mutable, so debug and info output can be turned on or off at run time.
     */
    public static boolean fullLogging = false;

    public static void d(String message) {
        if (fullLogging) Log.d(TAG, message);
    }

    public static void i(String message) {
        if (fullLogging) Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
