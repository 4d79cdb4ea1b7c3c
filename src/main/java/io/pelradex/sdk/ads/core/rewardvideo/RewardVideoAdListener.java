/*
 * Adds onAdRewarded, with a currency and an integer amount, to the inherited full-screen
 * callbacks.
 */
package io.pelradex.sdk.ads.core.rewardvideo;

import io.pelradex.sdk.ads.core.interstitial.InterstitialAdListener;

/**
 * Hears one Pelradex ads rewarded video: a full-screen ad that also pays its reward.
 */
public interface RewardVideoAdListener extends InterstitialAdListener {
    void onAdRewarded(String currency, int amount);
}
