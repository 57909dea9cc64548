package org.renrotro.nav

/**
 * Represents a single data point on a polar diagram.
 * @param tWa The True Wind Angle for this data point.
 * @param bSp The Boat Speed for this data point.
 */
data class PolarPoint(val tWa: Double, val bSp: Double)
