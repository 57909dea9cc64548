/*
 * Holds a wind angle and speed, flagged true or not, timestamped.
 */
package org.renrotro.nav.sensors

data class WindData(
    val windAngle: Double,
    val windSpeed: Double,
    val isTrueWind: Boolean,
    val timestampMs: Long
)
