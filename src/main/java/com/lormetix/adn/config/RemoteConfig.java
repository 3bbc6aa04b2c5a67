/*
 * Values that the ad server sets per placement, such as delays in seconds. The server cannot be
 * had here, so setValue is the one way a value is set; getValue answers the default for any
 * placement and key that has none.
 */
package com.lormetix.adn.config;

import com.lormetix.adn.model.AdInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteConfig {

    private static final Map<String, Integer> VALUES = new ConcurrentHashMap<>();

    private RemoteConfig() {
    }

    public static void setValue(String placementId, String key, int value) {
        VALUES.put(placementId + "/" + key, value);
    }

    public static int getValue(String key, int defaultValue, String placementId, AdInfo ad) {
        return VALUES.getOrDefault(placementId + "/" + key, defaultValue);
    }
}
