/*
 * Stores only the names of switched-off features in a concurrent set. An unknown name therefore
 * counts as enabled, and calls from any thread need no lock.
 */
package io.pelradex.sdk.utils.features;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each SDK feature, such as "config", is on unless the game switches it off.
 */
public class FeaturesUtil {

    private static final Set<String> disabledFeatures = ConcurrentHashMap.newKeySet();

    public static boolean isFeatureEnabled(String featureName) {
        return !disabledFeatures.contains(featureName);
    }

    /**
     * Repeating a call is harmless: adding a name already present, or removing one that is absent,
     * changes nothing.
     */
    public static void setFeatureEnabled(String featureName, boolean enabled) {
        if (enabled) {
            disabledFeatures.remove(featureName);
        } else {
            disabledFeatures.add(featureName);
        }
    }
}
