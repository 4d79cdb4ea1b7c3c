/*
 * A lazily made singleton that owns one banner, one interstitial and one rewarded video module,
 * and hands itself to each of them at initialise. start must run first: it stores the priority
 * list, initialises PelradexAdsManager, then initialises every module before starting any. The
 * modules ask getPriorityAdConfig which entry to try and record their choice in the selected
 * fields. They also spend impressions, change fill on the entries, and build their ad requests
 * from the targeting map. The handler runs on its own HandlerThread for the modules' use.
 */
package io.pelradex.sdk.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.models.ads.PriorityAdConfig;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts and joins the AdMob banner, interstitial and rewarded video. It holds the game's priority
 * list, the config chosen from it per ad type, and the background handler that the choice runs on.
 */
public class AdMobManager implements BaseAdManagerImplementation {

    /**
     * Guarded by the synchronized getInstance, so only one instance is ever made.
     */
    private static AdMobManager mInstance;

    private final AdMobBanner adMobBanner = new AdMobBanner();
    private final AdMobInterstitial adMobInterstitial = new AdMobInterstitial();
    private final AdMobRewardedVideo adMobRewardedVideo = new AdMobRewardedVideo();
    /**
     * Its looper belongs to the HandlerThread started in the constructor, so posted work runs off
     * the caller's thread.
     */
    private final Handler handler;

    /**
     * Holds the list object given to start, not a copy, so fill and impression changes on its
     * entries are seen by whoever built the list; empty before start, so getPriorityAdConfig
     * answers null until then.
     */
    private List<PriorityAdConfig> priorityAdConfigs = new ArrayList<>();
    /**
     * volatile, so a choice written on one thread is seen by the others at once.
     */
    private volatile PriorityAdConfig selectedBannerPriorityConfig;
    private volatile PriorityAdConfig selectedInterstitialPriorityConfig;
    private volatile PriorityAdConfig selectedRewardVideoPriorityConfig;

    public static synchronized AdMobManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdMobManager();
        }
        return mInstance;
    }

    private AdMobManager() {
        HandlerThread handlerThread = new HandlerThread("AdMobManager");
        // The thread is started first, because getLooper only answers once the thread is running.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Starts the three modules with the game's ad unit ids; the interstitial requests its first ad
     * at once. The priority list (or null) is tried, in its order, before the default ad units.
     */
    public void start(Context context, String bannerAdUnitId, String interstitialAdUnitId, String rewardVideoAdUnitId, Map<String, String> customTargeting, AdMobMediationNetworks mediationNetworks, List<PriorityAdConfig> priorityAdConfigs) {
        // null becomes an empty list, so later loops need no null check.
        this.priorityAdConfigs = priorityAdConfigs != null ? priorityAdConfigs : new ArrayList<>();

        PelradexAdsManager.getInstance().initialise(context);

        adMobBanner.initialise(context, this);
        adMobInterstitial.initialise(context, this);
        adMobRewardedVideo.initialise(context, this);

        adMobBanner.start(context, bannerAdUnitId, customTargeting, mediationNetworks);
        adMobInterstitial.start(context, interstitialAdUnitId, customTargeting, mediationNetworks);
        adMobRewardedVideo.start(context, rewardVideoAdUnitId, customTargeting, mediationNetworks);
    }

    /**
     * The first config of the ad type that still has fill and impressions, or null for the default
     * ad unit.
     */
    public PriorityAdConfig getPriorityAdConfig(String adType) {
        // Example: with [rewardVideo A, fill, 1 impression] and [rewardVideo B, fill, 3
        // impressions], the first call answers A; once A is down to 0 it answers B, and once B
        // also loses fill it answers null.
        for (PriorityAdConfig config : priorityAdConfigs) {
            // Entries at zero or negative impressions are skipped, whatever their fill.
            if (config.getAdType().equals(adType) && config.hasFill() && config.getImpressions() > 0) {
                return config;
            }
        }
        return null;
    }

    /**
     * Restores fill on every entry of the ad type, not just the selected one; impressions are left
     * alone, so spent entries stay skipped.
     */
    public void resetPriorityAdConfigsFillSettings(String adType) {
        for (PriorityAdConfig config : priorityAdConfigs) {
            if (config.getAdType().equals(adType)) {
                config.setHasFill(true);
            }
        }
    }

    public AdRequest getAdMobAdRequest(Context context, Map<String, String> customTargeting) {
        Bundle extras = new Bundle();
        // null targeting gives an empty extras bundle; each pair is sent as a String extra for
        // AdMobAdapter.
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    /**
     * Uses the same targeting map as getAdMobAdRequest, but as custom targeting pairs on a
     * PublisherAdRequest.
     */
    public PublisherAdRequest getAdManagerAdRequest(Context context, Map<String, String> customTargeting) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    public void requestAdMobInterstitial(Context context) {
        // Only forwards the call; the module itself decides which priority entry or default ad
        // unit to try.
        adMobInterstitial.request(context);
    }

    public void requestAdMobRewardVideo(Context context) {
        adMobRewardedVideo.request(context);
    }

    public Handler getHandler() {
        return handler;
    }

    public AdMobBanner getAdMobBanner() {
        return adMobBanner;
    }

    public AdMobInterstitial getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public AdMobRewardedVideo getAdMobRewardedVideo() {
        return adMobRewardedVideo;
    }

    public PriorityAdConfig getSelectedBannerPriorityConfig() {
        return selectedBannerPriorityConfig;
    }

    public void setSelectedBannerPriorityConfig(PriorityAdConfig config) {
        selectedBannerPriorityConfig = config;
    }

    public PriorityAdConfig getSelectedInterstitialPriorityConfig() {
        return selectedInterstitialPriorityConfig;
    }

    public void setSelectedInterstitialPriorityConfig(PriorityAdConfig config) {
        selectedInterstitialPriorityConfig = config;
    }

    public PriorityAdConfig getSelectedRewardVideoPriorityConfig() {
        return selectedRewardVideoPriorityConfig;
    }

    public void setSelectedRewardVideoPriorityConfig(PriorityAdConfig config) {
        selectedRewardVideoPriorityConfig = config;
    }
}
