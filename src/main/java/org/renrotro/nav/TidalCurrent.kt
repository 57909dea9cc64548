package org.renrotro.nav

/**
 * A tidal current at one point: speed in knots, the direction it sets towards in degrees, and the
 * time in epoch milliseconds.
 */
data class TidalCurrent(
    val latitude: Double,
    val longitude: Double,
    val speedKnots: Double,
    val directionDegrees: Double,
    val timestampMillis: Long
)
