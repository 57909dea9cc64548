/*
 * Holds one depth reading in meters with its millisecond timestamp.
 */
package org.renrotro.nav.sensors

data class DepthData(
    val depthMeters: Double,
    val timestampMs: Long
)
