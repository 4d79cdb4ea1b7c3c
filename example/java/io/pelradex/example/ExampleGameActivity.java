/*
 * Chains the ads through its own listener callbacks. onCreate registers the activity with the SDK,
 * prints config values, asks for a config update, starts AdMobManager with one priority entry and
 * requests a banner. A banner that becomes available is shown, and its AdStart hides it and
 * requests the rewarded video. That video is shown once it is available, and its AdFinished shows
 * the interstitial. Any other AdFinished sets done, which ExampleRunner polls.
 */
package io.pelradex.example;

import android.app.Activity;
import android.os.Bundle;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.OnAdsListener;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.models.ads.PriorityAdConfig;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An example game: reads its config, asks the backend for an update, then plays a banner, a
 * rewarded video (from Improve Digital, first in its priority list) and an interstitial, one after
 * the other, printing every callback that the SDK gives it.
 */
public class ExampleGameActivity extends Activity implements OnAdsListener, ConfigDataCallbacks {

    /**
     * Set by AdFinished for any ad type but rewardVideo; ExampleRunner reads it to end its loop.
     */
    public boolean done;

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request, because until setAdCallbacks runs the SDK's AdCallbacks
        // holds a null listener and drops every ad callback.
        PelradexSDK.getInstance(this).setAdCallbacks(this);
        PelradexSDK.getInstance(this).setConfigDataCallbacks(this);

        print("coins = " + ConfigManager.getConfigValue("coins", this));
        print("difficulty = " + ConfigManager.getConfigValue("difficulty", this));
        print("whole config = " + ConfigManager.getConfigAll(this, false));
        ConfigManager.requestConfig(this);

        AdMobManager adMobManager = AdMobManager.getInstance();
        // The only priority entry is for rewardVideo with 1 impression; getPriorityAdConfig picks
        // it only while it keeps fill and its impressions stay above 0, and otherwise answers
        // null, meaning the default ad unit.
        adMobManager.start(this, "example-banner", "example-interstitial", "example-reward-video",
                Map.of("world", "1"), new AdMobMediationNetworks(),
                List.of(new PriorityAdConfig("rewardVideo", "ImproveDigital", null, "example-video-placement", null, 1)));
        // This banner request starts the whole chain of callbacks below.
        adMobManager.getAdMobBanner().request(this, "BOTTOM", "BANNER");
    }

    @Override
    public void configDataUpdated() {
        print("config updated: coins = " + ConfigManager.getConfigValue("coins", this));
    }

    @Override
    public void AdAvailable(String adType) {
        print("AdAvailable " + adType);
        if (adType.equals("banner")) {
            AdMobManager.getInstance().getAdMobBanner().show(this);
        } else if (adType.equals("rewardVideo")) {
            AdMobManager.getInstance().getAdMobRewardedVideo().show(this);
        }
    }

    @Override
    public void AdNotAvailable(String adType) {
        print("AdNotAvailable " + adType);
    }

    @Override
    public void AdStart(String adType) {
        print("AdStart " + adType);
        if (adType.equals("banner")) {
            AdMobManager.getInstance().getAdMobBanner().hide(this);
            // The rewarded video is requested only after the banner has shown, so the ads run one
            // after another; its AdAvailable then shows it.
            AdMobManager.getInstance().requestAdMobRewardVideo(this);
        }
    }

    @Override
    public void AdFinished(String network, String adType, String reason, JSONObject reward) {
        print("AdFinished " + network + " " + adType + " " + reason + (reward != null ? ", reward " + reward : ""));
        // The interstitial is not requested here, since start already asked for its first ad;
        // every other finished ad ends the run through done.
        if (adType.equals("rewardVideo")) {
            AdMobManager.getInstance().getAdMobInterstitial().show(this);
        } else {
            done = true;
        }
    }
}
