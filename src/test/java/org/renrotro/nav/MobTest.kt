/*
 * Robolectric tests of MainActivity's man-overboard (MOB) mode, driven through Host helpers that
 * grant location, start services and inject GPS fixes. Each test taps the MOB button and then
 * checks the MOB panel, the map and buttons it hides, the alarm player and the MOB fields. The
 * player sits in a private field, so the tests read it by reflection. A fix that is missing when
 * the button is tapped delays activation until the first fix arrives. tearDown stops the service
 * after each test so one test's service state does not carry into the next.
 */
package org.renrotro.nav

import android.media.MediaPlayer
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotro.nav.start.Host
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MobTest {
    @After fun tearDown() = Host.stopService()

    /**
     * Location is granted before the activity is built so the service can start; the test then
     * waits for full power mode before it sends fixes or taps buttons.
     */
    private fun launch(): MainActivity {
        Host.grantLocation()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.pumpServices()
        Host.awaitPowerMode(PowerMode.FULL)
        return activity
    }

    private fun MainActivity.player() = MainActivity::class.java.getDeclaredField("mobMediaPlayer")
        .apply { isAccessible = true }.get(this) as MediaPlayer?

    @Test fun mobWithoutFixWaitsForTheFirstFix() {
        // Stopping the service first means the MOB tap happens while no fix is known.
        Host.stopService()
        Host.registerMobAlarm()
        val activity = launch()
        val panel = activity.findViewById<View>(R.id.mob_navigation_container)
        // With no fix, the tap activates nothing: mobActivated stays false, the panel stays GONE
        // and no player is created.
        activity.findViewById<View>(R.id.fab_mob).performClick()
        Host.idle()
        assertFalse(activity.mobActivated)
        assertEquals(View.GONE, panel.visibility)
        assertNull(activity.player())

        Host.sendFix(50.0, -1.0)
        // The first fix completes the pending MOB, and the waypoint takes that fix's latitude.
        Host.waitUntil("MOB on the first fix") { activity.mobActivated }
        assertEquals(50.0, activity.activeMobWaypoint!!.latitude, 0.0)
        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue(activity.player()!!.run { isLooping && isPlaying })
    }

    @Test fun mobFollowsFixesUntilRecovered() {
        Host.registerMobAlarm()
        val activity = launch()
        Host.sendFix(50.0, -1.0)
        Host.waitUntil("fix") { LocationService.locationFlow.replayCache.lastOrNull()?.latitude == 50.0 }
        val panel = activity.findViewById<View>(R.id.mob_navigation_container)
        val hidden = listOf(R.id.mapView, R.id.fab_toggle_instruments, R.id.fab_mob, R.id.fab_anchor).map { activity.findViewById<View>(it) }

        activity.findViewById<View>(R.id.fab_mob).performClick()
        Host.idle()
        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue(hidden.all { it.visibility == View.GONE })
        val player = activity.player()!!
        assertTrue(player.isLooping && player.isPlaying)

        // App code reads the wall clock, so the waypoint is moved 65 s into the past instead.
        activity.activeMobWaypoint = activity.activeMobWaypoint!!.run { copy(timestamp = timestamp - 65_000) }
        // 0.0009° of latitude north of the waypoint is about 100 m, because one degree of latitude
        // is about 111 km.
        Host.sendFix(50.0009, -1.0)
        Host.waitUntil("MOB distance") { activity.mobValueDistance.text.toString() == "100 m" }
        // The waypoint is 65 s old, so the display shows 00:01:05 or slightly more; the regex
        // allows up to 9 s of test run time.
        assertTrue(activity.mobValueElapsedTime.text.matches(Regex("00:01:0[5-9]")))

        // Recovery undoes activation: the panel hides, the hidden views return, the player is
        // released (shadow state END) and mobActivated clears.
        activity.findViewById<View>(R.id.mob_recovered_button).performClick()
        Host.idle()
        assertEquals(View.GONE, panel.visibility)
        assertTrue(hidden.all { it.visibility == View.VISIBLE })
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertFalse(activity.mobActivated)
    }

    @Test fun elapsedTimeKeepsHoursUnwrapped() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        // Hours do not wrap at 24, so 25 h prints as 25. 3,725,000 ms is 1 h 2 min 5 s, which
        // prints as 01:02:05.
        assertEquals("25:00:00", activity.formatElapsedTime(25 * 3_600_000L))
        assertEquals("01:02:05", activity.formatElapsedTime(3_725_000L))
    }
}
