/*
 * Stand-in for the ad service's SDK entry point: the ad SDK cannot be had here. It keeps and logs
 * each uploaded map; nothing is sent anywhere.
 */
package com.lormetix.adn.managers;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LormeTixAdSdk {

    private static final String TAG = "LormeTixStandIn";
    private static LormeTixAdSdk instance = new LormeTixAdSdk();

    public final List<Map<String, Object>> uploads = new CopyOnWriteArrayList<>();

    private LormeTixAdSdk() {
    }

    public static LormeTixAdSdk getInstance() {
        return instance;
    }

    public void uploadInformation(Map<String, Object> information) {
        uploads.add(information);
        Log.i(TAG, "uploadInformation " + information);
    }
}
