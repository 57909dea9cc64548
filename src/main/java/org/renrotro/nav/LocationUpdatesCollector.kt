/*
 * Refreshes the man-overboard readouts on each GPS fix. Only when a MOB is active and has a
 * waypoint does it compute the distance from the fix to the waypoint and the time elapsed since
 * the waypoint's timestamp. It then writes both values to the activity's views on the main
 * dispatcher, and fixes that arrive with no active MOB change nothing.
 */
package org.renrotro.nav

import android.location.Location
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Helper class to collect location updates
 */
class LocationUpdatesCollector(
    private val mainActivity: MainActivity
) : FlowCollector<GpsData> {
    override suspend fun emit(gpsData: GpsData) {
        // Update active MOB if exists
        if (mainActivity.mobActivated && mainActivity.activeMobWaypoint != null) {
            // These temporary Location objects carry only latitude and longitude, just enough for
            // distanceTo to measure metres between the two points.
            val mobLocation = Location("").apply {
                latitude = mainActivity.activeMobWaypoint!!.latitude
                longitude = mainActivity.activeMobWaypoint!!.longitude
            }
            val gpsLocation = Location("").apply {
                latitude = gpsData.latitude
                longitude = gpsData.longitude
            }

            val distance = gpsLocation.distanceTo(mobLocation)
            // Gives wall-clock milliseconds since the waypoint's timestamp, which
            // formatElapsedTime then turns into display text.
            val elapsedTime = System.currentTimeMillis() - mainActivity.activeMobWaypoint!!.timestamp

            // Only the view writes switch to Main; the distance and time math runs in whatever
            // context collects the flow.
            withContext(Dispatchers.Main) {
                mainActivity.mobValueDistance.text = String.format(Locale.getDefault(), "%.1f m", distance)
                mainActivity.mobValueElapsedTime.text = mainActivity.formatElapsedTime(elapsedTime)
            }
        }
    }
}
