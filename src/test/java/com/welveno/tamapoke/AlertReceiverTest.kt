/*
 * Drives AlertReceiver under Robolectric with a real BOOT_COMPLETED broadcast, then inspects the
 * shadow notification and alarm managers. The boot helper stores the given pet JSON first, so each
 * test decides which snapshot the receiver reads.
 */
package com.welveno.tamapoke

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun boot(pet: String?): List<Notification> {
        if (pet != null) PetStore(app).save(pet)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Broadcasts are queued on the main looper; without idling, onReceive would not have run
        // and the list would be empty.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    }

    /**
     * Gives local-epoch seconds h hours back; hoursAgo(5) is 18,000 seconds earlier.
     */
    private fun hoursAgo(h: Int) = PetRules.localEpoch(System.currentTimeMillis()) - h * 3_600

    @Test
    fun bootPostsTheStoredPetsAlertsAndSchedulesTheCheck() {
        // Five hours away leaves a named pet tired, hungry and dirty but not run away, with titles
        // in the order alerts() returns them.
        val posted = boot("""{"speciesId":1,"ageMinutes":600,"energy":30,"lastSeenEpoch":${hoursAgo(5)},"_a":{"name":"Mochi"}}""")
        assertEquals(listOf("Mochi is tired", "Mochi is hungry", "Mochi needs cleaning"),
            posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
        for (n in posted) {
            assertEquals(AlertReceiver.CHANNEL, n.channelId)
            assertEquals(R.drawable.ic_stat_pet, n.smallIcon.resId)
            assertEquals(app.getString(R.string.notif_body), n.extras.getString(Notification.EXTRA_TEXT))
        }
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval)
    }

    @Test
    fun eggThatHatchesAwayIsAnnouncedUnderTheAppName() {
        // With no speciesId the stored pet is an egg of age 0, so an hour away hatches it, and
        // with no name the title uses the app name.
        val titles = boot("""{"lastSeenEpoch":${hoursAgo(1)}}""").map { it.extras.getString(Notification.EXTRA_TITLE) }
        assertTrue(titles.toString(), "TamaPoke has hatched" in titles)
    }

    @Test
    fun nothingStoredPostsNothing() {
        assertEquals(0, boot(null).size)
    }

    @Test
    fun everyStringOfRResolves() {
        // Reflection checks that every string resource, each title format included, is non-blank.
        for (f in R.string::class.java.fields) assertTrue(f.name, app.getString(f.getInt(null)).isNotBlank())
    }
}
