/*
 * Wraps one RewardVideoAd at a time and turns its listener callbacks into the game's ad callbacks,
 * tracking events and bookkeeping on the AdMob priority configs. initialise must run first: it
 * sets the enabled flag and builds the single listener that every later RewardVideoAd receives.
 * request replaces the current ad and starts a load, and the listener then sets isVideoEnabled,
 * which show checks. The fromAdMob flag of the last request decides whether a failed load falls
 * back to AdMob or is reported to the game.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.admob.AdMobRewardedVideo;
import io.pelradex.sdk.ads.core.rewardvideo.RewardVideoAd;
import io.pelradex.sdk.ads.core.rewardvideo.RewardVideoAdListener;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one rewarded video slot, like PelradexAdsBanner. The reward is kept where the AdMob
 * rewarded video keeps its own, so that it reaches the game with AdFinished in the same way.
 * Until initialise has run, request and show only answer AdNotAvailable.
 */
public class PelradexAdsRewardVideo {

    /**
     * Set to true only by initialise. request and show both check it first.
     */
    private boolean isRewardVideoModuleEnabled;
    /**
     * Taken from the latest request. The shared listener reads it when a load fails or an ad
     * displays, so it always reflects whichever request was made last.
     */
    private boolean fromAdMob;
    private String placementId;
    private RewardVideoAd rewardVideoAd;
    /**
     * Built once in initialise and reused for every RewardVideoAd. That is why its callbacks read
     * placementId and fromAdMob from the fields instead of capturing them.
     */
    private RewardVideoAdListener rewardVideoAdListener;
    /**
     * True from a successful load until the ad closes, fails to load or a new request starts. show
     * needs it true. It is public, so other classes can read or set it.
     */
    public boolean isVideoEnabled;

    public void initialise(final Context context, BaseAdManagerImplementation implementation) {

        this.isRewardVideoModuleEnabled = true;

        rewardVideoAdListener = new RewardVideoAdListener() {

            @Override
            public void onAdLoaded() {
                LoggingUtil.d("Reward Video Ad Module: Ad loaded callback");

                // Marks the video showable and tells the game and the tracker. It then clears the
                // no-fill marks of the rewardVideo priority configs, so configs skipped after an
                // earlier failure are eligible again.
                isVideoEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                AdEvents.rewardVideoAvailable(context);
                AdMobManager.getInstance().resetPriorityAdConfigsFillSettings("rewardVideo");
            }

            // On the AdMob path the selected priority config is marked as having no fill and the
            // next AdMob rewarded video is requested; the game is not told here.
            @Override
            public void onAdFailedToLoad(ErrorCodes errorCode) {
                LoggingUtil.d("Reward Video Ad Module: Ad failed to load callback: " + errorCode.getName());

                AdEvents.rewardVideoNotAvailable(context);
                // Cleared so that a show before the next successful load answers AdNotAvailable
                // instead of showing a failed ad.
                isVideoEnabled = false;

                if (fromAdMob) {
                    // Guarded because no priority config may be selected, for example when only
                    // the default ad unit applies.
                    if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                        AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                    }
                    AdMobManager.getInstance().requestAdMobRewardVideo(context);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }

            @Override
            public void onAdDisplayed() {
                LoggingUtil.d("Reward Video Ad Module: Ad displayed callback");

                // Stays true until the ad closes or fails to display; both of those callbacks
                // reset it.
                AdManager.getInstance().isFullScreenAdShowing = true;
                AdEvents.rewardVideoDidDisplay(context, placementId, true);
                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("rewardVideo");

                // Each display on the AdMob path uses up one impression of the selected config, so
                // a config with 2 left has 1 afterwards. A config at 0 is passed over when the
                // next config is chosen.
                if (fromAdMob && AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                    AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setImpressions(AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().getImpressions() - 1);
                }
            }

            @Override
            public void onAdRewarded(String currency, int amount) {
                // The currency fills both currencyName and currencyId, and the amount is stored as
                // text. For example, ("coins", 5) gives currencyName "coins", currencyId "coins"
                // and reward "5". A JSONException only stops the remaining puts; the partial
                // object is still stored.
                JSONObject videoReward = new JSONObject();
                try {
                    videoReward.put("currencyName", currency);
                    videoReward.put("currencyId", currency);
                    videoReward.put("reward", String.valueOf(amount));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdMobManager.getInstance().getAdMobRewardedVideo().setVideoReward(videoReward);
            }

            @Override
            public void onAdFailedToDisplay(ErrorCodes errorCode) {
                LoggingUtil.d("Reward Video Ad Module: Ad failed to display callback: " + errorCode.getName());

                // Unlike a load failure, a display failure tells the game AdNotAvailable even on
                // the AdMob path, and clears the full-screen flag set for the display.
                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.rewardVideoDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            }

            @Override
            public void onAdClicked() {
                LoggingUtil.d("Reward Video Ad Module: Ad clicked callback");
            }

            // A close without a reward is a dismiss, as with AdMob.
            @Override
            public void onAdClosed() {
                LoggingUtil.d("Reward Video Ad Module: Ad closed callback");

                AdManager.getInstance().isFullScreenAdShowing = false;
                // A shown video cannot be shown twice; the game must request a new one first.
                isVideoEnabled = false;
                AdMobRewardedVideo adMobRewardedVideo = AdMobManager.getInstance().getAdMobRewardedVideo();
                if (adMobRewardedVideo.getVideoReward() == null) {
                    AdEvents.rewardVideoDidDismiss(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("ImproveDigital", "rewardVideo", "dismiss");
                } else {
                    AdEvents.rewardVideoDidClose(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("ImproveDigital", "rewardVideo", "close");
                }
            }
        };
    }

    /**
     * A synchronous exception while building or loading the ad is reported as AdNotAvailable
     * instead of reaching the caller. Asynchronous load failures come back through
     * onAdFailedToLoad.
     */
    public void request(Context context, AdProvider provider, String placementId, boolean autoRequest, boolean fromAdMob) {

        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        try {
            // Stored before the load starts because the shared listener reads both fields during
            // the callbacks this load triggers.
            this.placementId = placementId;
            this.fromAdMob = fromAdMob;
            // Cleared first so that show cannot display the old ad while the new one loads.
            isVideoEnabled = false;

            // The previous ad is destroyed before it is replaced, so at most one RewardVideoAd is
            // held.
            if (rewardVideoAd != null) {
                rewardVideoAd.destroy();
            }
            rewardVideoAd = new RewardVideoAd(context, provider, placementId, rewardVideoAdListener);

            // Sent before load, so the requested event comes ahead of any available or
            // not-available event the load causes.
            AdEvents.rewardedVideoRequested(context, placementId, autoRequest);
            rewardVideoAd.load();
        } catch (Exception e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
        }
    }

    public void show(Context context) {
        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // Both conditions are needed: rewardVideoAd exists after any request, but it is showable
        // only after onAdLoaded. The failure branch also tracks rewardVideoDidNotDisplay.
        if (rewardVideoAd != null && isVideoEnabled) {
            rewardVideoAd.show();
        } else {
            AdEvents.rewardVideoDidNotDisplay(context);
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
        }
    }
}
