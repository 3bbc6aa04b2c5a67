/*
 * Checks the bridge's three duties. It hands the privacy flags to the SDK's static configuration,
 * packs the upload arguments into one eight-key map appended to the singleton's uploads list, and
 * catches failures inside the SDK, logging them instead of throwing.
 */
package com.soldevia.lormetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.lormetix.adn.ads.LormeTixPrivacyConfiguration;
import com.lormetix.adn.managers.LormeTixAdSdk;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LormeTixBridgeTest {

    @Test
    public void applyPrivacyHandsBothFlagsOn() {
        LormeTixBridge.applyPrivacy(true, false);
        assertEquals(Boolean.TRUE, LormeTixPrivacyConfiguration.userConsent);
        assertEquals(Boolean.FALSE, LormeTixPrivacyConfiguration.doNotSell);
    }

    @Test
    public void uploadInformationHandsOnOneMapOfTheEightFields() {
        LormeTixAdSdk sdk = LormeTixAdSdk.getInstance();
        // The singleton and its list persist between tests, so clearing them makes index 0 this
        // test's upload.
        sdk.uploads.clear();

        LormeTixBridge.uploadInformation(7, "med-1", 1234L, "level_end", "unit-9", "place-3", null, 0.25);

        assertEquals(1, sdk.uploads.size());
        Map<String, Object> info = sdk.uploads.get(0);
        assertEquals(8, info.size());
        // The value stays a boxed Integer, so equality with 7 holds, and 1234L stays a Long.
        assertEquals(7, info.get("event_id"));
        assertEquals("med-1", info.get("mediation_unique_id"));
        assertEquals(1234L, info.get("timestamp"));
        assertEquals("level_end", info.get("ad_scene"));
        assertEquals("unit-9", info.get("ad_unit_id"));
        assertEquals("place-3", info.get("placement_id"));
        // A null adn_name is still stored as a key, which keeps the map at eight entries.
        assertTrue(info.containsKey("adn_name"));
        assertNull(info.get("adn_name"));
        assertEquals(0.25, info.get("revenue"));
    }

    @Test
    public void aFailureInsideTheSdkIsLoggedNotThrown() throws Exception {
        // Reflection empties the private static instance so that the bridge's call fails inside
        // the SDK. The finally block restores it so that later tests still find the singleton.
        Field instance = LormeTixAdSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object sdk = instance.get(null);
        instance.set(null, null);
        try {
            LormeTixBridge.uploadInformation(1, "m", 1L, "s", "u", "p", "n", 1.0);
        } finally {
            instance.set(null, sdk);
        }

        // The test expects one error entry under this tag, with the NullPointerException attached
        // as its throwable.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("SI.LormeTixBridge").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertEquals("Failed to upload ad information", logged.msg);
        assertTrue(logged.throwable instanceof NullPointerException);
    }
}
