package com.lormetix.adn.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the callbacks that the library's caller registers, each under the id that its ad names.
 */
public final class CallbackRegistry {

    private static final Map<String, Object> CALLBACKS = new ConcurrentHashMap<>();

    private CallbackRegistry() {
    }

    public static void register(String id, Object callback) {
        CALLBACKS.put(id, callback);
    }

    public static <T> T get(String id, Class<T> type) {
        return type.cast(CALLBACKS.get(id));
    }
}
