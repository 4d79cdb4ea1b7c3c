package io.pelradex.sdk.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.ConfigEvent;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game config as one JSON string under "GameConfig" in storage. When nothing is stored,
 * readers fall back to assets/defaultGameConfig.json and persist that copy.
 */
public class ConfigManager {

    // Feature name string constant
    public static final String FEATURE_NAME = "config";

    /**
     * Process the config JSON object
     *
     * @param configJSON The config JSON object
     * @param context Application or Activity context
     */
    public static void processConfigJSON(String configJSON, Context context) {
        // A null config keeps the stored one and does not fire configDataUpdated. The string is
        // stored without being parsed.
        if (configJSON != null) {
            // Store config JSON object
            PelradexSDK.getInstance(context).getStorageUtil().putString("GameConfig", configJSON);

            // Call config update callback
            PelradexSDK.getInstance(context).getConfigDataCallbacks().configDataUpdated();
        }
    }

    /**
     * Requests (or updates) the config by tracking a config event.
     *
     * @param context Application or Activity context
     */
    public static void requestConfig(Context context) {
        // Check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        // Add session config event and send
        ConfigEvent configEvent = new ConfigEvent(context);
        configEvent.setRequestConfig();
        PelradexSDK.getInstance(context).trackEvent(configEvent, null);
    }

    /**
     * Gets the value for the key from the config obtained via the 'requestConfig' method. If the passed key cannot be found, this method will return null.
     *
     * @param key The key to look for
     * @param context Application or Activity context
     * @return The key's value if found, null if the SDK cannot find the key, or an empty string if the feature is disabled
     */
    public static String getConfigValue(final String key, Context context) {
        // Check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return "";

        // Get storage util
        StorageUtil prefs = PelradexSDK.getInstance(context).getStorageUtil();

        // Get game config from memory or use default game config
        String configJSONString = prefs.getString("GameConfig", null);
        if (configJSONString != null) {
            try {
                // Parse config string to a JSON object
                JSONObject configJSON = new JSONObject(configJSONString);

                // Check if SDK is looking for SDK config
                if (key.equals("androidSdkConfig") && !configJSON.has("androidSdkConfig")) {
                    return loadSDKConfigFromAssets(context);
                } else {
                    // getString throws JSONException for a missing key. The catch turns that into
                    // a null return.
                    return configJSON.getString(key);
                }
            } catch (JSONException e) {
                LoggingUtil.w("Error retrieving values for key: " + key);
            }
        } else {
            // The assets file is stored on first read, so later calls take the stored branch.
            String json = loadGameConfigFromAssets(context);
            if (json != null) {
                // Update stored config JSON
                prefs.putString("GameConfig", json);

                try {
                    JSONObject configJSON = new JSONObject(json);
                    return configJSON.getString(key);
                } catch (JSONException e) {
                    LoggingUtil.w("Error retrieving values for key: " + key);
                }
            }
        }

        return null;
    }

    /**
     * Gets all the configuration key-values found on the configuration obtained via the 'requestConfig' method.
     *
     * @param context Application or Activity context
     * @param includeSDKConfig Whether the returned JSON object should include the SDK config
     * @return The configuration key-values as a JSONObject in string format
     */
    public static String getConfigAll(Context context, boolean includeSDKConfig) {
        // Check if feature is enabled
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return "{}";

        // Get storage util
        StorageUtil prefs = PelradexSDK.getInstance(context).getStorageUtil();

        String configJSONString = prefs.getString("GameConfig", null);
        if (configJSONString != null) {
            try {
                JSONObject configJSON = new JSONObject(configJSONString);
                // Keys are removed from a parsed copy only. The stored string keeps both platform
                // configs.
                if (!includeSDKConfig) {
                    // Remove the android sdk config key-value
                    if (configJSON.has("androidSdkConfig")) {
                        configJSON.remove("androidSdkConfig");
                    }

                    // Remove the iOS sdk config key-value
                    if (configJSON.has("iosSdkConfig")) {
                        configJSON.remove("iosSdkConfig");
                    }
                }
                return configJSON.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure returns null. "{}" is returned only when the feature is
                // disabled.
                return null;
            }
        } else {
            // Load default config from assets
            String json = loadGameConfigFromAssets(context);
            if (json != null) {
                // Update stored config JSON
                prefs.putString("GameConfig", json);

                try {
                    JSONObject configJSON = new JSONObject(json);
                    if (!includeSDKConfig) {
                        // Remove the android sdk config key-value
                        if (configJSON.has("androidSdkConfig")) {
                            configJSON.remove("androidSdkConfig");
                        }

                        // Remove the iOS sdk config key-value
                        if (configJSON.has("iosSdkConfig")) {
                            configJSON.remove("iosSdkConfig");
                        }
                    }
                    return configJSON.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Loads the game config from defaultGameConfig.json file under assets and returns it as a JSON string
     *
     * @param context Application or Activity context
     * @return The loaded JSON file results or null if the JSON file could not be loaded
     */
    private static String loadGameConfigFromAssets(Context context) {
        String json = null;

        try {
            InputStream is = context.getAssets().open("defaultGameConfig.json");

            // The buffer is sized from available(), and the file is read with a single read call
            // into it.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            // Re-serialising through JSONObject stores the config in compact form.
            json = new JSONObject(json).toString();
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Loads the SDK config from defaultGameConfig.json file under assets and returns the 'androidSdkConfig' JSON Object if found
     *
     * @param context Application or Activity context
     * @return The loaded JSON file results or null if the JSON file could not be loaded
     */
    private static String loadSDKConfigFromAssets(Context context) {
        String json = null;

        try {
            InputStream is = context.getAssets().open("defaultGameConfig.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.has("androidSdkConfig")) {
                // A nested object value is returned as its JSON text.
                json = jsonObj.getString("androidSdkConfig");
            } else {
                json = null;
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Resets the config obtained via the 'requestConfig' method.
     */
    public static void resetConfig(Context context) {
        // After a reset, the next getConfigValue or getConfigAll re-seeds the config from assets.
        PelradexSDK.getInstance(context).getStorageUtil().remove("GameConfig");
    }
}
