/*
 * Stand-in for the ad service's privacy settings: the ad SDK cannot be had here. It keeps and logs
 * the flags it is given; nothing is sent anywhere.
 */
package com.lormetix.adn.ads;

import android.util.Log;

public final class LormeTixPrivacyConfiguration {

    private static final String TAG = "LormeTixStandIn";

    public static volatile Boolean userConsent;
    public static volatile Boolean doNotSell;

    private LormeTixPrivacyConfiguration() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
        Log.i(TAG, "userConsent=" + consent);
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
        Log.i(TAG, "doNotSell=" + value);
    }
}
