/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

/**
 * How the stand-in fills a request: on the main thread, after the call returns, an ad unit id
 * that is not empty loads and an empty or missing one fails as an invalid request.
 */
public class AdLoading {

    public static void load(final String adUnitId, final Runnable loaded, final IntConsumer failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                failed.accept(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded.run();
            }
        });
    }

    /** What one shown ad earns in the stand-in. */
    public static AdValue paidValue() {
        // Every call gives the same estimated 1000 micros of USD, whereas Google's SDK reports
        // each ad's own earnings.
        return new AdValue(AdValue.PRECISION_ESTIMATED, "USD", 1000);
    }
}
