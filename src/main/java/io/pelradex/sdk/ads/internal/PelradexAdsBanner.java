/*
 * Keeps a single banner ad for the SDK and reports its lifecycle to the game. initialise builds
 * one shared listener, request destroys any previous BannerAd and loads a new one with that
 * listener, and show and hide act on whichever instance is current. The listener callbacks update
 * the shared fields and send AdEvents and game callbacks. When a request came through the AdMob
 * priority chain, a load failure falls through to the next AdMob banner and a display decrements
 * the selected config's impressions. Until initialise runs, request, show and hide only report the
 * banner as unavailable.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.core.banner.BannerAd;
import io.pelradex.sdk.ads.core.banner.BannerAdListener;
import io.pelradex.sdk.ads.core.banner.BannerAdPosition;
import io.pelradex.sdk.ads.core.banner.BannerAdSize;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.UUID;

public class PelradexAdsBanner {

    private PelradexAdsManager manager;
    /**
     * Set only by initialise. While false, request, show and hide each fire
     * AdNotAvailable("banner") and return without touching bannerAd.
     */
    private boolean isBannerModuleEnabled;
    /**
     * Copied from the latest request. The listener reads it at callback time to choose between
     * falling through to the next AdMob banner and telling the game nothing is available.
     */
    private boolean fromAdMob;
    private String placementId;
    private BannerAd bannerAd;
    private BannerAdListener bannerAdListener;
    private String bannerSize;
    private String bannerPosition;
    /**
     * A fresh UUID for each request, cleared again when that load fails.
     */
    private String bannerRequestId;
    private AdProvider currentProvider;
    /**
     * True only between a successful load and the next request or load failure. show checks it
     * before displaying.
     */
    public boolean isBannerEnabled;

    /**
     * The implementation is cast to PelradexAdsManager, so any other subtype throws
     * ClassCastException. The listener is built once and handed to every BannerAd that request
     * creates, so its callbacks read the fields as they stand when they fire.
     */
    public void initialise(final Context context, BaseAdManagerImplementation implementation) {

        this.manager = (PelradexAdsManager) implementation;
        this.isBannerModuleEnabled = true;

        bannerAdListener = new BannerAdListener() {

            @Override
            public void onAdLoaded() {
                // Ad loaded callback
                LoggingUtil.d("Banner Ad Module: Ad loaded callback");

                // Set banner to available
                bannerSize = null;
                // After this, a load failure on the AdMob path re-requests with null position and
                // size. request maps those to BOTTOM and SMART_BANNER.
                bannerPosition = null;
                isBannerEnabled = true;

                // Announce availability if the banner is not already showing
                if (bannerAd != null && !bannerAd.isShowing()) {
                    // Game callback
                    PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
                    // Ad event
                    AdEvents.bannerAvailable(context);
                    // Reset AdMob priority fill settings
                    AdMobManager.getInstance().resetPriorityAdConfigsFillSettings("banner");
                }
            }

            @Override
            public void onAdFailedToLoad(ErrorCodes errorCode) {
                // Ad failed to load callback
                LoggingUtil.d("Banner Ad Module: Ad failed to load callback: " + errorCode.getName());

                // Ad event
                AdEvents.bannerNotAvailable(context);

                // Reset banner to not available
                bannerRequestId = null;
                isBannerEnabled = false;

                hide(context);

                // On the AdMob path the game gets no AdNotAvailable here. The next banner in the
                // priority chain is requested instead.
                if (fromAdMob) {
                    if (AdMobManager.getInstance().getSelectedBannerPriorityConfig() != null) {
                        // Set selected AdMob priority config to not have fill
                        AdMobManager.getInstance().getSelectedBannerPriorityConfig().setHasFill(false);
                    }

                    // Request next banner in order
                    AdMobManager.getInstance().getAdMobBanner().request(context, bannerPosition, bannerSize);
                } else {
                    // Game callback
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                }
            }

            @Override
            public void onAdDisplayed() {
                // Ad displayed callback
                LoggingUtil.d("Banner Ad Module: Ad displayed callback");

                // Ad event
                AdEvents.bannerDidDisplay(context, placementId, true);
                // Game callback
                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("banner");

                // Decrement impressions count
                if (fromAdMob) {
                    if (AdMobManager.getInstance().getSelectedBannerPriorityConfig() != null) {
                        // Reads the count and writes it back one lower, for example 5 becomes 4.
                        // No lower bound is applied here.
                        AdMobManager.getInstance().getSelectedBannerPriorityConfig().setImpressions(AdMobManager.getInstance().getSelectedBannerPriorityConfig().getImpressions() - 1);
                    }
                }
            }

            @Override
            public void onAdHidden() {
                // Ad hidden callback
                LoggingUtil.d("Banner Ad Module: Ad hidden callback");

                // Ad event
                AdEvents.bannerDidHide(context);
            }

            // isBannerEnabled is left unchanged here, so a later show call tries to display the
            // same loaded ad again.
            @Override
            public void onAdFailedToDisplay(ErrorCodes errorCode) {
                // Ad failed to display callback
                LoggingUtil.d("Banner Ad Module: Ad failed to display callback: " + errorCode.getName());

                // Ad event
                AdEvents.bannerDidNotDisplay(context);

                // Game callback
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            }

            @Override
            public void onAdClicked() {
                // Ad clicked callback
                LoggingUtil.d("Banner Ad Module: Ad clicked callback");

                // Ad event
                AdEvents.bannerDidClick(context);
            }

            @Override
            public void onAdClosed() {
                // Ad closed callback
                LoggingUtil.d("Banner Ad Module: Ad closed callback");
            }
        };
    }

    /**
     * Replaces any existing banner with a new one for the given provider and starts loading it.
     * The outcome arrives through the shared listener callbacks.
     */
    public void request(Context context, AdProvider provider, String placementId, String position, String size, boolean autoRequest, boolean fromAdMob) {

        if (!isBannerModuleEnabled) {
            // Game callback
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        try {
            // Create request id
            this.bannerRequestId = UUID.randomUUID().toString();
            this.placementId = placementId;
            this.fromAdMob = fromAdMob;

            currentProvider = provider;

            // Set banner to not available
            isBannerEnabled = false;

            // Destroy banner if exists
            if (bannerAd != null) {
                // Only one BannerAd is kept at a time. The old one is destroyed before the field
                // is overwritten.
                bannerAd.destroy();
            }

            // Create new banner ad
            bannerAd = new BannerAd(provider, placementId, bannerAdListener);

            // Set position and size of banner
            this.bannerPosition = position;
            this.bannerSize = size;

            // Set banner size
            BannerAdSize adSize = BannerAdSize.SMART_BANNER;
            // The match is exact and case-sensitive. A null size or an unknown name such as
            // "banner" keeps SMART_BANNER.
            if (size != null) {
                switch (size) {
                    case "SMART_BANNER":
                        adSize = BannerAdSize.SMART_BANNER;
                        break;
                    case "BANNER":
                        adSize = BannerAdSize.BANNER;
                        break;
                    case "MEDIUM_RECTANGLE":
                        adSize = BannerAdSize.MEDIUM_RECTANGLE;
                        break;
                    case "LARGE_BANNER":
                        adSize = BannerAdSize.LARGE_BANNER;
                        break;
                    case "LEADERBOARD":
                        adSize = BannerAdSize.LEADERBOARD;
                        break;
                    case "FULL_BANNER":
                        adSize = BannerAdSize.FULL_BANNER;
                        break;
                }
            }
            bannerAd.setAdSize(adSize);

            // Set banner position
            BannerAdPosition adPosition = BannerAdPosition.BOTTOM;
            // Only "TOP" changes the default. Any other value, for example "CENTER" or null, gives
            // BOTTOM.
            if (position != null) {
                switch (position) {
                    case "TOP":
                        adPosition = BannerAdPosition.TOP;
                        break;
                    case "BOTTOM":
                        adPosition = BannerAdPosition.BOTTOM;
                        break;
                }
            }
            bannerAd.setAdPosition(adPosition);

            // Ad event
            AdEvents.bannerRequested(context, placementId, autoRequest);

            // Load ad
            bannerAd.load();
        } catch (Exception e) {
            // Any exception during setup is reported to the game as unavailable. Fields set before
            // the failure keep their new values, such as the request id and isBannerEnabled =
            // false.
            e.printStackTrace();
            // Game callback
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }

    public void show(Context context) {
        if (!isBannerModuleEnabled) {
            // Game callback
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        if (bannerAd != null) {
            // A banner that has not finished loading, or whose load failed, is reported as not
            // displayed. No new request is made.
            if (isBannerEnabled) {
                // Show banner
                bannerAd.show();
            } else {
                // Ad event
                AdEvents.bannerDidNotDisplay(context);

                // Game callback
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            }
        } else {
            // Game callback
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }

    /**
     * Also called from onAdFailedToLoad, which runs only after initialise has set the module flag.
     */
    public void hide(Context context) {

        if (!isBannerModuleEnabled) {
            // Game callback
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        if (bannerAd != null) {
            bannerAd.hide();
        } else {
            // Game callback
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }

    /**
     * Returns the id of the latest request, or null if none was made or its load failed.
     */
    public String getBannerRequestId() {
        return bannerRequestId;
    }

    public AdProvider getCurrentProvider() {
        return currentProvider;
    }

    public BannerAd getBannerAd() {
        return bannerAd;
    }
}
