/*
 * Reads the debuggable bit from the app's manifest flags, so a build without that flag gives
 * false.
 */
package io.pelradex.sdk.utils.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DeviceUtil {

    /**
     * Debug mode is on for a debuggable build of the game.
     */
    public static boolean getDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
