/*
 * Runs as a separate screen that shows the ad named in its Intent's extras, using the ad objects
 * already loaded in the AdMobManager singleton. Each callback of the ad is wrapped so that the
 * module's own listener still hears it. The closing callback also finishes this screen. The static
 * field points at the live screen from onCreate to onDestroy, and onDestroy clears the SDK's
 * isShowingChildActivity flag.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import io.pelradex.sdk.PelradexSDK;

/**
 * Shows the loaded interstitial ("adType" "interstitial", "adProvider" "AdMob" or "AdManager") or
 * rewarded video ("adType" "rewardVideo"), passes the ad's callbacks on to its module, and
 * finishes when the ad has closed.
 */
public class AdMobAdActivity extends Activity {

    /**
     * Set in onCreate and set back to null in onDestroy.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        AdMobManager adMobManager = AdMobManager.getInstance();
        // Any adType other than "rewardVideo", including a missing extra, takes the interstitial
        // path.
        if ("rewardVideo".equals(getIntent().getStringExtra("adType"))) {
            // The module's listener is fetched before show, so the wrapper below forwards each
            // callback to it.
            final RewardedAdCallback listener = adMobManager.getAdMobRewardedVideo().getRewardedVideoAdListener();
            adMobManager.getAdMobRewardedVideo().getRewardedVideoAd().show(this, new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    listener.onRewardedAdOpened();
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    listener.onUserEarnedReward(rewardItem);
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    listener.onRewardedAdFailedToShow(adError);
                }

                @Override
                public void onRewardedAdClosed() {
                    listener.onRewardedAdClosed();
                    // The module hears the close before the screen finishes, so its own work runs
                    // first.
                    finish();
                }
            });
        } else {
            AdMobInterstitial interstitial = adMobManager.getAdMobInterstitial();
            // For both providers, the module's listener is taken from getInterstitialAd.
            final AdListener listener = interstitial.getInterstitialAd().getAdListener();
            // Only opened, clicked and closed are forwarded; other AdListener callbacks keep
            // AdListener's empty defaults.
            AdListener finishingListener = new AdListener() {
                @Override
                public void onAdOpened() {
                    listener.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    listener.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    listener.onAdClosed();
                    finish();
                }
            };
            // "AdManager" selects the publisher interstitial; any other or missing adProvider uses
            // the plain interstitial.
            if ("AdManager".equals(getIntent().getStringExtra("adProvider"))) {
                interstitial.getPublisherInterstitialAd().setAdListener(finishingListener);
                interstitial.getPublisherInterstitialAd().show();
            } else {
                interstitial.getInterstitialAd().setAdListener(finishingListener);
                interstitial.getInterstitialAd().show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        // Cleared however the screen ended, whether or not its ad ever closed.
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
    }
}
