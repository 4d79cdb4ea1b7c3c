/*
 * Starts with the name "config". setRequestConfig renames it to "requestConfig" through Event's
 * protected name field.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * The event that asks the backend for the game config.
 */
public class ConfigEvent extends Event {

    public ConfigEvent(Context context) {
        super("config");
    }

    public void setRequestConfig() {
        name = "requestConfig";
    }
}
