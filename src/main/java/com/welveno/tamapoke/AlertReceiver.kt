/*
 * Runs one receive path for two triggers: the boot broadcast, which also arms a repeating alarm
 * aimed back at this receiver, and that alarm's own broadcasts, which carry no action. Both
 * triggers read the stored pet snapshot and let PetRules estimate its state at the current local
 * time. PetRules then says which alerts the change from stored to estimated state raises. Each
 * alert is mapped to a title string and posted under an id fixed by its kind, so repeated checks
 * overwrite rather than stack.
 */
package com.welveno.tamapoke

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * AlertReceiver — posts the stored pet's care alerts as notifications.
 *
 * At boot it schedules an inexact alarm every half hour that comes back here.
 * Each broadcast estimates the stored pet's state now and posts one
 * notification per alert kind, so a later check replaces an earlier one.
 */
class AlertReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only boot arms the alarm; alarm broadcasts skip this block. Boot does not return early,
        // so it also posts alerts at once.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            val pi = PendingIntent.getBroadcast(context, 0,
                Intent(context, AlertReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pi)
        }
        val snap = PetStore(context).snapshot() ?: return
        // The current time goes through localEpoch, so it uses the same local-zone seconds as the
        // stored lastSeenEpoch.
        val now = PetRules.estimate(snap.state, snap.seenEpoch,
            PetRules.localEpoch(System.currentTimeMillis()))
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL,
            context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            .apply { description = context.getString(R.string.channel_desc) })
        // A missing or blank stored name arrives as null, so titles fall back to the app name.
        val name = snap.name ?: context.getString(R.string.app_name)
        for (alert in PetRules.alerts(snap.state, now)) {
            val title = when (alert) {
                PetRules.Alert.RUNAWAY -> R.string.notif_runaway
                PetRules.Alert.TIRED -> R.string.notif_tired
                PetRules.Alert.HUNGRY -> R.string.notif_hungry
                PetRules.Alert.DIRTY -> R.string.notif_dirty
                PetRules.Alert.EVOLVE -> R.string.notif_evolve
                PetRules.Alert.HATCHED -> R.string.notif_hatched
            }
            // The id is the alert's ordinal plus one, giving one slot per kind that each later
            // check replaces.
            nm.notify(alert.ordinal + 1, Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_pet)
                .setContentTitle(context.getString(title, name))
                .setContentText(context.getString(R.string.notif_body))
                .setAutoCancel(true)
                .build())
        }
    }

    companion object {
        const val CHANNEL = "care_alerts"
    }
}
