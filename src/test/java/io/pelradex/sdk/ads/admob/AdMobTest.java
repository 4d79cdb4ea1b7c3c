/*
 * Robolectric tests of the AdMob banner, interstitial and rewarded video modules reached through
 * AdMobManager, run against the StandInBackend with SdkTestCase's recorded callbacks. Most tests
 * start the manager with default ad units and optional priority configs, and drive one module
 * through request, show and close. They then check the game's callbacks, the module's view or ad
 * state and the events the backend received. For full-screen ads, the test plays Android's part by
 * building the SDK's AdMobAdActivity and the ad's own screen from the intents the SDK started.
 */
package io.pelradex.sdk.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.pelradex.sdk.SdkTestCase;
import io.pelradex.sdk.models.ads.PriorityAdConfig;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdMobTest extends SdkTestCase {

    /**
     * Read when JUnit creates the test object; stopGame clears the singleton after each test, so
     * every test gets a new manager.
     */
    private final AdMobManager adMobManager = AdMobManager.getInstance();

    private void startAdMob(String bannerAdUnitId, String interstitialAdUnitId, String rewardVideoAdUnitId, PriorityAdConfig... priorityAdConfigs) throws Exception {
        // Targeting is always level=3. Priority configs are listed in the order they are tried,
        // because selection takes the first eligible entry.
        adMobManager.start(activity, bannerAdUnitId, interstitialAdUnitId, rewardVideoAdUnitId, Map.of("level", "3"), new AdMobMediationNetworks(), new ArrayList<>(Arrays.asList(priorityAdConfigs)));
        // The interstitial requests its first ad at once; its answer is awaited so that it does not
        // cross what the test does next.
        waitFor(() -> backend.getEvents().stream().anyMatch(e -> e.matches("interstitial(Not)?Available .*")));
    }

    /** Plays Android's part: starts AdMobAdActivity as the SDK asked, and the ad's screen on it. */
    private ActivityController<AdMobAdActivity> showInAdActivity(String adType, String adProvider) {
        // Consumes the intent the SDK used to open AdMobAdActivity. Its extras name the ad type
        // and network; a rewarded video passes no adProvider, which the caller checks as null.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(AdMobAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(adType, intent.getStringExtra("adType"));
        assertEquals(adProvider, intent.getStringExtra("adProvider"));
        // The SDK must flag its child activity before that activity is even built.
        assertTrue(sdk.isShowingChildActivity);
        // AdMobAdActivity is set up first, then watchAdScreen opens and closes the ad's screen, so
        // the ad has already closed on return. The controller is returned so a test can destroy
        // the activity later.
        ActivityController<AdMobAdActivity> adActivity = Robolectric.buildActivity(AdMobAdActivity.class, intent).setup();
        watchAdScreen();
        return adActivity;
    }

    @Test
    public void bannerRequestShowAndHide() throws Exception {
        startAdMob("banner-unit", "interstitial-unit", "reward-unit");
        AdMobBanner banner = adMobManager.getAdMobBanner();

        // The banner is attached to the window's decor view at its requested place but stays GONE
        // until show.
        banner.request(activity, "TOP", "BANNER");
        waitForCallback("AdAvailable banner");
        assertSame(activity.getWindow().getDecorView(), banner.getBannerAd().getParent());
        assertEquals(AdSize.BANNER, banner.getBannerAd().getAdSize());
        // TOP gives top gravity centred horizontally, and BANNER gives AdSize.BANNER.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getBannerAd().getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getBannerAd().getVisibility());

        // Asked again with no layout change, the loaded banner is kept and reported.
        AdView loaded = banner.getBannerAd();
        callbacks.clear();
        // A null position and size mean no layout change. The callback is checked with no wait, so
        // it must arrive synchronously.
        banner.request(activity, null, null);
        assertEquals(List.of("AdAvailable banner"), callbacks);
        assertSame(loaded, banner.getBannerAd());

        // show both makes the view visible and reports AdStart.
        banner.show(activity);
        assertEquals(View.VISIBLE, banner.getBannerAd().getVisibility());
        assertTrue(callbacks.contains("AdStart banner"));

        banner.hide(activity);
        assertEquals(View.GONE, banner.getBannerAd().getVisibility());

        // Events reach the backend asynchronously, so each one is awaited instead of checked once.
        for (String event : new String[] {"bannerRequested", "bannerAvailable", "bannerDidMonetize", "bannerDidDisplay", "bannerDidHide"}) {
            waitForEvent(event);
        }
    }

    @Test
    public void aFailedDefaultBannerIsNotAvailableAndDoesNotShow() throws Exception {
        startAdMob("", "interstitial-unit", "reward-unit");
        AdMobBanner banner = adMobManager.getAdMobBanner();

        // The default banner is expected to fail to load here, leaving isBannerEnabled false.
        banner.request(activity, "TOP", "BANNER");
        waitForCallback("AdNotAvailable banner");
        assertFalse(banner.isBannerEnabled);

        callbacks.clear();
        // Showing a banner that never loaded answers AdNotAvailable at once, with no AdStart, and
        // tracks bannerDidNotDisplay.
        banner.show(activity);
        assertEquals(List.of("AdNotAvailable banner"), callbacks);
        waitForEvent("bannerDidNotDisplay");
    }

    @Test
    public void bannerSizeAndPositionNames() throws Exception {
        startAdMob("banner-unit", "interstitial-unit", "reward-unit");
        AdMobBanner banner = adMobManager.getAdMobBanner();

        // BOTTOM and LEADERBOARD give bottom-centre gravity and AdSize.LEADERBOARD.
        banner.request(activity, "BOTTOM", "LEADERBOARD");
        waitForCallback("AdAvailable banner");
        assertEquals(AdSize.LEADERBOARD, banner.getBannerAd().getAdSize());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getBannerAd().getLayoutParams()).gravity);

        callbacks.clear();
        // An unknown size name such as HUGE falls back to SMART_BANNER, and a null position keeps
        // BOTTOM. Unlike a plain repeat, the size change loads again, so the test waits for
        // AdAvailable.
        banner.request(activity, null, "HUGE");
        waitForCallback("AdAvailable banner");
        assertEquals(AdSize.SMART_BANNER, banner.getBannerAd().getAdSize());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getBannerAd().getLayoutParams()).gravity);
    }

    @Test
    public void aPriorityBannerWithoutFillFallsToTheNextConfig() throws Exception {
        // Two banner configs with 2 impressions each, tried in this order. The first is expected
        // to find no fill, and the AdManager one to load.
        PriorityAdConfig emptyAdMob = new PriorityAdConfig("banner", "AdMob", "", null, null, 2);
        PriorityAdConfig adManager = new PriorityAdConfig("banner", "AdManager", "publisher-unit", null, null, 2);
        startAdMob("banner-unit", "interstitial-unit", "reward-unit", emptyAdMob, adManager);
        AdMobBanner banner = adMobManager.getAdMobBanner();

        banner.request(activity, "TOP", "BANNER");
        waitForCallback("AdAvailable banner");
        // After the first config fails, the AdManager config is selected; the backend still
        // receives that first failure as bannerNotAvailable.
        assertSame(adManager, adMobManager.getSelectedBannerPriorityConfig());
        waitForEvent("bannerNotAvailable");
        // The load that succeeded gave the first config its fill back.
        assertTrue(emptyAdMob.hasFill());

        // An AdManager config shows through the separate publisher banner view while the AdMob
        // view stays hidden. The display uses one impression, so 2 becomes 1.
        banner.show(activity);
        assertEquals(View.VISIBLE, banner.getPublisherBannerAd().getVisibility());
        assertEquals(View.GONE, banner.getBannerAd().getVisibility());
        assertEquals(1, adManager.getImpressions());

        banner.hide(activity);
        assertEquals(View.GONE, banner.getPublisherBannerAd().getVisibility());

        // When the shown banner later fails to load, the configs are tried again down to the default.
        banner.getPublisherBannerAd().getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        // Calling the listener directly plays a later failed load. The banner is disabled at once,
        // before any new request goes out.
        assertFalse(banner.isBannerEnabled);
        // The retry is recognised by a bannerRequested event naming banner-unit, after which no
        // priority config is selected.
        waitFor(() -> backend.getEvents().stream().anyMatch(e -> e.startsWith("bannerRequested ") && e.contains("\"banner-unit\"")));
        assertNull(adMobManager.getSelectedBannerPriorityConfig());
    }

    @Test
    public void priorityConfigSelectionAndFillReset() {
        PriorityAdConfig used = new PriorityAdConfig("interstitial", "AdMob", "used-up", null, null, 0);
        PriorityAdConfig noFill = new PriorityAdConfig("interstitial", "AdMob", "no-fill", null, null, 5);
        PriorityAdConfig banner = new PriorityAdConfig("banner", "AdMob", "banner", null, null, 5);
        PriorityAdConfig next = new PriorityAdConfig("interstitial", "AdManager", "next", null, null, 1);
        noFill.setHasFill(false);
        banner.setHasFill(false);
        // Targeting and mediation networks are null here; the test reads only config selection,
        // which is synchronous.
        adMobManager.start(activity, "banner-unit", "", "reward-unit", null, null, new ArrayList<>(List.of(used, noFill, banner, next)));

        // Only next is eligible: used has 0 impressions, noFill has no fill and banner is another
        // ad type.
        assertSame(next, adMobManager.getPriorityAdConfig("interstitial"));
        // There is no rewardVideo config, so null means no priority config applies.
        assertNull(adMobManager.getPriorityAdConfig("rewardVideo"));

        // Resetting interstitial fill makes noFill the first eligible entry again, ahead of next,
        // because the list is searched in order. The banner's mark is untouched because the reset
        // is per ad type.
        adMobManager.resetPriorityAdConfigsFillSettings("interstitial");
        assertSame(noFill, adMobManager.getPriorityAdConfig("interstitial"));
        assertFalse(banner.hasFill());
    }

    @Test
    public void requestsCarryTheCustomTargeting() {
        Map<String, String> targeting = Map.of("level", "3");

        // AdMob requests carry the targeting as AdMobAdapter network extras, and AdManager
        // requests as custom targeting. Both keep "3" under "level".
        assertEquals("3", adMobManager.getAdMobAdRequest(activity, targeting).getNetworkExtrasBundle(AdMobAdapter.class).getString("level"));
        assertEquals("3", adMobManager.getAdManagerAdRequest(activity, targeting).getCustomTargeting().getString("level"));
    }

    @Test
    public void interstitialShowsThroughTheAdActivityAndRequestsTheNext() throws Exception {
        startAdMob("banner-unit", "interstitial-unit", "reward-unit");
        AdMobInterstitial interstitial = adMobManager.getAdMobInterstitial();
        // startAdMob already awaited the first interstitial answer, so an ad is loaded here.
        assertTrue(interstitial.isInterstitialEnabled);

        // Asked again before it is shown, the loaded interstitial is kept and reported.
        InterstitialAd loaded = interstitial.getInterstitialAd();
        // A repeat request reports AdAvailable again without replacing the loaded ad.
        interstitial.request(activity);
        waitForCallback("AdAvailable interstitial");
        assertSame(loaded, interstitial.getInterstitialAd());

        // show reports AdStart before any activity runs. It then opens AdMobAdActivity with
        // provider AdMob, because no priority config exists.
        interstitial.show(activity);
        assertTrue(callbacks.contains("AdStart interstitial"));
        ActivityController<AdMobAdActivity> adActivity = showInAdActivity("interstitial", "AdMob");

        // Once the ad's screen closes, the game hears AdFinished with reason close, and
        // AdMobAdActivity finishes itself.
        assertTrue(callbacks.contains("AdFinished AdMob interstitial close"));
        assertTrue(adActivity.get().isFinishing());
        // Right after the close no ad is loaded. The module requests the next one, which the test
        // waits for; the backend then has two interstitialRequested events.
        assertFalse(interstitial.getInterstitialAd().isLoaded());
        waitFor(() -> interstitial.getInterstitialAd().isLoaded());
        // Destroying AdMobAdActivity leaves isShowingChildActivity false.
        adActivity.destroy();
        assertFalse(sdk.isShowingChildActivity);
        waitFor(() -> backend.getEvents().stream().filter(e -> e.startsWith("interstitialRequested ")).count() == 2);
        waitForEvent("interstitialDidDisplay");
        waitForEvent("interstitialDidClose");
    }

    @Test
    public void anAdManagerInterstitialShowsAsItsProvider() throws Exception {
        // The only interstitial config is an AdManager one with one impression, so it is served.
        startAdMob("banner-unit", "", "reward-unit", new PriorityAdConfig("interstitial", "AdManager", "publisher-unit", null, null, 1));

        adMobManager.getAdMobInterstitial().show(activity);
        showInAdActivity("interstitial", "AdManager");

        // The game's AdFinished still names AdMob as the network, while the activity's adProvider
        // extra says AdManager.
        assertTrue(callbacks.contains("AdFinished AdMob interstitial close"));
    }

    @Test
    public void showingAnInterstitialWithNothingLoadedRequestsAgain() throws Exception {
        startAdMob("banner-unit", "", "reward-unit");
        // The first interstitial is expected to fail, which the game hears as AdNotAvailable
        // during startAdMob.
        assertTrue(callbacks.contains("AdNotAvailable interstitial"));

        // Showing with nothing loaded starts no activity and triggers a second request, counted
        // through the backend's interstitialRequested events.
        adMobManager.getAdMobInterstitial().show(activity);

        waitFor(() -> backend.getEvents().stream().filter(e -> e.startsWith("interstitialRequested ")).count() == 2);
        assertTrue(shadowOf(application).getNextStartedActivity() == null);
    }

    @Test
    public void rewardedVideoPaysItsRewardWithTheClose() throws Exception {
        startAdMob("banner-unit", "interstitial-unit", "reward-unit");
        AdMobRewardedVideo rewardedVideo = adMobManager.getAdMobRewardedVideo();

        // Unlike the interstitial, the rewarded video is requested explicitly before it is shown.
        rewardedVideo.request(activity);
        waitForCallback("AdAvailable rewardVideo");
        rewardedVideo.show(activity);
        assertTrue(callbacks.contains("AdStart rewardVideo"));
        // The rewarded video's AdMobAdActivity intent carries no adProvider, so null is expected.
        ActivityController<AdMobAdActivity> adActivity = showInAdActivity("rewardVideo", null);

        assertTrue(callbacks.contains("AdFinished AdMob rewardVideo close"));
        // The reward reaches the game together with the close: currencyName coins, and reward "1"
        // as a string.
        assertEquals("coins", lastReward.getString("currencyName"));
        assertEquals("1", lastReward.getString("reward"));
        // The module forgets the reward after passing it on, so a later close without a reward
        // counts as a dismiss.
        assertNull(rewardedVideo.getVideoReward());
        assertTrue(adActivity.get().isFinishing());
        for (String event : new String[] {"rewardVideoRequested", "rewardVideoAvailable", "rewardVideoDidDisplay", "rewardVideoDidMonetize", "rewardVideoDidClose"}) {
            waitForEvent(event);
        }
    }

    @Test
    public void aRewardedVideoClosedWithoutItsRewardIsDismissed() throws Exception {
        startAdMob("banner-unit", "interstitial-unit", "reward-unit");

        // Calls the listener's close directly with no reward recorded, so the game gets dismiss
        // and a null reward.
        adMobManager.getAdMobRewardedVideo().getRewardedVideoAdListener().onRewardedAdClosed();

        // Only the last callback is checked, because startAdMob already recorded interstitial
        // callbacks.
        assertEquals("AdFinished AdMob rewardVideo dismiss", callbacks.get(callbacks.size() - 1));
        assertNull(lastReward);
        waitForEvent("rewardVideoDidDismiss");
    }

    @Test
    public void theServerSideVerificationData() throws Exception {
        // A known device id and one external id are set before start so that both appear in the
        // verification data.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        sdk.externalIds.put("facebook", "fb-1");
        startAdMob("banner-unit", "interstitial-unit", "reward-unit");
        AdMobRewardedVideo rewardedVideo = adMobManager.getAdMobRewardedVideo();

        rewardedVideo.request(activity);
        waitForCallback("AdAvailable rewardVideo");
        // The custom data is a JSON string with uid, packageName, os, deviceId and an externalIds
        // array of objects holding an id. The user id equals the SDK's UID.
        JSONObject data = new JSONObject(rewardedVideo.getRewardedVideoAd().getServerSideVerificationOptions().getCustomData());
        assertEquals(sdk.getPelradexUID(), rewardedVideo.getRewardedVideoAd().getServerSideVerificationOptions().getUserId());
        assertEquals(sdk.getPelradexUID(), data.getString("uid"));
        assertEquals("io.pelradex.sdk", data.getString("packageName"));
        assertEquals("Android", data.getString("os"));
        assertEquals("device-1", data.getString("deviceId"));
        assertEquals("fb-1", data.getJSONArray("externalIds").getJSONObject(0).getString("id"));

        // With COPPA on, the next request's custom data leaves out deviceId. callbacks is cleared
        // first so the wait sees the new AdAvailable, not the earlier one.
        sdk.setCoppaEnabled(true);
        callbacks.clear();
        rewardedVideo.request(activity);
        waitForCallback("AdAvailable rewardVideo");
        assertFalse(new JSONObject(rewardedVideo.getRewardedVideoAd().getServerSideVerificationOptions().getCustomData()).has("deviceId"));
    }

    @Test
    public void aFailedRewardedVideoIsNotAvailable() throws Exception {
        startAdMob("banner-unit", "interstitial-unit", "");

        // The load is expected to fail. The show that follows answers AdNotAvailable once more,
        // for a count of two.
        adMobManager.getAdMobRewardedVideo().request(activity);

        waitForCallback("AdNotAvailable rewardVideo");
        adMobManager.getAdMobRewardedVideo().show(activity);
        assertEquals(2, Collections.frequency(callbacks, "AdNotAvailable rewardVideo"));
    }

    @Test
    public void modulesNotStartedAreNotAvailable() {
        // Modules built directly, never started by the manager, answer AdNotAvailable at once for
        // both request and show, in call order.
        new AdMobBanner().request(activity, "TOP", "BANNER");
        new AdMobInterstitial().show(activity);
        new AdMobRewardedVideo().request(activity);

        assertEquals(List.of("AdNotAvailable banner", "AdNotAvailable interstitial", "AdNotAvailable rewardVideo"), callbacks);
    }

    @Test
    public void aContextThatIsNotAnActivityIsNotAvailable() {
        // Started with the application instead of an activity, the interstitial's first load
        // reports AdNotAvailable during start. The banner and rewarded video then do the same
        // synchronously on request.
        adMobManager.start(application, "banner-unit", "interstitial-unit", "reward-unit", null, null, null);
        adMobManager.getAdMobBanner().request(application, "TOP", "BANNER");
        adMobManager.getAdMobRewardedVideo().request(application);

        assertEquals(List.of("AdNotAvailable interstitial", "AdNotAvailable banner", "AdNotAvailable rewardVideo"), callbacks);
    }
}
