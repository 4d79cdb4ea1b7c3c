/*
 * Implemented per banner to hear its loading, display, hiding, clicks and closing, with ErrorCodes
 * on both failures.
 */
package io.pelradex.sdk.ads.core.banner;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

/**
 * Hears one Pelradex ads banner.
 */
public interface BannerAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(ErrorCodes errorCode);

    void onAdDisplayed();

    void onAdHidden();

    void onAdFailedToDisplay(ErrorCodes errorCode);

    void onAdClicked();

    void onAdClosed();
}
