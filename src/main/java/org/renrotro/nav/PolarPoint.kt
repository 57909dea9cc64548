package org.renrotro.nav

/**
 * Represents a single data point on a polar diagram.
 * @param twa The True Wind Angle for this data point.
 * @param bsp The Boat Speed for this data point.
 */
data class PolarPoint(val twa: Double, val bsp: Double)
