/*
 * These tests cover the static ConfigManager reads of the game config kept under the GameConfig
 * storage key. The first read seeds that key from the assets, and later reads come from storage.
 * The SDK sections fall back to the assets when the stored config lacks them. The tests also cover
 * updates from a backend request or from processConfigJSON, reset, null and malformed input, and
 * the feature switch. The assets evidently give greeting "hello", a level count of 3 and an
 * androidSdkConfig of version 1.
 */
package io.pelradex.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.SdkTestCase;
import io.pelradex.sdk.utils.features.FeaturesUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;

public class ConfigManagerTest extends SdkTestCase {

    @Test
    public void firstReadSeedsStorageFromAssetsAndLaterReadsComeFromStorage() throws Exception {
        // Storage starts empty, so the reads below are what fill it from the assets.
        assertNull(sdk.getStorageUtil().getString("GameConfig", null));

        assertEquals("hello", ConfigManager.getConfigValue("greeting", activity));
        // Object values come back as JSON text and must be parsed to reach their fields. An
        // unknown key gives null.
        assertEquals(3, new JSONObject(ConfigManager.getConfigValue("level", activity)).getInt("count"));
        assertEquals("cb-app", new JSONObject(ConfigManager.getConfigValue("androidSdkConfig", activity)).getJSONObject("chartboost").getString("appId"));
        assertNull(ConfigManager.getConfigValue("unknown", activity));

        // Writing the storage key directly replaces the whole config, so greeting now reads
        // "stored".
        sdk.getStorageUtil().putString("GameConfig", "{\"greeting\":\"stored\"}");
        assertEquals("stored", ConfigManager.getConfigValue("greeting", activity));
        // A stored config without the SDK config falls back to the assets for it.
        assertEquals(1, new JSONObject(ConfigManager.getConfigValue("androidSdkConfig", activity)).getInt("version"));
    }

    @Test
    public void getConfigAllWithAndWithoutTheSdkConfigs() throws Exception {
        JSONObject all = new JSONObject(ConfigManager.getConfigAll(activity, true));
        // With true, the answer holds both platforms' SDK sections next to the game's own keys.
        assertTrue(all.has("androidSdkConfig") && all.has("iosSdkConfig") && all.has("greeting"));

        JSONObject gameOnly = new JSONObject(ConfigManager.getConfigAll(activity, false));
        assertFalse(gameOnly.has("androidSdkConfig") || gameOnly.has("iosSdkConfig"));
        assertEquals("hello", gameOnly.getString("greeting"));
        // Only the copy loses them: the stored config keeps both.
        assertTrue(new JSONObject(ConfigManager.getConfigAll(activity, true)).has("iosSdkConfig"));
    }

    @Test
    public void requestConfigStoresTheBackendsAnswerAndTellsTheGame() throws Exception {
        AtomicInteger updates = new AtomicInteger();
        // The callback only counts its calls, so the test can check that exactly one update fired.
        sdk.setConfigDataCallbacks(updates::incrementAndGet);

        ConfigManager.requestConfig(activity);

        // The backend's answer replaces the asset values: greeting "hello" becomes "hello from the
        // backend", and the level count goes from 3 to 7.
        waitFor(() -> updates.get() == 1);
        waitForEvent("requestConfig");
        assertEquals("hello from the backend", ConfigManager.getConfigValue("greeting", activity));
        assertEquals(7, new JSONObject(ConfigManager.getConfigValue("level", activity)).getInt("count"));
    }

    @Test
    public void resetConfigSeedsAgainFromTheAssets() {
        // processConfigJSON stores the given config and fires the config callback.
        ConfigManager.processConfigJSON("{\"greeting\":\"updated\"}", activity);
        assertEquals("updated", ConfigManager.getConfigValue("greeting", activity));

        // Reset drops the stored config, so the next read seeds from the assets again and greeting
        // is back to "hello".
        ConfigManager.resetConfig(activity);

        assertEquals("hello", ConfigManager.getConfigValue("greeting", activity));
    }

    @Test
    public void aNullConfigKeepsTheStoredOneAndFiresNothing() {
        AtomicInteger updates = new AtomicInteger();
        sdk.setConfigDataCallbacks(updates::incrementAndGet);
        ConfigManager.processConfigJSON("{\"greeting\":\"updated\"}", activity);

        // A null config stores nothing and fires nothing, so the count stays at the 1 from the
        // earlier call.
        ConfigManager.processConfigJSON(null, activity);

        assertEquals(1, updates.get());
        assertEquals("updated", ConfigManager.getConfigValue("greeting", activity));
    }

    @Test
    public void aMalformedStoredConfigGivesNull() {
        // Unparseable stored text makes both readers give null rather than throwing, and it is not
        // reseeded from the assets.
        sdk.getStorageUtil().putString("GameConfig", "{not json");

        assertNull(ConfigManager.getConfigValue("greeting", activity));
        assertNull(ConfigManager.getConfigAll(activity, true));
    }

    @Test
    public void aDisabledFeatureGivesEmptyAnswersAndSendsNothing() throws Exception {
        FeaturesUtil.setFeatureEnabled(ConfigManager.FEATURE_NAME, false);
        // While disabled, the readers give "" and "{}" rather than null. The finally block turns
        // the feature back on even if an assertion fails, so other tests run with it enabled.
        try {
            assertEquals("", ConfigManager.getConfigValue("greeting", activity));
            assertEquals("{}", ConfigManager.getConfigAll(activity, true));
            ConfigManager.requestConfig(activity);
        } finally {
            FeaturesUtil.setFeatureEnabled(ConfigManager.FEATURE_NAME, true);
        }
        // There is no event to wait for, so a fixed 200 ms pause gives any request a chance to
        // reach the backend before checking that none did.
        Thread.sleep(200);
        assertTrue(backend.getEvents().isEmpty());
    }
}
