package com.lormetix.adn.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the fields of one message to the ad page; build() gives them as JSON text.
 */
public class WebMessage {

    private final JSONObject fields = new JSONObject();

    public WebMessage put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException error) {
            throw new IllegalArgumentException(error);
        }
        return this;
    }

    public String build() {
        return fields.toString();
    }
}
