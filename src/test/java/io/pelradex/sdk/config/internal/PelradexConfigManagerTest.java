/*
 * These tests check how PelradexConfigManager.getInstance fills its chartboost, googleServices and
 * spil sections from the androidSdkConfig of the stored game config. It reads both the nested
 * format and the old flat keys. Storage is always written before getInstance, because the values
 * are read when the instance is made. The tests also cover the debug mode taken from the app's
 * debuggable flag, a stored subdomain override, a stored advertising id, and the reset that makes
 * the next getInstance parse again.
 */
package io.pelradex.sdk.config.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import io.pelradex.sdk.SdkTestCase;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PelradexConfigManagerTest extends SdkTestCase {

    /**
     * Each flat key maps to one section field: chartBoostAppId to chartboost.appId, googleIAPKey
     * to googleServices.IAPKey, and so on. The subdomain "abc" is read as "abc.".
     */
    private static final String OLD_FORMAT = "{\"androidSdkConfig\":{\"chartBoostAppId\":\"old-app\",\"chartBoostAppSignature\":\"old-signature\","
            + "\"googleIAPKey\":\"old-key\",\"googleAnalyticsId\":\"UA-2\",\"spilSubdomain\":\"abc\"}}";

    @Test
    public void theNewFormatIsReadWithGson() {
        // Nothing is stored, so the values come from the assets' nested format, whose subdomain
        // already ends with its dot.
        PelradexConfigManager manager = PelradexConfigManager.getInstance(activity);

        assertEquals("cb-app", manager.chartboost.appId);
        assertEquals("cb-signature", manager.chartboost.appSignature);
        assertEquals("iap-key", manager.googleServices.IAPKey);
        assertEquals("UA-1", manager.googleServices.analyticsId);
        assertEquals("games.", manager.spil.subDomain);
    }

    @Test
    public void theOldFlatFormatIsReadAndTheSubdomainGetsItsDot() {
        sdk.getStorageUtil().putString("GameConfig", OLD_FORMAT);

        PelradexConfigManager manager = PelradexConfigManager.getInstance(activity);

        assertEquals("old-app", manager.chartboost.appId);
        assertEquals("old-signature", manager.chartboost.appSignature);
        assertEquals("old-key", manager.googleServices.IAPKey);
        assertEquals("UA-2", manager.googleServices.analyticsId);
        assertEquals("abc.", manager.spil.subDomain);
    }

    @Test
    public void aSectionOfTheWrongShapeKeepsItsDefaultAndTheRestIsRead() {
        // The chartboost appId is an object, not a string, so only that section keeps its default
        // null appId. googleServices and spil are still read.
        sdk.getStorageUtil().putString("GameConfig", "{\"androidSdkConfig\":{\"version\":1,\"chartboost\":{\"appId\":{\"id\":1}},"
                + "\"googleServices\":{\"IAPKey\":\"iap-key\"},\"spil\":{\"subDomain\":\"games.\"}}}");

        PelradexConfigManager manager = PelradexConfigManager.getInstance(activity);

        assertNull(manager.chartboost.appId);
        assertEquals("iap-key", manager.googleServices.IAPKey);
        assertEquals("games.", manager.spil.subDomain);
    }

    @Test
    public void aStoredSubdomainOverrideWins() {
        sdk.getStorageUtil().putString("GameConfig", OLD_FORMAT);
        sdk.getStorageUtil().putString("spilSubdomain", "override.");
        // The override needs both the stored value and this flag in the "io.pelradex.sdk"
        // preferences. commit writes synchronously, so the flag is in place before getInstance.
        application.getSharedPreferences("io.pelradex.sdk", Context.MODE_PRIVATE).edit().putBoolean("spilSubdomainOverride", true).commit();

        // The override is used as given, with no dot added, in place of the "abc." from the flat
        // config.
        assertEquals("override.", PelradexConfigManager.getInstance(activity).spil.subDomain);
    }

    @Test
    public void aDebuggableGameGetsTheToastAndFullLogging() throws Exception {
        // fullLogging is switched off first, so the assertion below proves that getInstance turned
        // it on.
        LoggingUtil.fullLogging = false;
        // The debuggable flag on the application info is what turns debug mode on. The finally
        // block clears it and fullLogging, so later tests see a release build.
        application.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            PelradexConfigManager manager = PelradexConfigManager.getInstance(activity);

            assertTrue(manager.isDebugModeEnabled());
            assertTrue(LoggingUtil.fullLogging);
            // The toast is awaited rather than checked at once, because it appears after
            // getInstance returns.
            waitFor(() -> "PelradexSDK Debug Mode On!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            application.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            LoggingUtil.fullLogging = false;
        }
    }

    @Test
    public void aReleaseBuildHasNoDebugMode() {
        // Without the debuggable flag, debug mode stays off.
        assertFalse(PelradexConfigManager.getInstance(activity).isDebugModeEnabled());
    }

    @Test
    public void aStoredAdvertisingIdIsUsedAndResetParsesAgain() {
        sdk.getStorageUtil().putString("googleAdvertisingId", "stored-ad-id");
        PelradexConfigManager first = PelradexConfigManager.getInstance(activity);
        // A stored advertising id is returned as it is.
        assertEquals("stored-ad-id", first.getGoogleAdvertisingId());

        sdk.getStorageUtil().putString("GameConfig", OLD_FORMAT);
        // The reset comes after the flat config is stored, so the next getInstance builds a new
        // instance that reads "old-app" instead of the assets' "cb-app".
        first.resetPelradexConfigManager();

        PelradexConfigManager second = PelradexConfigManager.getInstance(activity);
        assertNotSame(first, second);
        assertEquals("old-app", second.chartboost.appId);
    }
}
