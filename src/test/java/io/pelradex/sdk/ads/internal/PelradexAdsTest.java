/*
 * These tests check that ImproveDigital priority ad configs flow through the AdMobManager facade
 * into the PelradexAdsManager banner, interstitial and rewarded video. They also check that a
 * config with an empty placement falls through to the next config or to AdMob's default unit. Each
 * ad test first calls startAdMob, which waits until the first interstitial load settles and then
 * empties the callback list. Later exact-list assertions therefore see only what the test itself
 * caused. Both managers are singletons, so every test acts on the same objects that its assertions
 * read back.
 */
package io.pelradex.sdk.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.SdkTestCase;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.core.banner.BannerAdPosition;
import io.pelradex.sdk.ads.core.banner.BannerAdSize;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.PriorityAdConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PelradexAdsTest extends SdkTestCase {

    /**
     * Both fields hold the instances returned by getInstance. The banner, interstitial and
     * selected priority configs read in the assertions are therefore the very objects the AdMob
     * calls act on.
     */
    private final AdMobManager adMobManager = AdMobManager.getInstance();
    private final PelradexAdsManager pelradexAdsManager = PelradexAdsManager.getInstance();

    /**
     * List.of rejects null elements, so no null config can reach start. Its immutable list is
     * copied into an ArrayList before being handed over.
     */
    private void startAdMob(PriorityAdConfig... priorityAdConfigs) throws Exception {
        adMobManager.start(activity, "banner-unit", "interstitial-unit", "reward-unit", null, null, new ArrayList<>(List.of(priorityAdConfigs)));
        // The pattern matches both "interstitialAvailable ..." and "interstitialNotAvailable ...",
        // so start counts as finished once the first interstitial load succeeds or fails.
        waitFor(() -> backend.getEvents().stream().anyMatch(e -> e.matches("interstitial(Not)?Available .*")));
        // Clearing after start keeps the start-up callbacks out of the exact-list assertions the
        // tests make.
        callbacks.clear();
    }

    @Test
    public void anImproveDigitalBannerPriorityConfigIsRequestedShownAndHidden() throws Exception {
        // The last argument works as an impression count: it is 3 here, and a single show leaves
        // it at 2.
        PriorityAdConfig improveDigital = new PriorityAdConfig("banner", "ImproveDigital", null, null, "static-placement", 3);
        startAdMob(improveDigital);

        adMobManager.getAdMobBanner().request(activity, "TOP", "BANNER");
        waitForCallback("AdAvailable banner");
        PelradexAdsBanner banner = pelradexAdsManager.getPelradexAdsBanner();
        // The "TOP" and "BANNER" strings given to request come back as the matching enum values on
        // the Pelradex banner.
        assertEquals(BannerAdPosition.TOP, banner.getBannerAd().getAdPosition());
        assertEquals(BannerAdSize.BANNER, banner.getBannerAd().getAdSize());

        adMobManager.getAdMobBanner().show(activity);
        // These are checked straight after show without waiting, so show sets the flag and fires
        // "AdStart banner" before it returns.
        assertTrue(banner.getBannerAd().isShowing());
        assertTrue(callbacks.contains("AdStart banner"));
        // One show spends one impression: 3 becomes 2.
        assertEquals(2, improveDigital.getImpressions());

        adMobManager.getAdMobBanner().hide(activity);
        assertFalse(banner.getBannerAd().isShowing());
        // Only the backend's bannerDidHide event has to be awaited; isShowing is already false on
        // return.
        waitForEvent("bannerDidHide");
    }

    @Test
    public void aFailedImproveDigitalBannerFallsToTheNextAdMobBanner() throws Exception {
        // The empty static placement is what makes this ImproveDigital banner fail.
        PriorityAdConfig improveDigital = new PriorityAdConfig("banner", "ImproveDigital", null, null, "", 3);
        startAdMob(improveDigital);

        adMobManager.getAdMobBanner().request(activity, "TOP", "BANNER");

        waitForCallback("AdAvailable banner");
        // After the fall-through no priority config stays selected, and the default "banner-unit"
        // given to start is the unit loaded.
        assertNull(adMobManager.getSelectedBannerPriorityConfig());
        assertEquals("banner-unit", adMobManager.getAdMobBanner().getBannerAd().getAdUnitId());
        // The game never hears about the intermediate failure, only the final availability, while
        // the backend still records bannerNotAvailable.
        assertFalse(callbacks.contains("AdNotAvailable banner"));
        waitForEvent("bannerNotAvailable");
    }

    @Test
    public void anImproveDigitalInterstitialShowsAndCloses() throws Exception {
        startAdMob(new PriorityAdConfig("interstitial", "ImproveDigital", null, "video-placement", "static-placement", 3));
        // The interstitial is enabled by start alone, with no separate request.
        assertTrue(pelradexAdsManager.getPelradexAdsInterstitial().isInterstitialEnabled);

        adMobManager.getAdMobInterstitial().show(activity);
        watchAdScreen();

        // Only the first two callbacks are compared, because a new interstitial request follows
        // the close and adds more.
        assertEquals(List.of("AdStart interstitial", "AdFinished ImproveDigital interstitial close"), callbacks.subList(0, 2));
        // The next one is requested after the close.
        waitForCallback("AdAvailable interstitial");
    }

    @Test
    public void aFailedImproveDigitalInterstitialFallsToTheNextAdMobConfig() throws Exception {
        // Both placements are empty, so ImproveDigital fails and the next config in the list, the
        // AdMob one with "priority-unit", is the one selected and loaded.
        PriorityAdConfig improveDigital = new PriorityAdConfig("interstitial", "ImproveDigital", null, "", "", 3);
        PriorityAdConfig adMob = new PriorityAdConfig("interstitial", "AdMob", "priority-unit", null, null, 3);
        startAdMob(improveDigital, adMob);

        waitFor(() -> adMobManager.getAdMobInterstitial().getInterstitialAd().isLoaded());
        assertSame(adMob, adMobManager.getSelectedInterstitialPriorityConfig());
        assertEquals("priority-unit", adMobManager.getAdMobInterstitial().getInterstitialAd().getAdUnitId());
    }

    @Test
    public void anImproveDigitalRewardedVideoPaysItsReward() throws Exception {
        // A rewarded video needs only the video placement; the static one is null.
        PriorityAdConfig improveDigital = new PriorityAdConfig("rewardVideo", "ImproveDigital", null, "video-placement", null, 3);
        startAdMob(improveDigital);

        adMobManager.getAdMobRewardedVideo().request(activity);
        waitForCallback("AdAvailable rewardVideo");
        adMobManager.getAdMobRewardedVideo().show(activity);
        watchAdScreen();

        // The whole list is compared: start cleared it, so exactly these three callbacks arrive,
        // in this order.
        assertEquals(List.of("AdAvailable rewardVideo", "AdStart rewardVideo", "AdFinished ImproveDigital rewardVideo close"), callbacks);
        assertEquals("coins", lastReward.getString("currencyName"));
        // The reward reaches the game through lastReward, with currency "coins", while AdMob's own
        // video reward stays null.
        assertNull(adMobManager.getAdMobRewardedVideo().getVideoReward());
        assertEquals(2, improveDigital.getImpressions());
    }

    @Test
    public void aFailedImproveDigitalRewardedVideoFallsToTheDefaultAdMobOne() throws Exception {
        // The empty video placement fails, so the default "reward-unit" from start loads and no
        // priority config is selected.
        startAdMob(new PriorityAdConfig("rewardVideo", "ImproveDigital", null, "", null, 3));

        adMobManager.getAdMobRewardedVideo().request(activity);

        waitForCallback("AdAvailable rewardVideo");
        assertNull(adMobManager.getSelectedRewardVideoPriorityConfig());
        assertTrue(adMobManager.getAdMobRewardedVideo().getRewardedVideoAd().isLoaded());
    }

    @Test
    public void aBannerRequestedOnItsOwnAppliesSizeAndPosition() throws Exception {
        // Here only PelradexAdsManager is initialised and AdMobManager is never started, so the
        // banner is requested directly.
        pelradexAdsManager.initialise(activity);
        PelradexAdsBanner banner = pelradexAdsManager.getPelradexAdsBanner();

        pelradexAdsManager.requestPelradexAdsBanner(activity, AdProvider.IMPROVE_DIGITAL, "placement", "TOP", "LEADERBOARD", false, false);
        waitForCallback("AdAvailable banner");
        assertEquals(BannerAdSize.LEADERBOARD, banner.getBannerAd().getAdSize());
        assertEquals(BannerAdPosition.TOP, banner.getBannerAd().getAdPosition());
        pelradexAdsManager.showPelradexAdsBanner(activity);
        assertTrue(callbacks.contains("AdStart banner"));

        pelradexAdsManager.requestPelradexAdsBanner(activity, AdProvider.IMPROVE_DIGITAL, "placement", "MIDDLE", "HUGE", false, false);
        // "MIDDLE" and "HUGE" are not known values, so they fall back to BOTTOM and SMART_BANNER.
        // This is set during the request, with no wait.
        assertEquals(BannerAdSize.SMART_BANNER, banner.getBannerAd().getAdSize());
        assertEquals(BannerAdPosition.BOTTOM, banner.getBannerAd().getAdPosition());

        // An empty placement makes the request fail, and the stored banner request id is cleared
        // to null.
        pelradexAdsManager.requestPelradexAdsBanner(activity, AdProvider.IMPROVE_DIGITAL, "", "TOP", "BANNER", false, false);
        waitForCallback("AdNotAvailable banner");
        assertNull(banner.getBannerRequestId());
    }

    @Test
    public void aBannerNotInitialisedIsNotAvailable() {
        // A banner built directly, without initialise, answers request, show and hide with one
        // AdNotAvailable each, three in all, and never creates a banner ad.
        PelradexAdsBanner banner = new PelradexAdsBanner();

        banner.request(activity, AdProvider.IMPROVE_DIGITAL, "placement", "TOP", "BANNER", false, false);
        banner.show(activity);
        banner.hide(activity);

        assertEquals(List.of("AdNotAvailable banner", "AdNotAvailable banner", "AdNotAvailable banner"), callbacks);
        assertNull(banner.getBannerAd());
    }
}
