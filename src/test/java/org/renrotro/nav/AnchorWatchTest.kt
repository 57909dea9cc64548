/*
 * Robolectric tests of the anchor watch. One test drives MainActivity from start to finish: it
 * moves the radius to both limits, sets the anchor, checks the map sources and layers, drifts the
 * boat to raise and clear the drag alarm, and stops the watch. Two smaller tests check
 * AnchorWatchState.isDragging at its boundary and calculateRecommendedWatchCircleRadius. Host
 * supplies the fixes, the service pumping and the map, and tearDown stops the service so that
 * state does not leak into the next test.
 */
package org.renrotro.nav

import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.os.VibratorManager
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import org.renrotro.nav.AnchorWatchState.Companion.calculateRecommendedWatchCircleRadius
import org.renrotro.nav.start.Host
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnchorWatchTest {
    @After fun tearDown() = Host.stopService()

    /**
     * Waits until the location flow's latest replayed value equals the sent fix, so later
     * assertions see that fix already processed.
     */
    private fun fix(lat: Double, lon: Double) {
        Host.sendFix(lat, lon)
        Host.waitUntil("fix") { LocationService.locationFlow.replayCache.lastOrNull() == GpsData(lat, lon, 0f, 0f) }
    }

    /**
     * Looks only at notifications still posted, so it turns false again once the alarm is
     * cancelled.
     */
    private fun alarmPosted() = shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications
        .any { it.extras.getString(Notification.EXTRA_TITLE) == "Anchor Drag Detected!" }

    private fun features(style: Style, id: String) = (style.getSource(id) as GeoJsonSource).features

    @Test fun anchorWatchFromTheStart() {
        Host.grantLocation()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.pumpServices()
        Host.awaitPowerMode(PowerMode.FULL)
        fix(50.0, -1.0)
        val style = Host.map(activity.findViewById(R.id.mapView)).style!!
        val vibrator = shadowOf(Host.app.getSystemService(VibratorManager::class.java).defaultVibrator)

        activity.findViewById<View>(R.id.fab_anchor).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.anchor_config_container).visibility)
        // The radius starts at 50 m. Ten presses of -5 reach the 10 m floor after eight presses
        // and stay there; forty presses of +5 reach the 200 m ceiling after thirty-eight. This
        // checks clamping at both ends.
        var expected = 50.0
        for ((button, step, count) in listOf(Triple(R.id.button_decrease_radius, -5, 10), Triple(R.id.button_increase_radius, 5, 40))) {
            repeat(count) {
                activity.findViewById<View>(button).performClick()
                Host.idle()
                expected = (expected + step).coerceIn(10.0, 200.0)
                assertEquals(expected, LocationService.anchorWatchState.value.watchCircleRadiusMeters, 0.0)
            }
            assertEquals(if (step < 0) 10.0 else 200.0, expected, 0.0)
        }
        assertEquals("Radius: 200.0m", activity.findViewById<TextView>(R.id.anchor_radius_text).text.toString())
        // Thirty presses of -5 take the radius from 200 back to 50 m before the anchor is set.
        repeat(30) { activity.findViewById<View>(R.id.button_decrease_radius).performClick() }
        Host.idle()

        activity.findViewById<View>(R.id.button_set_anchor).performClick()
        Host.awaitPowerMode(PowerMode.ANCHOR_WATCH)
        val status = activity.findViewById<TextView>(R.id.anchor_status_text)
        // The expected text is built from the same string resource, so the check does not depend
        // on its wording.
        val text = activity.getString(R.string.anchor_active_format, 50.0, -1.0, 50.0, 0f, 50.0)
        Host.waitUntil("status text") { status.text.toString() == text }
        val state = LocationService.anchorWatchState.value
        assertTrue(state.isActive)
        assertEquals(50.0 to -1.0, state.anchorLocation!!.latitude to state.anchorLocation!!.longitude)
        assertEquals(Point.fromLngLat(-1.0, 50.0), features(style, "anchor-point-source").single().geometry())
        val ring = (features(style, "anchor-circle-source").single().geometry() as Polygon).coordinates().single()
        // The circle is a closed ring of 64 vertices plus a repeat of the first point to close it.
        assertEquals(65, ring.size)
        assertEquals(ring.first(), ring.last())
        assertEquals(Property.VISIBLE, style.getLayer("anchor-circle-layer")!!.visibility)

        // 0.0009° of latitude is about 100 m, outside the 50 m circle, so the alarm and the
        // vibration start; returning to the anchor clears both.
        fix(50.0009, -1.0)
        assertTrue(alarmPosted())
        assertTrue(vibrator.isVibrating)
        fix(50.0, -1.0)
        assertFalse(alarmPosted())
        assertTrue(vibrator.isCancelled)

        // Drifts again so that stopping the watch must also clear an active alarm.
        fix(50.0009, -1.0)
        assertTrue(alarmPosted())
        activity.findViewById<View>(R.id.button_stop_anchor).performClick()
        Host.awaitPowerMode(PowerMode.FULL)
        Host.waitUntil("inactive text") { status.text.toString() == activity.getString(R.string.anchor_inactive) }
        assertFalse(LocationService.anchorWatchState.value.isActive)
        assertFalse(alarmPosted())
        for (id in listOf("anchor-point", "anchor-circle")) {
            // Stopping empties the sources and hides the layers rather than removing them from the
            // style.
            assertTrue(features(style, "$id-source").isEmpty())
            assertEquals(Property.NONE, style.getLayer("$id-layer")!!.visibility)
        }
    }

    /**
     * A radius exactly equal to the boat's distance is not dragging, while one 1 cm shorter is; an
     * inactive watch or one without an anchor never drags.
     */
    @Test fun dragsOnlyStrictlyOutsideAnActiveWatch() {
        val anchor = Location("t").apply { latitude = 50.0; longitude = -1.0 }
        val boat = Location("t").apply { latitude = 50.0005; longitude = -1.0003 }
        val edge = anchor.distanceTo(boat).toDouble()
        assertFalse(AnchorWatchState(anchor, edge, isActive = true).isDragging(boat))
        assertTrue(AnchorWatchState(anchor, edge - 0.01, isActive = true).isDragging(boat))
        assertFalse(AnchorWatchState(anchor, 1.0, isActive = false).isDragging(boat))
        assertFalse(AnchorWatchState(null, 1.0, isActive = true).isDragging(boat))
    }

    @Test fun recommendedRadiusFollowsScope() {
        // Only the first case expects a positive radius. The others expect 0 for large first two
        // arguments, a zero third argument, or a negative first or second argument.
        assertEquals(29.39, calculateRecommendedWatchCircleRadius(5.0, 1.0, 30.0), 0.01)
        assertEquals(0.0, calculateRecommendedWatchCircleRadius(25.0, 6.0, 30.0), 0.0)
        assertEquals(0.0, calculateRecommendedWatchCircleRadius(5.0, 1.0, 0.0), 0.0)
        assertEquals(0.0, calculateRecommendedWatchCircleRadius(-1.0, 1.0, 30.0), 0.0)
        assertEquals(0.0, calculateRecommendedWatchCircleRadius(5.0, -1.0, 30.0), 0.0)
    }
}
