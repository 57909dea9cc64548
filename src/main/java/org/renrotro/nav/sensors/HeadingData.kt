/*
 * Holds a true heading, optional magnetic heading and variation, and a timestamp.
 */
package org.renrotro.nav.sensors

data class HeadingData(
    val trueHeading: Double,
    val magneticHeading: Double?,
    val variation: Double?,
    val timestampMs: Long
)
