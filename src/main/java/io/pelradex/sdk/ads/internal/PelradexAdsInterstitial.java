/*
 * Each InterstitialAd callback feeds three things at once: the game's AdCallbacks, an AdEvents
 * event and the shared AdManager full-screen flag. isInterstitialEnabled is the readiness flag
 * that show checks. A load sets it, and a new request, a failed load and a close clear it. The
 * fromAdMob value of the latest request decides two things: whether a failed load retries through
 * AdMobManager with the selected entry marked unfilled, and whether a close requests the next ad.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAdListener;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Holds one interstitial slot, like PelradexAdsBanner: each request destroys the previous
 * InterstitialAd and builds a new one, and the listener from initialise reports to the game and to
 * AdEvents. Until initialise has run, request and show only answer AdNotAvailable.
 */
public class PelradexAdsInterstitial {

    /**
     * Set only by initialise and never cleared, so once initialised the module stays enabled.
     */
    private boolean isInterstitialModuleEnabled;
    /**
     * Remembered from the latest request, since the callbacks arrive later and branch on the path
     * that started the load.
     */
    private boolean fromAdMob;
    /**
     * Built in request as videoPlacementId + "-" + staticPlacementId; "v1" and "s1" give "v1-s1",
     * and a null part appears as "null".
     */
    private String placementId;
    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialAdListener;
    public boolean isInterstitialEnabled;

    public void initialise(final Context context, BaseAdManagerImplementation implementation) {

        this.isInterstitialModuleEnabled = true;

        // This one listener is reused by every InterstitialAd that request builds, so its
        // callbacks read the fields of the latest request.
        interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onAdLoaded() {
                LoggingUtil.d("Interstitial Ad Module: Ad loaded callback");

                isInterstitialEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                AdEvents.interstitialAvailable(context, 0);
                // A successful load restores fill on all interstitial priority entries, so entries
                // marked unfilled by earlier failures become eligible again.
                AdMobManager.getInstance().resetPriorityAdConfigsFillSettings("interstitial");
            }

            // On the AdMob path the selected priority config is marked as having no fill and the
            // next AdMob interstitial is requested; the game is not told here.
            @Override
            public void onAdFailedToLoad(ErrorCodes errorCode) {
                LoggingUtil.d("Interstitial Ad Module: Ad failed to load callback: " + errorCode.getName());

                AdEvents.interstitialNotAvailable(context, 0);
                isInterstitialEnabled = false;

                // Retrying with the selected entry marked unfilled makes getPriorityAdConfig move
                // on to the next entry, or to the default ad unit once none is left.
                if (fromAdMob) {
                    // A null selection means the default ad unit was tried, so there is no entry
                    // to mark.
                    if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                        AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
                    }
                    AdMobManager.getInstance().requestAdMobInterstitial(context);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                }
            }

            @Override
            public void onAdDisplayed() {
                LoggingUtil.d("Interstitial Ad Module: Ad displayed callback");

                // Set before the game hears AdStart, so checkAdIsShowing already refuses other
                // full-screen ads while the game reacts.
                AdManager.getInstance().isFullScreenAdShowing = true;
                // Every event from this module reports conditionId 0, and display always reports
                // isPriority as true.
                AdEvents.interstitialDidDisplay(context, 0, placementId, true);
                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");

                if (fromAdMob && AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                    // Example: a selected entry at 2 impressions drops to 1, and after a second
                    // display to 0, after which getPriorityAdConfig stops picking it.
                    AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setImpressions(AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().getImpressions() - 1);
                }
            }

            @Override
            public void onAdFailedToDisplay(ErrorCodes errorCode) {
                LoggingUtil.d("Interstitial Ad Module: Ad failed to display callback: " + errorCode.getName());

                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialDidNotDisplay(context, 0);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            }

            @Override
            public void onAdClicked() {
                AdEvents.interstitialDidClick(context, 0);
            }

            // As with AdMob, the next interstitial is requested after a close.
            @Override
            public void onAdClosed() {
                LoggingUtil.d("Interstitial Ad Module: Ad closed callback");

                AdManager.getInstance().isFullScreenAdShowing = false;
                isInterstitialEnabled = false;
                AdEvents.interstitialDidClose(context, 0);
                // The network name is a fixed string, whatever provider request was given; since
                // adType is "interstitial", AdCallbacks passes a null reward.
                PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("ImproveDigital", "interstitial", "close");

                if (fromAdMob) {
                    // On the other path the old ad stays held but isInterstitialEnabled is now
                    // false, so show answers AdNotAvailable until a new request loads.
                    AdMobManager.getInstance().requestAdMobInterstitial(context);
                }
            }
        };
    }

    public void request(Context context, AdProvider provider, String videoPlacementId, String staticPlacementId, boolean autoRequest, boolean fromAdMob) {

        // Before initialise, the game only hears AdNotAvailable, and no event is sent.
        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        try {
            this.placementId = videoPlacementId + "-" + staticPlacementId;
            this.fromAdMob = fromAdMob;
            // Cleared before the new load, so show cannot display the ad being replaced.
            isInterstitialEnabled = false;

            if (interstitialAd != null) {
                // The previous ad is destroyed before its replacement is built, so only one
                // InterstitialAd is held at a time.
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(context, provider, videoPlacementId, staticPlacementId, interstitialAdListener);

            // autoRequest is reported in the event's isPriority slot.
            AdEvents.interstitialRequested(context, 0, placementId, autoRequest);
            interstitialAd.load();
        } catch (Exception e) {
            // This catch covers construction and load; the game hears AdNotAvailable, but no
            // not-available event is sent to AdEvents from this path.
            e.printStackTrace();
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
        }
    }

    public void show(Context context) {
        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        // Needs both a built ad and a finished load; show only starts the display, and AdStart
        // comes later from onAdDisplayed.
        if (interstitialAd != null && isInterstitialEnabled) {
            interstitialAd.show();
        } else {
            AdEvents.interstitialDidNotDisplay(context, 0);
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
        }
    }

    /**
     * null before the first request; each later request swaps in a new object.
     */
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
