/*
 * Exercises the JSON-in, JSON-out notification API against shadowed alarm and notification
 * services and against the SharedPreferences file where requests are kept. Scheduling arms an
 * alarm and stores the request as JSON under "notification." plus its id. The alarm broadcast
 * posts the notification with that id as its tag and 0 as its id, then drops the entry. cancel and
 * cancelAll undo all three, and the boot broadcast re-arms what the store still holds.
 */
package com.soldevia.sdk.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private SharedPreferences store;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Uses the same file name and mode as the manager, so the test can read and seed its store
        // directly.
        store = activity.getSharedPreferences("SoldeViaLocalNotifications", Context.MODE_PRIVATE);
    }

    private static String request(String id, String title, long triggerAtMs) throws Exception {
        return new JSONObject().put("requestId", "r-" + id).put("notificationId", id)
                .put("title", title).put("body", "Body of " + id).put("triggerAtMs", triggerAtMs).toString();
    }

    private static JSONObject schedule(Activity activity, String id, long triggerAtMs) throws Exception {
        return new JSONObject(LocalNotificationManager.schedule(activity, request(id, "Title " + id, triggerAtMs)));
    }

    private void fireNextAlarm() {
        // Fires the earliest alarm by hand, then idles the main looper so the broadcast is handled
        // before any assertion runs.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSetsAlarmAndStoresRequest() throws Exception {
        long at = System.currentTimeMillis() + 60_000;
        JSONObject result = schedule(activity, "daily", at);

        assertTrue(result.getBoolean("success"));
        assertEquals("r-daily", result.getString("requestId"));
        assertEquals("daily", result.getString("notificationId"));
        // The alarm keeps the exact requested time, and the stored entry keeps triggerAtMs, which
        // the boot re-arming reads.
        assertEquals(at, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(at, new JSONObject(store.getString("notification.daily", "{}")).getLong("triggerAtMs"));
    }

    @Test
    public void schedulingAnIdAgainReplacesItsAlarm() throws Exception {
        long at = System.currentTimeMillis() + 60_000;
        schedule(activity, "daily", at);
        // Scheduling an id again replaces its alarm rather than adding one, so only the later time
        // remains.
        schedule(activity, "daily", at + 1000);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at + 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void invalidRequestsAnswerFailureAndScheduleNothing() throws Exception {
        long at = System.currentTimeMillis() + 60_000;
        // A title of only a space counts as missing. Even a failed answer echoes the
        // notificationId.
        JSONObject emptyTitle = new JSONObject(LocalNotificationManager.schedule(activity, request("a", " ", at)));
        assertFalse(emptyTitle.getBoolean("success"));
        assertEquals("title is required.", emptyTitle.getString("message"));
        assertEquals("a", emptyTitle.getString("notificationId"));

        JSONObject past = schedule(activity, "b", System.currentTimeMillis() - 1000);
        assertEquals("triggerAtMs must be in the future.", past.getString("message"));

        // Text that is not JSON still gets a JSON answer, with an empty requestId since none could
        // be read.
        JSONObject garbage = new JSONObject(LocalNotificationManager.schedule(activity, "not json"));
        assertFalse(garbage.getBoolean("success"));
        assertEquals("", garbage.getString("requestId"));

        // After three failures there is no alarm and no stored entry, so validation runs before
        // anything is armed or written.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void cancelRemovesAlarmEntryAndShownNotification() throws Exception {
        long at = System.currentTimeMillis() + 60_000;
        schedule(activity, "a", at);
        schedule(activity, "b", at);
        // One of the two alarms fires and posts its notification. Scheduling a and b again then
        // gives both of them an alarm and an entry.
        fireNextAlarm();
        schedule(activity, "a", at);
        schedule(activity, "b", at);

        JSONObject result = new JSONObject(LocalNotificationManager.cancel(activity,
                new JSONObject().put("requestId", "c1").put("notificationId", "a").toString()));

        assertTrue(result.getBoolean("success"));
        // Cancelling a removes only a's alarm, its entry and its notification under tag a and id
        // 0, and leaves b untouched.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertFalse(store.contains("notification.a"));
        assertTrue(store.contains("notification.b"));
        assertNull(notifications.getNotification("a", 0));
    }

    @Test
    public void cancelAllRemovesEveryStoredIdAndNotification() throws Exception {
        long at = System.currentTimeMillis() + 60_000;
        schedule(activity, "a", at);
        // The staggered times make a the next alarm, so a is showing while b and c wait.
        schedule(activity, "b", at + 1);
        fireNextAlarm();
        schedule(activity, "c", at + 2);

        // A request carrying only a requestId is enough to clear every alarm, every stored entry
        // and the posted notification.
        JSONObject result = new JSONObject(LocalNotificationManager.cancelAll(activity, "{\"requestId\":\"all\"}"));

        assertTrue(result.getBoolean("success"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(store.getAll().isEmpty());
        assertEquals(0, notifications.size());
    }

    @Test
    public void alarmBroadcastPostsNotificationAndDropsStoredEntry() throws Exception {
        schedule(activity, "daily", System.currentTimeMillis() + 60_000);

        fireNextAlarm();

        Notification posted = notifications.getNotification("daily", 0);
        assertEquals("Title daily", shadowOf(posted).getContentTitle().toString());
        assertEquals("Body of daily", shadowOf(posted).getContentText().toString());
        // The small icon is the library's own drawable resource, not one supplied by the request.
        assertEquals(R.drawable.ic_stat_local_notification, posted.getSmallIcon().getResId());
        // The entry is dropped after posting, so a reboot will not re-arm a reminder that was
        // already shown.
        assertFalse(store.contains("notification.daily"));
    }

    @Test
    public void bootBroadcastReArmsFutureEntriesAndDropsPastOnes() throws Exception {
        // The store is seeded as it would stand after a reboot: one future entry, one past entry
        // and one malformed entry.
        long future = System.currentTimeMillis() + 60_000;
        // What survives a reboot: the stored requests, but no alarms.
        store.edit()
                .putString("notification.later", request("later", "Later", future))
                .putString("notification.missed", request("missed", "Missed", System.currentTimeMillis() - 1))
                .putString("notification.broken", "{")
                .commit();

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the future entry gets an alarm. Both the past entry and the entry that cannot be
        // parsed are removed from the store.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(future, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, store.getAll().size());
        assertTrue(store.contains("notification.later"));
    }
}
