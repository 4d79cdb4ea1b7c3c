/*
 * Base for Robolectric tests that run the real SDK against a StandInBackend on this machine.
 * startGame builds the backend from a JSON file, points the SDK's stored backend URL at it,
 * installs a listener that records every game callback as text and opens a resumed activity.
 * stopGame resets the shared singletons so that one test's state does not reach the next. waitFor
 * drives the main looper, so tests can await callbacks and backend events produced by posted work.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;

import io.pelradex.backend.StandInBackend;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.OnAdsListener;
import io.pelradex.sdk.config.internal.PelradexConfigManager;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game as the tests play it: the SDK pointed at the stand-in backend on this machine, a resumed
 * activity, and the game's ad callbacks recorded as lines such as "AdAvailable banner".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected Application application;
    protected Activity activity;
    protected PelradexSDK sdk;
    protected StandInBackend backend;
    /**
     * A thread-safe list, because callbacks can be added from other threads while waitFor is
     * reading it.
     */
    protected final List<String> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The reward passed with the most recent AdFinished. It is null until one arrives and is
     * replaced by each later one, including a null reward.
     */
    protected JSONObject lastReward;

    @Before
    public void startGame() throws Exception {
        application = RuntimeEnvironment.getApplication();
        backend = new StandInBackend(0, Path.of("src/test/resources/backendConfig.json"));
        sdk = PelradexSDK.getInstance(application);
        // Stored before any request is made, so every SDK request goes to the StandInBackend's
        // URL.
        sdk.getStorageUtil().putString(PelradexSDK.BACKEND_URL_SETTING, backend.getUrl());
        sdk.setAdCallbacks(new OnAdsListener() {
            public void AdAvailable(String adType) { callbacks.add("AdAvailable " + adType); }
            public void AdNotAvailable(String adType) { callbacks.add("AdNotAvailable " + adType); }
            public void AdStart(String adType) { callbacks.add("AdStart " + adType); }
            public void AdFinished(String network, String adType, String reason, JSONObject reward) {
                callbacks.add("AdFinished " + network + " " + adType + " " + reason);
                lastReward = reward;
            }
        });
        // Reset because AdManager is shared across tests, and an earlier test may have left a
        // full-screen ad marked as showing.
        AdManager.getInstance().isFullScreenAdShowing = false;
        // setup drives the activity through create, start and resume, so the ad modules have a
        // resumed activity to attach views to and start screens from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopGame() throws Exception {
        backend.stop();
        // Resets config state held by the PelradexConfigManager singleton.
        PelradexConfigManager.getInstance(application).resetPelradexConfigManager();
        // The next test is a new game, so the ad modules go with this one's loaded ads.
        Field adMobManager = AdMobManager.class.getDeclaredField("mInstance");
        // Setting the private static field to null through reflection makes the next getInstance
        // build a new AdMobManager.
        adMobManager.setAccessible(true);
        adMobManager.set(null, null);
    }

    /** Runs the main looper, as Android would, until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10000 ms deadline. The condition is checked before each idle, so a condition that
        // already holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the main looper's due tasks, where the SDK's main-thread callbacks run.
            // The 5 ms sleep gives background work, such as requests to the backend, time between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Plays Android's part for a full-screen ad: opens the ad's screen, then closes it. */
    protected void watchAdScreen() {
        // getNextStartedActivity takes the oldest started intent off Robolectric's list, so each
        // call consumes one.
        Intent screen = shadowOf(application).getNextStartedActivity();
        assertTrue(screen.getComponent().getClassName().equals(AdActivity.class.getName()));
        // Running the ad screen through setup, then pause, stop and destroy, plays the user
        // leaving the ad, which ends it.
        Robolectric.buildActivity(AdActivity.class, screen).setup().pause().stop().destroy();
    }

    protected void waitForCallback(String callback) throws InterruptedException {
        waitFor(() -> callbacks.contains(callback));
    }

    protected void waitForEvent(String name) throws InterruptedException {
        // Backend events are recorded as text that starts with the event name and a space, so
        // waiting for "banner" does not match "bannerRequested".
        waitFor(() -> backend.getEvents().stream().anyMatch(e -> e.startsWith(name + " ")));
    }
}
