/*
 * Callbacks for a full-screen ad, from loading through display to closing, with ErrorCodes on both
 * failures.
 */
package io.pelradex.sdk.ads.core.interstitial;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

/**
 * Hears one Pelradex ads full-screen ad.
 */
public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(ErrorCodes errorCode);

    void onAdDisplayed();

    void onAdFailedToDisplay(ErrorCodes errorCode);

    void onAdClicked();

    void onAdClosed();
}
