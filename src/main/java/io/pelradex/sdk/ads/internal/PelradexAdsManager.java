/*
 * Forwards the game's Pelradex ad calls, unchanged, to one banner, one interstitial and one
 * rewarded video module, all held by a single process-wide manager. initialise hands each module
 * the context and this manager. Every other method is a single delegation, so the module decides
 * availability, layout and which callbacks the game hears.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.providers.AdProvider;

/**
 * Joins the Pelradex ads banner, interstitial and rewarded video. The modules exist from the
 * start, and answer AdNotAvailable until initialise has run.
 */
public class PelradexAdsManager implements BaseAdManagerImplementation {

    /**
     * Created once and never cleared in the shown code, so the three modules below live for the
     * rest of the process.
     */
    private static PelradexAdsManager mInstance;

    private final PelradexAdsBanner pelradexAdsBanner = new PelradexAdsBanner();
    private final PelradexAdsInterstitial pelradexAdsInterstitial = new PelradexAdsInterstitial();
    private final PelradexAdsRewardVideo pelradexAdsRewardVideo = new PelradexAdsRewardVideo();

    /**
     * Synchronized so that two threads calling at once cannot each build a manager and split the
     * modules between them.
     */
    public static synchronized PelradexAdsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PelradexAdsManager();
        }
        return mInstance;
    }

    /**
     * Each module gets the same context and this manager. For the rewarded video, a second call
     * builds a fresh listener bound to the new context.
     */
    public void initialise(Context context) {
        pelradexAdsBanner.initialise(context, this);
        pelradexAdsInterstitial.initialise(context, this);
        pelradexAdsRewardVideo.initialise(context, this);
    }

    /** position is "TOP" or "BOTTOM", size a name such as "BANNER" or "LEADERBOARD". */
    public void requestPelradexAdsBanner(Context context, AdProvider provider, String placementId, String position, String size, boolean autoRequest, boolean fromAdMob) {
        pelradexAdsBanner.request(context, provider, placementId, position, size, autoRequest, fromAdMob);
    }

    public void showPelradexAdsBanner(Context context) {
        pelradexAdsBanner.show(context);
    }

    public void hidePelradexAdsBanner(Context context) {
        pelradexAdsBanner.hide(context);
    }

    /**
     * Interstitials take two placements, one for video and one for static ads, and both are passed
     * through as given.
     */
    public void requestPelradexAdsInterstitial(Context context, AdProvider provider, String videoPlacementId, String staticPlacementId, boolean autoRequest, boolean fromAdMob) {
        pelradexAdsInterstitial.request(context, provider, videoPlacementId, staticPlacementId, autoRequest, fromAdMob);
    }

    public void showPelradexAdsInterstitial(Context context) {
        pelradexAdsInterstitial.show(context);
    }

    public void requestPelradexAdsRewardVideo(Context context, AdProvider provider, String placementId, boolean autoRequest, boolean fromAdMob) {
        pelradexAdsRewardVideo.request(context, provider, placementId, autoRequest, fromAdMob);
    }

    /** Shows the Pelradex ads rewarded video that an AdMob priority config requested. */
    public void showPelradexAdsRewardVideo(Context context) {
        pelradexAdsRewardVideo.show(context);
    }

    /**
     * Only the banner and interstitial modules have getters. The rewarded video module is reached
     * only through the request and show methods above.
     */
    public PelradexAdsBanner getPelradexAdsBanner() {
        return pelradexAdsBanner;
    }

    public PelradexAdsInterstitial getPelradexAdsInterstitial() {
        return pelradexAdsInterstitial;
    }
}
