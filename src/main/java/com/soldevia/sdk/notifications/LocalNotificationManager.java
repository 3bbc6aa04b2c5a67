/*
 * Schedules, cancels and restores local reminder notifications from JSON request strings. Each
 * public call answers with a JSON result holding requestId, success, notificationId, exact and
 * message. A scheduled request is saved as its full JSON in a private SharedPreferences store
 * under "notification." plus its id. An AlarmManager alarm then fires a broadcast to
 * LocalNotificationReceiver carrying the id, title and body. The store is the record of pending
 * reminders: cancelAll reads ids from it, restoreScheduledNotifications re-arms future entries
 * from it, and the receiver deletes an entry once it is shown. Alarms for one id share an intent
 * identity, so scheduling an id again replaces its earlier alarm.
 */
package com.soldevia.sdk.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalNotificationManager {
    private static final String TAG = "SoldeViaNotification";
    private static final String CHANNEL_ID = "soldevia_local_notifications";
    private static final String CHANNEL_NAME = "Game reminders";
    private static final String STORE_NAME = "SoldeViaLocalNotifications";
    private static final String STORE_KEY_PREFIX = "notification.";

    private LocalNotificationManager() {
    }

    public static String schedule(Activity activity, String payload) {
        // The ids are first read leniently so that a failure result can still echo them when
        // validation below rejects the payload. For unparsable input readString gives "".
        String requestId = readString(payload, "requestId");
        String notificationId = readString(payload, "notificationId");
        try {
            JSONObject request = requirePayload(payload);
            requestId = requireString(request, "requestId", 128);
            notificationId = requireString(request, "notificationId", 128);
            // The alarm and the stored request carry the trimmed id, as cancel and the store do.
            request.put("notificationId", notificationId);
            requireString(request, "title", 256);
            requireString(request, "body", 2048);
            // A missing triggerAtMs becomes 0 and fails the future check. A value 1000 ms in the
            // past, or one equal to now, is also rejected.
            long triggerAtMs = request.optLong("triggerAtMs", 0L);
            if (triggerAtMs <= System.currentTimeMillis()) {
                throw new JSONException("triggerAtMs must be in the future.");
            }
            // On Android 8+ the channel must exist before the receiver posts. Creating it again
            // with the same id does not add a duplicate.
            createNotificationChannel(activity);
            // The alarm is set before the request is stored, so if scheduleAlarm throws (for
            // example, no alarm service), nothing is persisted.
            boolean exact = scheduleAlarm(activity, request);
            // The key uses the trimmed id, so a later request for the same id overwrites this
            // entry.
            preferences(activity).edit().putString(storeKey(notificationId), request.toString()).apply();
            return result(requestId, true, notificationId, exact,
                exact ? "Notification scheduled." : "Notification scheduled with system timing tolerance.");
        } catch (Exception error) {
            Log.e(TAG, "Failed to schedule notification.", error);
            return result(requestId, false, notificationId, false, message(error));
        }
    }

    /**
     * Cancelling an id that was never scheduled still reports success, because cancelInternal
     * skips a missing PendingIntent.
     */
    public static String cancel(Activity activity, String payload) {
        String requestId = readString(payload, "requestId");
        String notificationId = readString(payload, "notificationId");
        try {
            JSONObject request = requirePayload(payload);
            requestId = requireString(request, "requestId", 128);
            notificationId = requireString(request, "notificationId", 128);
            cancelInternal(activity, notificationId);
            preferences(activity).edit().remove(storeKey(notificationId)).apply();
            return result(requestId, true, notificationId, false, "Notification cancelled.");
        } catch (Exception error) {
            return result(requestId, false, notificationId, false, message(error));
        }
    }

    /**
     * Only requestId is validated. The ids to cancel come from the store keys, for example
     * "notification.daily" gives "daily".
     */
    public static String cancelAll(Activity activity, String payload) {
        String requestId = readString(payload, "requestId");
        try {
            requireString(requirePayload(payload), "requestId", 128);
            SharedPreferences preferences = preferences(activity);
            List<String> notificationIds = new ArrayList<>();
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(STORE_KEY_PREFIX)) {
                    notificationIds.add(key.substring(STORE_KEY_PREFIX.length()));
                }
            }
            for (String notificationId : notificationIds) {
                cancelInternal(activity, notificationId);
            }
            // clear() removes every key in this store, including keys without the prefix.
            preferences.edit().clear().apply();
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // This clears every notification the app has posted, not only those tracked in the
                // store.
                manager.cancelAll();
            }
            return result(requestId, true, "", false, "All notifications cancelled.");
        } catch (Exception error) {
            return result(requestId, false, "", false, message(error));
        }
    }

    /**
     * Re-arms stored requests whose trigger time is still ahead and drops entries that are due,
     * past or unparsable. A past entry is removed without ever being shown. All removals are
     * committed together by the single apply at the end.
     */
    static void restoreScheduledNotifications(Context context) {
        createNotificationChannel(context);
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(STORE_KEY_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                JSONObject request = new JSONObject((String) entry.getValue());
                // A trigger time equal to now counts as past and is removed.
                if (request.optLong("triggerAtMs", 0L) > now) {
                    scheduleAlarm(context, request);
                } else {
                    editor.remove(entry.getKey());
                }
            } catch (Exception error) {
                Log.w(TAG, "Discarding invalid stored notification.", error);
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    static void createNotificationChannel(Context context) {
        // Channels exist only from Android 8, so older versions return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("Scheduled game reminders");
        manager.createNotificationChannel(channel);
    }

    /**
     * The receiver uses these accessors so that both classes agree on the channel id, store name
     * and key format.
     */
    static String channelId() {
        return CHANNEL_ID;
    }

    static String storeName() {
        return STORE_NAME;
    }

    /**
     * For example, the id "daily" gives the key "notification.daily".
     */
    static String storeKey(String notificationId) {
        return STORE_KEY_PREFIX + notificationId;
    }

    /**
     * Returns whether the alarm is exact. Below Android 12 it always is. From Android 12 it
     * depends on canScheduleExactAlarms; otherwise an inexact alarm is set that the system may
     * defer. RTC_WAKEUP reads triggerAtMs as wall-clock milliseconds and wakes the device.
     */
    private static boolean scheduleAlarm(Context context, JSONObject request) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            throw new IllegalStateException("Alarm service is unavailable.");
        }
        // FLAG_UPDATE_CURRENT replaces the title and body extras on an existing PendingIntent for
        // the same id.
        PendingIntent pendingIntent = pendingIntent(context, request, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtMs = request.optLong("triggerAtMs", 0L);
        boolean exact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
        if (exact) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pendingIntent);
        }
        return exact;
    }

    private static void cancelInternal(Context context, String notificationId) {
        // Only the id is needed, because intent matching ignores extras. The empty title and body
        // therefore still match the scheduled intent.
        JSONObject request = new JSONObject();
        try {
            request.put("notificationId", notificationId);
        } catch (JSONException ignored) {
        }
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is created
        // just to be cancelled.
        PendingIntent pendingIntent = pendingIntent(context, request, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent.cancel();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Tag = id with number 0 matches how the receiver posts the notification, so one
            // already shown is removed too.
            manager.cancel(notificationId, 0);
        }
    }

    /**
     * The request code (0) and the component are shared by every id, so the data URI alone keeps
     * intents for different ids distinct. Uri.encode keeps an id in one path segment; for example,
     * "a b" becomes "a%20b". FLAG_IMMUTABLE is always added, as Android 12+ requires a mutability
     * flag.
     */
    private static PendingIntent pendingIntent(Context context, JSONObject request, int flags) {
        String notificationId = request.optString("notificationId", "");
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.setData(Uri.parse(
            "soldevia-local-notification://scheduled/" + Uri.encode(notificationId)
        ));
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("title", request.optString("title", ""));
        intent.putExtra("body", request.optString("body", ""));
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject requirePayload(String payload) throws JSONException {
        // A null payload becomes "", which JSONObject rejects, so null and empty input fail with
        // the same JSONException.
        return new JSONObject(payload == null ? "" : payload);
    }

    /**
     * optString turns non-string values into text, so a number 5 becomes "5". The length check
     * runs after trimming, so " x " counts as 1 character.
     */
    private static String requireString(JSONObject request, String key, int maxLength) throws JSONException {
        String value = request.optString(key, "").trim();
        if (TextUtils.isEmpty(value)) {
            throw new JSONException(key + " is required.");
        }
        if (value.length() > maxLength) {
            throw new JSONException(key + " is too long.");
        }
        return value;
    }

    /**
     * Never throws; it only recovers ids for error results.
     */
    private static String readString(String payload, String key) {
        try {
            return new JSONObject(payload == null ? "" : payload).optString(key, "");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static String message(Exception error) {
        // When the exception has no message, a generic one is used so the result is never empty.
        return TextUtils.isEmpty(error.getMessage()) ? "Local notification request failed." : error.getMessage();
    }

    private static String result(String requestId, boolean success, String notificationId, boolean exact, String message) {
        try {
            JSONObject result = new JSONObject();
            result.put("requestId", requestId);
            result.put("success", success);
            result.put("notificationId", notificationId);
            result.put("exact", exact);
            result.put("message", message);
            return result.toString();
        } catch (JSONException ignored) {
            // This fallback has no requestId or notificationId, so callers get only success and
            // message.
            return "{\"success\":false,\"message\":\"Failed to encode local notification result.\"}";
        }
    }
}
