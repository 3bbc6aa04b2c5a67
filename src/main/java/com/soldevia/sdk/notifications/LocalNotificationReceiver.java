/*
 * Handles the alarm broadcast set up by LocalNotificationManager. It posts a notification built
 * from the intent's title and body extras, tagged with the notification id, and tapping it opens
 * the app's launch activity. It then deletes the matching stored request so
 * restoreScheduledNotifications will not re-arm it.
 */
package com.soldevia.sdk.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public final class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "SoldeViaNotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationId = intent.getStringExtra("notificationId");
        // A blank id is ignored entirely, so no notification is posted and no store entry is
        // removed.
        if (notificationId == null || notificationId.trim().isEmpty()) {
            return;
        }
        // The channel is created again here because the broadcast may arrive in a process where
        // the manager has not run.
        LocalNotificationManager.createNotificationChannel(context);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = null;
        if (launchIntent != null) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing launch activity instead of stacking a
            // new one. The "open" URI carries the id to it and keeps content intents distinct per
            // id.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.setData(Uri.parse(
                "soldevia-local-notification://open/" + Uri.encode(notificationId)
            ));
            contentIntent = PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        }

        // Looks up the app's own status icon by name at runtime. A result of 0 means it was not
        // found, so a platform icon is used instead.
        int iconId = context.getResources().getIdentifier(
            "ic_stat_local_notification",
            "drawable",
            context.getPackageName()
        );
        if (iconId == 0) {
            iconId = android.R.drawable.ic_dialog_info;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(
                context,
                LocalNotificationManager.channelId()
            );
        } else {
            builder = new Notification.Builder(context);
        }
        builder
            .setSmallIcon(iconId)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("body"))
            .setStyle(new Notification.BigTextStyle().bigText(intent.getStringExtra("body")))
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis());
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            try {
                // Tag = id with number 0 lets cancelInternal remove this notification later. A
                // SecurityException is only logged, and the store entry is still removed below.
                manager.notify(notificationId, 0, builder.build());
            } catch (SecurityException error) {
                Log.w(TAG, "Notification permission is unavailable.", error);
            }
        }
        // The entry is removed whether or not posting succeeded, since the alarm has already
        // fired.
        context.getSharedPreferences(LocalNotificationManager.storeName(), Context.MODE_PRIVATE)
            .edit()
            .remove(LocalNotificationManager.storeKey(notificationId))
            .apply();
    }
}
