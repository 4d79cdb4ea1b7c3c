/*
 * Implemented by the game and wrapped by AdCallbacks, which calls these methods only when a
 * listener is set and passes rewards once.
 */
package io.pelradex.sdk.ads;

import org.json.JSONObject;

/**
 * The game's listener for ads. adType is "banner", "interstitial" or "rewardVideo"; a rewarded
 * video closed after its reward finishes with the reward (currencyName, currencyId, reward), any
 * other ad with null.
 */
public interface OnAdsListener {
    void AdAvailable(String adType);

    void AdNotAvailable(String adType);

    void AdStart(String adType);

    void AdFinished(String network, String adType, String reason, JSONObject reward);
}
