/*
 * A single no-argument callback the game implements to learn that config data changed.
 */
package io.pelradex.sdk.config;

/**
 * The game's listener for a config update from the backend.
 */
public interface ConfigDataCallbacks {
    void configDataUpdated();
}
