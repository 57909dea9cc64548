/*
 * One fix: latitude, longitude, sog, cog and its timestamp in milliseconds.
 */
package org.renrotro.nav.gps

data class GpsPosition(
    val latitude: Double,
    val longitude: Double,
    val sog: Double,
    val cog: Double,
    val timestampMs: Long,
)
