/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdLoading;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * A rewarded video for one ad unit: loads, then shows once in AdActivity, which reports it opened,
 * the reward (one "coins"), and closed when it finishes.
 */
public class RewardedAd {

    private final String adUnitId;
    private ServerSideVerificationOptions serverSideVerificationOptions;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        // Only kept here; the SDK passes them on for server-side verification.
        serverSideVerificationOptions = options;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return serverSideVerificationOptions;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /**
     * The request is ignored, unlike the SDK, which sends it.
     */
    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        load(callback);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest, RewardedAdLoadCallback callback) {
        load(callback);
    }

    private void load(final RewardedAdLoadCallback callback) {
        AdLoading.load(adUnitId, () -> {
            loaded = true;
            // The adapter name is fixed here; the SDK reports the adapter that served.
            responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
            callback.onRewardedAdLoaded();
        }, code -> callback.onRewardedAdFailedToLoad(new LoadAdError(code, "Invalid ad unit id")));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new com.google.android.gms.ads.AdError(4, "The ad is not loaded"));
            return;
        }
        loaded = false;
        AdActivity.show(activity, new AdActivity.Shown() {
            public void opened() {
                callback.onRewardedAdOpened();
                if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdLoading.paidValue());
                // The reward is fixed at one "coins"; the SDK takes it from the ad unit's
                // settings.
                callback.onUserEarnedReward(new RewardItem("coins", 1));
            }

            public void closed() {
                callback.onRewardedAdClosed();
            }
        });
    }
}
