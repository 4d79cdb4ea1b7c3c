/*
 * Receives the backend's JSON reply for the event it was attached to.
 */
package io.pelradex.sdk.events;

import org.json.JSONObject;

/**
 * Hears the backend's answer to one tracked event.
 */
public interface EventResponseListener {
    void onResponse(JSONObject response);
}
