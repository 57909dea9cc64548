package org.renrotro.nav

/**
 * Represents a single data point on a polar diagram.
 * @param TWa The True Wind Angle for this data point.
 * @param BSp The Boat Speed for this data point.
 */
data class PolarPoint(val TWa: Double, val BSp: Double)
