/*
 * Forwards privacy flags and per-impression ad data to the ad SDK through static helpers. Each
 * helper catches every Throwable and logs it, so a failure inside the SDK is never passed back to
 * the caller.
 */
package com.soldevia.lormetix;

import android.util.Log;

import com.lormetix.adn.ads.LormeTixPrivacyConfiguration;
import com.lormetix.adn.managers.LormeTixAdSdk;

import java.util.HashMap;
import java.util.Map;

public final class LormeTixBridge {

    private static final String TAG = "SI.LormeTixBridge";

    private LormeTixBridge() {}

    /**
     * Consent is set before the do-not-sell flag. If the first call throws, the second is skipped
     * and the failure is only logged.
     */
    public static void applyPrivacy(boolean userConsent, boolean doNotSell) {
        try {
            LormeTixPrivacyConfiguration.setUserConsent(userConsent);
            LormeTixPrivacyConfiguration.setDoNotSell(doNotSell);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to apply privacy settings", t);
        }
    }

    public static void uploadInformation(
            int eventId,
            String mediationUniqueId,
            long timestamp,
            String adScene,
            String adUnitId,
            String placementId,
            String adnName,
            double revenue) {
        try {
            // These keys are the field names the SDK receives. The int, long and double arguments
            // are autoboxed, and null strings are stored as they are because HashMap accepts null
            // values.
            Map<String, Object> info = new HashMap<>();
            info.put("event_id", eventId);
            info.put("mediation_unique_id", mediationUniqueId);
            info.put("timestamp", timestamp);
            info.put("ad_scene", adScene);
            info.put("ad_unit_id", adUnitId);
            info.put("placement_id", placementId);
            info.put("adn_name", adnName);
            info.put("revenue", revenue);
            LormeTixAdSdk.getInstance().uploadInformation(info);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to upload ad information", t);
        }
    }
}
