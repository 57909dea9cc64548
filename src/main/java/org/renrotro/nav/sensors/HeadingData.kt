package org.renrotro.nav.sensors

/**
 * True heading is always present; magnetic heading and variation are null when unknown.
 */
data class HeadingData(
    val headingDegreesTrue: Double,
    val headingDegreesMagnetic: Double?,
    val magneticVariation: Double?,
    val timestampMs: Long
)
