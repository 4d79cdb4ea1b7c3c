/*
 * A mutable event: subclasses may rename it, and addData adds keys to data one at a time. addData
 * prints and swallows a JSONException, so a rejected value is dropped without the caller being
 * told.
 */
package io.pelradex.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event for the backend: a name and its data.
 */
public class Event {

    protected String name;
    protected final JSONObject data = new JSONObject();

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
