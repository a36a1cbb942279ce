package com.welveno.tamapoke

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Launch — starts the app under Robolectric, its host here; not part of the test run.
 * `mvn -q test -Dtest=Launch -Dpet=<file>` stores the file's pet as the game screen would,
 * delivers BOOT_COMPLETED as Android does at boot, and prints what was posted and scheduled.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("pet")?.takeIf { it.isNotEmpty() }?.let { PetStore(app).save(File(it).readText()) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        for (n in shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications)
            println("notification: ${n.extras.getString(Notification.EXTRA_TITLE)} | ${n.extras.getString(Notification.EXTRA_TEXT)}")
        for (a in shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms)
            println("alarm: every ${a.interval / 60_000} min")
    }
}
