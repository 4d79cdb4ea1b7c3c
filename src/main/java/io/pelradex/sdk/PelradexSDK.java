/*
 * Holds one SDK object per application context, and the rest of the SDK reaches everything through
 * getInstance: the StorageUtil, a shared Gson, the game's ad and config listeners, and a count of
 * resumed activities fed by lifecycle callbacks. trackEvent builds a JSON body on the caller's
 * thread and posts it from a single background thread. It then returns to the main looper to apply
 * any config in the answer before calling the listener. The backend address comes from a stored
 * setting when there is one, else from the SDK config's subdomain.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;

import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.OnAdsListener;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventResponseListener;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's entry point, one per application: storage, the game's listeners and the events sent to
 * the backend.
 */
public class PelradexSDK {

    /** The backend's host, after the subdomain of the SDK config. */
    public static final String BACKEND_HOST = "api.pelradex.io";
    /** Stored setting that replaces the whole backend address, such as "http://127.0.0.1:8080". */
    public static final String BACKEND_URL_SETTING = "backendUrl";

    /**
     * Replaced whenever getInstance is given a context whose application object differs from the
     * stored one.
     */
    private static PelradexSDK mInstance;

    private final Context context;
    private final StorageUtil storageUtil;
    private final Gson gson = new Gson();
    /**
     * A single thread, so events are sent one at a time in the order trackEvent was called.
     */
    private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor();
    /**
     * Starts with a null listener, so ad callbacks made before setAdCallbacks are dropped instead
     * of failing.
     */
    private AdCallbacks adCallbacks = new AdCallbacks(null);
    /**
     * Does nothing until the game sets its own listener.
     */
    private ConfigDataCallbacks configDataCallbacks = () -> { };
    private boolean coppaEnabled;
    /**
     * Counts every activity of the application, the SDK's ad screens included: plus one on each
     * resume, minus one on each pause.
     */
    private int resumedActivities;

    /**
     * Cleared by AdMobAdActivity.onDestroy.
     */
    public boolean isShowingChildActivity;
    /**
     * A ConcurrentHashMap, so it takes concurrent access but no null keys or values.
     */
    public final Map<String, String> externalIds = new ConcurrentHashMap<>();

    public static synchronized PelradexSDK getInstance(Context context) {
        // Keyed on the application context, so all activities of one app share an instance; the
        // reference comparison means a different Application object gets a fresh SDK with default
        // listeners, a zero count and COPPA off.
        Context application = context.getApplicationContext();
        if (mInstance == null || mInstance.context != application) {
            mInstance = new PelradexSDK(application);
        }
        return mInstance;
    }

    private PelradexSDK(Context context) {
        this.context = context;
        storageUtil = new StorageUtil(context);
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only resumes after this registration are counted, so an activity that was already
            // resumed when the SDK was first made is counted only when it resumes again.
            public void onActivityResumed(Activity activity) { resumedActivities++; }
            public void onActivityPaused(Activity activity) { resumedActivities--; }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public StorageUtil getStorageUtil() {
        return storageUtil;
    }

    public Gson getGson() {
        return gson;
    }

    public String getConfigValue(String key) {
        return ConfigManager.getConfigValue(key, context);
    }

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    public void setAdCallbacks(OnAdsListener listener) {
        // A new wrapper replaces the old listener entirely; passing null silences every ad
        // callback.
        adCallbacks = new AdCallbacks(listener);
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return configDataCallbacks;
    }

    public void setConfigDataCallbacks(ConfigDataCallbacks configDataCallbacks) {
        this.configDataCallbacks = configDataCallbacks;
    }

    /** Whether an activity of the game is resumed. */
    public boolean isAppRunning() {
        // When an ad screen opens, the game's pause and the screen's resume leave the count at 1,
        // so this stays true while an SDK screen is in front.
        return resumedActivities > 0;
    }

    /** The user's id for the backend, made on first use and stored. */
    public String getPelradexUID() {
        String uid = storageUtil.getString("pelradexUID", null);
        if (uid == null) {
            // The new id is stored, so later calls return the same one.
            uid = UUID.randomUUID().toString();
            storageUtil.putString("pelradexUID", uid);
        }
        return uid;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isCoppaEnabled() {
        return coppaEnabled;
    }

    public void setCoppaEnabled(boolean coppaEnabled) {
        this.coppaEnabled = coppaEnabled;
    }

    public String getApplicationPackageName() {
        return context.getPackageName();
    }

    /** https + the SDK config's subdomain + the host, unless the stored setting replaces it. */
    private String getBackendUrl() {
        String url = storageUtil.getString(BACKEND_URL_SETTING, null);
        if (url == null) {
            String subDomain = PelradexConfigManager.getInstance(context).spil.subDomain;
            url = "https://" + (subDomain == null ? "" : subDomain) + BACKEND_HOST;
        }
        return url;
    }

    /**
     * Posts the event to the backend off the main thread. On the main thread, an answer that
     * carries a config is stored through ConfigManager, then the listener hears the answer.
     */
    public void trackEvent(final Event event, final EventResponseListener listener) {
        // Body and URL are built on the caller's thread, so a JSON failure is logged and the event
        // dropped before any background work starts.
        final String body;
        final String url;
        try {
            // getPelradexUID runs here, so the first event sent also creates and stores the user's
            // id.
            body = new JSONObject()
                    .put("name", event.getName())
                    .put("data", event.getData())
                    .put("uid", getPelradexUID())
                    .put("bundleId", getApplicationPackageName())
                    .put("os", "android")
                    .toString();
            // Example: an event named "bannerAvailable" is posted to the backend address plus
            // "/v1/events/bannerAvailable".
            url = getBackendUrl() + "/v1/events/" + event.getName();
        } catch (Exception e) {
            LoggingUtil.e("Could not build event " + event.getName() + ": " + e);
            return;
        }
        // From here the caller has already returned; any failure below is only logged with a
        // warning, and the listener is then never called.
        eventExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Ten-second limits on connect and read bound how long one post can hold up the
                // events queued behind it on the single thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                // getInputStream throws on an HTTP error status, which the catch logs, so only
                // successful answers reach parsing.
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(answer);
                }
                // The answer must be a JSON object; an empty or non-object body throws and is only
                // logged.
                final JSONObject response = new JSONObject(answer.toString("UTF-8"));
                LoggingUtil.d("Event " + event.getName() + " answered: " + response);
                // Config work and the listener run on the main looper, never on the event thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    JSONObject config = response.optJSONObject("config");
                    if (config != null) {
                        // The config is handed to processConfigJSON before the listener is called.
                        ConfigManager.processConfigJSON(config.toString(), context);
                    }
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                });
            } catch (Exception e) {
                LoggingUtil.w("Could not send event " + event.getName() + ": " + e);
            }
        });
    }
}
