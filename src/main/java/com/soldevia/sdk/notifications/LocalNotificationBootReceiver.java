package com.soldevia.sdk.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot: on the boot broadcast this re-arms the stored reminders.
 */
public final class LocalNotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LocalNotificationManager.restoreScheduledNotifications(context);
        }
    }
}
