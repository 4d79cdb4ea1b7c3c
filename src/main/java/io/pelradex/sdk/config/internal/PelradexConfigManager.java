/*
 * Builds a process-wide singleton that holds the SDK's third-party and internal config models.
 * They are parsed from the "androidSdkConfig" value that PelradexSDK.getConfigValue returns. The
 * constructor uses the sectioned parser when that object has a "version" key and the flat
 * legacy-key parser otherwise. Each parser calls setDebugMode only after it finishes without a
 * JSONException. The constructor then loads the Google advertising ID, from storage if one is
 * saved and otherwise from Play services on a background task. resetPelradexConfigManager drops
 * the instance, so the next getInstance parses everything again.
 */
package io.pelradex.sdk.config.internal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.config.AppsFlyer;
import io.pelradex.sdk.models.config.Chartboost;
import io.pelradex.sdk.models.config.Firebase;
import io.pelradex.sdk.models.config.GoogleServices;
import io.pelradex.sdk.models.config.Spil;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PelradexConfigManager {

    private static final Object lock = new Object();
    /**
     * volatile is paired with the double-checked lock in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed instance.
     */
    private static volatile PelradexConfigManager mInstance = null;

    /**
     * These field initialisers are the defaults. A model keeps its default whenever its section is
     * missing, malformed or never reached.
     */
    public AppsFlyer appsFlyer = new AppsFlyer();
    public Chartboost chartboost = new Chartboost();
    public Firebase firebase = new Firebase();
    public GoogleServices googleServices = new GoogleServices();
    public Spil spil = new Spil();

    private boolean debugModeEnabled;
    /**
     * Null until retrieval succeeds. It is filled synchronously from storage, or later by
     * onPostExecute, so early readers can see null.
     */
    private String googleAdvertisingId = null;

    /**
     * Only the call that actually constructs the instance uses the context. Later calls ignore
     * their context argument.
     */
    public static PelradexConfigManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexConfigManager(context);
                }
            }
        }

        return mInstance;
    }

    private PelradexConfigManager(final Context context) {

        try {
            // Get androidSdkConfig from 'defaultGameConfig.json'
            JSONObject gameJsonObject = new JSONObject(PelradexSDK.getInstance(context).getConfigValue("androidSdkConfig"));

            // The "version" key only selects the format. Its value is logged but not otherwise
            // used.
            if (gameJsonObject.has("version")) {
                int version = gameJsonObject.getInt("version");
                LoggingUtil.w("New Pelradex Config Structure detected! Using version: " + version);
                init(context, gameJsonObject);
            } else {
                LoggingUtil.e("Old Pelradex Config detected! Using old initialisation! Please update your Pelradex Configuration to the new format!");
                deprecatedInit(context, gameJsonObject);
            }
        } catch (NullPointerException | JSONException ex) {
            // On this path no model is replaced and setDebugMode is not called, but the
            // advertising ID is still retrieved below.
            Uri url = Uri.parse("https://goo.gl/zHzmXJ");
            LoggingUtil.e("Could not retrieve the 'androidSdkConfig' json object from the 'defaultGameConfig.json' file. Please make sure to include this file into your application and include the json object following a similar structure as found here: " + url);
        }

        // Retrieve the Advertising ID to be used
        retrieveGoogleAdvertisingId(context);

    }

    private void init(final Context context, JSONObject gameJsonObject) {
        // Uses the SDK's shared Gson instance. Each section is converted back to a string because
        // Gson parses text, not org.json objects.
        Gson gson = PelradexSDK.getInstance(context).getGson();

        try {
            // Check for AppsFlyer configuration
            if (gameJsonObject.has("appsFlyer")) {
                // Each section catches Gson syntax errors. A malformed entry keeps the default
                // model and parsing continues. A missing section keeps the model from the field
                // initialiser.
                try {
                    // If "appsFlyer" exists but is not a JSON object, getJSONObject throws
                    // JSONException. That exception reaches the outer catch, which skips every
                    // later section and setDebugMode.
                    appsFlyer = gson.fromJson(gameJsonObject.getJSONObject("appsFlyer").toString(), AppsFlyer.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("AppsFlyer Configuration is missing from 'defaultGameConfig.json'!");
            }

            // Check for Chartboost configuration
            if (gameJsonObject.has("chartboost")) {
                try {
                    chartboost = gson.fromJson(gameJsonObject.getJSONObject("chartboost").toString(), Chartboost.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("Chartboost Configuration is missing from 'defaultGameConfig.json'!");
            }

            // Check for Firebase configuration
            if (gameJsonObject.has("firebase")) {
                try {
                    firebase = gson.fromJson(gameJsonObject.getJSONObject("firebase").toString(), Firebase.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("Firebase Configuration is missing from 'defaultGameConfig.json'!");
            }

            // Check for Google Services configuration
            if (gameJsonObject.has("googleServices")) {
                try {
                    googleServices = gson.fromJson(gameJsonObject.getJSONObject("googleServices").toString(), GoogleServices.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("Google Services Configuration are missing from 'defaultGameConfig.json'!");
            }

            // Check for Pelradex configuration
            if (gameJsonObject.has("spil")) {
                try {
                    spil = gson.fromJson(gameJsonObject.getJSONObject("spil").toString(), Spil.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LoggingUtil.e("Pelradex Configuration is missing from 'defaultGameConfig.json'!");
            }

            // Set debug mode
            setDebugMode(context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the legacy flat keys. chartboost, googleServices and spil are replaced with fresh
     * models, while appsFlyer and firebase keep their initialiser defaults.
     */
    private void deprecatedInit(final Context context, JSONObject gameJsonObject) {

        // Create new models according to the passed values
        chartboost = new Chartboost();
        googleServices = new GoogleServices();
        spil = new Spil();

        try {
            // Check for Chartboost App ID
            if (gameJsonObject.has("chartBoostAppId")) {
                // Values are copied one at a time. A missing key only logs an error and leaves
                // that field as the new model sets it.
                chartboost.appId = gameJsonObject.getString("chartBoostAppId");
            } else {
                LoggingUtil.e("Missing 'chartBoostAppId' key-value from 'defaultGameConfig.json'");
            }

            // Check for Chartboost App Signature
            if (gameJsonObject.has("chartBoostAppSignature")) {
                chartboost.appSignature = gameJsonObject.getString("chartBoostAppSignature");
            } else {
                LoggingUtil.e("Missing 'chartBoostAppSignature' key-value from 'defaultGameConfig.json'");
            }

            // Check for Google IAP Key
            if (gameJsonObject.has("googleIAPKey")) {
                googleServices.IAPKey = gameJsonObject.getString("googleIAPKey");
            } else {
                LoggingUtil.e("Missing 'googleIAPKey' key-value from 'defaultGameConfig.json'");
            }

            // Check for Google Analytics Id
            if (gameJsonObject.has("googleAnalyticsId")) {
                googleServices.analyticsId = gameJsonObject.getString("googleAnalyticsId");
            } else {
                LoggingUtil.e("Missing 'googleAnalyticsId' key-value from 'defaultGameConfig.json'");
            }

            // Check for Pelradex Subdomain (will allow overrides)
            if (PelradexSDK.getInstance(context).getStorageUtil().getBoolean("spilSubdomainOverride", false)) {
                // A stored override wins over the JSON value and is used exactly as stored: no dot
                // is appended, and it is null if nothing was stored.
                spil.subDomain = PelradexSDK.getInstance(context).getStorageUtil().getString("spilSubdomain", null);
            } else if (gameJsonObject.has("spilSubdomain")) {
                spil.subDomain = gameJsonObject.getString("spilSubdomain");

                // Check if subdomain has been set
                if (!spil.subDomain.equals("")) {
                    // A non-empty subdomain gets a trailing dot appended, for example "eu" becomes
                    // "eu.". An empty string stays empty.
                    spil.subDomain += ".";
                }
            } else {
                // No subdomain set, default to an empty string so the regular domain is used
                spil.subDomain = "";
                LoggingUtil.i("No Pelradex Custom Domain set. Defaulting to the regular domain.");
            }

            // Set debug mode
            setDebugMode(context);

        } catch (JSONException ex) {
            // A JSONException here stops reading the remaining keys and skips setDebugMode.
            Uri url = Uri.parse("https://goo.gl/zHzmXJ");
            LoggingUtil.e("Could not retrieve the 'androidSdkConfig' json object from the 'defaultGameConfig.json' file. Please make sure to include this file into your application and include the json object following a similar structure as found here: " + url);
        }
    }

    public String getGoogleAdvertisingId() {
        try {
            return googleAdvertisingId;
        } catch (NullPointerException ex) {
            return "";
        }
    }

    public boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    /**
     * The toast is posted to the main looper so this method can run on any thread. The toast
     * appears only if the app is running when the runnable executes.
     */
    public void setDebugMode(final Context context) {
        debugModeEnabled = DeviceUtil.getDebugMode(context);

        if (debugModeEnabled) {
            LoggingUtil.d("PelradexSDK Debug Mode On!");

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PelradexSDK.getInstance(context).isAppRunning()) {
                        Toast.makeText(context, "PelradexSDK Debug Mode On!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Full logging is switched on here and nothing in this class switches it back off,
            // even if a later call finds debug mode off.
            LoggingUtil.fullLogging = true;
        }
    }

    public void retrieveGoogleAdvertisingId(final Context context) {
        try {
            // A previously stored ID short-circuits the lookup, so Play services is queried only
            // when nothing has been saved yet.
            googleAdvertisingId = PelradexSDK.getInstance(context).getStorageUtil().getString("googleAdvertisingId", null);

            if (googleAdvertisingId == null) {
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                int result = googleAPI.isGooglePlayServicesAvailable(context);
                // If Play services is not available, the field stays null and nothing is stored,
                // so a later call (for example after a reset) tries again.
                if (result == ConnectionResult.SUCCESS) {
                    // The advertising ID must be fetched off the main thread
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                // Get advertising ID
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                return adInfo.getId();

                            } catch (NullPointerException | IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String advertisingId) {
                            // The field is assigned even when the result is null, but only a
                            // non-null ID is written to storage.
                            googleAdvertisingId = advertisingId;

                            if (advertisingId != null) {
                                // Store advertising id locally
                                PelradexSDK.getInstance(context).getStorageUtil().putString("googleAdvertisingId", googleAdvertisingId);
                            }
                        }
                    }.execute();
                }
            }
        } catch (NoClassDefFoundError | Exception ex) {
            // Catching NoClassDefFoundError keeps the constructor going when Play services classes
            // are absent at runtime. In that case the ID stays as read from storage.
            LoggingUtil.e("Something went wrong retrieving the Google Advertising ID. Exception was: " + ex.getClass().getSimpleName());
            ex.printStackTrace();
        }
    }

    /**
     * Clears only the static reference. Callers that still hold the old instance keep using it,
     * and the next getInstance parses the config and reads the ID again.
     */
    public void resetPelradexConfigManager() {
        mInstance = null;
    }
}
