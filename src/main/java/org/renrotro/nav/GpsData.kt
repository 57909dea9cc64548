/*
 * Holds one position fix with ground speed and course, and copies those four values into an
 * Android Location under the provider name "GpsData".
 */
package org.renrotro.nav

import android.location.Location

data class GpsData(
    val latitude: Double,
    val longitude: Double,
    val speedOverGround: Float,
    val courseOverGround: Float
) {
    fun toLocation(): Location {
        return Location("GpsData").apply {
            latitude = this@GpsData.latitude
            longitude = this@GpsData.longitude
            speed = this@GpsData.speedOverGround
            bearing = this@GpsData.courseOverGround
        }
    }
}
