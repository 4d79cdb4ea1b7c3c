/*
 * One eagerly made instance holds the isFullScreenAdShowing flag, which ad modules set on display
 * and clear on close or on a failed display; checkAdIsShowing reports the flag and logs each
 * refusal.
 */
package io.pelradex.sdk.ads;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Keeps one full-screen ad on screen at a time, whichever network shows it.
 */
public class AdManager {

    private static final AdManager mInstance = new AdManager();

    public boolean isFullScreenAdShowing;

    public static AdManager getInstance() {
        return mInstance;
    }

    public boolean checkAdIsShowing(String adType) {
        if (isFullScreenAdShowing) {
            LoggingUtil.d("A full-screen ad is showing: " + adType + " refused");
        }
        return isFullScreenAdShowing;
    }
}
