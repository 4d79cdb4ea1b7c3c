/*
 * Wraps one OnAdsListener that is fixed at construction, so ad modules can call every callback
 * without checking whether the game registered anything. PelradexSDK builds a new wrapper on each
 * setAdCallbacks.
 */
package io.pelradex.sdk.ads;

import io.pelradex.sdk.ads.admob.AdMobRewardedVideo;
import io.pelradex.sdk.ads.admob.AdMobManager;

import org.json.JSONObject;

/**
 * Hands the ad modules' callbacks to the game's listener, when it has set one.
 */
public class AdCallbacks {

    private final OnAdsListener listener;

    public AdCallbacks(OnAdsListener listener) {
        this.listener = listener;
    }

    public void AdAvailable(String adType) {
        if (listener != null) listener.AdAvailable(adType);
    }

    public void AdNotAvailable(String adType) {
        if (listener != null) listener.AdNotAvailable(adType);
    }

    public void AdStart(String adType) {
        if (listener != null) listener.AdStart(adType);
    }

    /**
     * A rewarded video's reward goes to the game with its end, and is then cleared so that it
     * counts once.
     */
    public void AdFinished(String network, String adType, String reason) {
        // For every ad type but rewardVideo the reward stays null.
        JSONObject reward = null;
        if (adType.equals("rewardVideo")) {
            AdMobRewardedVideo rewardedVideo = AdMobManager.getInstance().getAdMobRewardedVideo();
            reward = rewardedVideo.getVideoReward();
            // Cleared even when no listener is set, so the reward is used up by this call whether
            // or not anyone hears it.
            rewardedVideo.setVideoReward(null);
        }
        if (listener != null) listener.AdFinished(network, adType, reason, reward);
    }
}
