package org.renrotro.nav

import kotlin.math.abs

/**
 * Represents a polar curve for a specific True Wind Speed (TWS), containing a list of [PolarPoint]s.
 * Provides functionality to interpolate Boat Speed (BSP) for a given True Wind Angle (TWA) and
 * to find optimal Velocity Made Good (VMG) angles for upwind and downwind sailing based on this curve.
 *
 * @property tws The True Wind Speed for which this curve is defined, in knots.
 * @property points A list of [PolarPoint] objects defining the curve. Must be sorted by TWA.
 * @throws IllegalArgumentException if the points list is empty, if TWA values are out of 0-180 range,
 *                                  or if points are not sorted by TWA.
 */
data class PolarCurve(val tws: Double, val points: List<PolarPoint>) {

    init {
        require(points.isNotEmpty()) { "PolarCurve must have at least one point." }
        require(points.all { it.twa in 0.0..180.0 }) { "TWA in PolarCurve must be between 0 and 180 degrees." }
        // Strictly increasing TWA also rules out duplicate angles, so the interpolation ratio
        // never divides by zero.
        require(points.zipWithNext().all { (curr, next) -> curr.twa < next.twa }) { "PolarPoints in a PolarCurve must be sorted by TWA." }
    }

    /**
     * Interpolates the Boat Speed (BSP) for a given True Wind Angle (TWA) using this polar curve.
     * The TWA is treated symmetrically (e.g., 30 deg and -30 deg are equivalent for BSP lookup).
     * If the input TWA is outside the range of TWAs defined in this specific curve, the BSP
     * of the nearest TWA point in this curve is returned.
     *
     * @param twa The True Wind Angle, in degrees, for which to find the BSP.
     * @return The interpolated Boat Speed, in knots.
     */
    fun interpolateBsp(twa: Double): Double {
        // Only the sign is folded; angles above 180 are not wrapped and get the last point's BSP.
        val effectiveTwa = abs(twa) // Assuming polar data is symmetric for TWA values (0-180)

        if (effectiveTwa <= points.first().twa) {
            return points.first().bsp // Return BSP for the lowest TWA in the curve
        }
        if (effectiveTwa > points.last().twa) {
            return points.last().bsp // Return BSP for the highest TWA in the curve
        }

        // Find the two points in this specific curve that surround the effectiveTwa
        for (i in 0 until points.size - 1) {
            val p1 = points[i]
            val p2 = points[i + 1]
            // Example: points (40, 5.0) and (60, 6.0) with twa 50 give a ratio of 0.5 and a BSP of
            // 5.5.
            if (effectiveTwa >= p1.twa && effectiveTwa <= p2.twa) {
                // Linear interpolation between p1 and p2
                val ratio = (effectiveTwa - p1.twa) / (p2.twa - p1.twa)
                return p1.bsp + ratio * (p2.bsp - p1.bsp)
            }
        }
        // Reached only for a NaN twa
        return 0.0
    }

    /**
     * Calculates Velocity Made Good (VMG) towards the wind.
     * VMG = BSP * cos(TWA in radians). A positive VMG means progress towards the wind source.
     *
     * @param twa The True Wind Angle in degrees.
     * @param bsp The Boat Speed in knots.
     * @return The calculated VMG in knots.
     */
    fun calculateVmg(twa: Double, bsp: Double): Double {
        // Example: bsp 6.0 at twa 60 gives 3.0; beyond 90 degrees the cosine makes VMG negative.
        return bsp * kotlin.math.cos(Math.toRadians(twa))
    }

    /**
     * Scans TWA values from 0 to 90 degrees, skipping those below the curve's first point, to find
     * the TWA that maximizes VMG upwind (towards the wind).
     * For upwind scanning, TWA is the angle from the bow to the true wind direction, typically 0-90 degrees.
     *
     * @return The TWA (0-90 degrees) that yields the maximum VMG (upwind) on this curve.
     */
    fun findOptimalUpwindTwa(): Double {
        // Starts below any real VMG, so the first angle scanned is always taken; strict > keeps
        // the lowest angle on ties.
        var maxVmg = -Double.MAX_VALUE
        var optimalTwa = 0.0

        // Whole-degree steps, so the result is always a whole number of degrees.
        for (twaDeg in 0..90) { // Scan TWA from 0 to 90 degrees
            val currentTwa = twaDeg.toDouble()
            // Below the first point interpolateBsp only repeats that point's speed.
            if (currentTwa < points.first().twa) continue
            val currentBsp = this.interpolateBsp(currentTwa)
            val currentVmg = calculateVmg(currentTwa, currentBsp)
            if (currentVmg > maxVmg) {
                maxVmg = currentVmg
                optimalTwa = currentTwa
            }
        }
        return optimalTwa
    }

    /**
     * Scans TWA values from 90 to 180 degrees, skipping those above the curve's last point, to find
     * the TWA that maximizes VMG downwind.
     * For downwind scanning, TWA is the angle from the bow (0-180 degrees), so downwind legs are 90-180.
     *
     * @return The TWA (90-180 degrees) that yields the maximum VMG (downwind) on this curve.
     */
    fun findOptimalDownwindTwa(): Double {
        var minVmg = Double.MAX_VALUE
        var optimalTwa = 180.0 // Default to dead run if no better angle found

        // Whole-degree steps; the first angle scanned replaces the 180 default unless its VMG is
        // NaN, and strict < keeps the lowest angle on ties.
        for (twaDeg in 90..180) { // Scan TWA from 90 to 180 degrees
            val currentTwa = twaDeg.toDouble()
            // Above the last point interpolateBsp only repeats that point's speed.
            if (currentTwa > points.last().twa) continue
            val currentBsp = this.interpolateBsp(currentTwa)
            val currentVmg = calculateVmg(currentTwa, currentBsp)
            // VMG towards the wind is negative downwind; the most negative value is the fastest progress down course.
            if (currentVmg < minVmg) {
                minVmg = currentVmg
                optimalTwa = currentTwa
            }
        }
        return optimalTwa
    }
}
