/*
 * Stores the StandInBackend address as the SDK's backend setting and builds the game activity. It
 * then idles the main looper and launches each started activity until the game sets done or 30
 * seconds pass. Last, it stops the backend.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.pelradex.backend.StandInBackend;
import io.pelradex.example.ExampleGameActivity;
import io.pelradex.sdk.PelradexSDK;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric, with the stand-in backend on this machine. It plays the
 * Android system's part only: it creates the game's activity, starts each activity that the SDK
 * starts, closes an ad's screen once it has shown, and runs the main looper. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StandInBackend backend = new StandInBackend(0, Path.of("example/backendConfig.json"));
        // Must be stored before the game starts sending events, since getBackendUrl uses this
        // setting in place of the https host whenever it is present.
        PelradexSDK.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString(PelradexSDK.BACKEND_URL_SETTING, backend.getUrl());

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!game.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // Robolectric only records started Intents, so each one is built into a live
                // activity of the named class, with the Intent attached so getIntent sees its
                // extras.
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                if (started.getComponent().getClassName().endsWith(".AdActivity")) {
                    // Destroying the ad screen runs AdMobAdActivity.onDestroy, which clears
                    // isShowingChildActivity.
                    screen.pause().stop().destroy();
                }
            }
            Thread.sleep(5);
        }
        // Events are posted from the SDK's executor thread, which the loop never waits for; the
        // pause gives late posts time to reach the backend before stop.
        Thread.sleep(500);
        backend.stop();
    }
}
