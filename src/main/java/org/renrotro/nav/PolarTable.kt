package org.renrotro.nav

/**
 * Represents a full polar table with multiple speed curves.
 * @param curves A list of PolarCurve objects, sorted by increasing true wind speed.
 */
data class PolarTable(val curves: List<PolarCurve>) {
    init {
        require(curves.isNotEmpty()) { "PolarTable must have at least one curve." }
        // Ensure curves are strictly sorted by TWS
        require(curves.zipWithNext().all { (a, b) -> a.tws < b.tws }) { "PolarCurves in a PolarTable must be sorted by TWS." }
    }

    /**
     * Interpolates the target Boat Speed for a given True Wind Speed and True Wind Angle.
     * Wind speeds outside the table range use the nearest edge curve.
     *
     * @param tws The true wind speed.
     * @param twa The true wind angle (0-180 degrees).
     * @return The interpolated target boat speed.
     */
    fun interpolateBsp(tws: Double, twa: Double): Double {
        // If tws is below the minimum, use the lowest speed curve
        if (tws <= curves.first().tws) {
            return curves.first().interpolateBsp(twa)
        }

        // If tws is above the maximum, use the highest speed curve
        if (tws >= curves.last().tws) {
            return curves.last().interpolateBsp(twa)
        }

        // Find the two curves that bracket the given tws
        for (i in 0 until curves.size - 1) {
            val lowerCurve = curves[i]
            val upperCurve = curves[i + 1]

            // The edge checks above ensure tws lies strictly between the first and last curve, so
            // some pair always matches and the divisor below is never zero, because the init block
            // requires strictly rising wind speeds.
            if (tws >= lowerCurve.tws && tws <= upperCurve.tws) {
                val twsLower = lowerCurve.tws
                val twsUpper = upperCurve.tws

                // Interpolate BSP at the target twa for each of the two bracketing curves
                val bspAtLowerCurve = lowerCurve.interpolateBsp(twa)
                val bspAtUpperCurve = upperCurve.interpolateBsp(twa)

                // Now, interpolate between these two BSP values based on tws
                val ratio = (tws - twsLower) / (twsUpper - twsLower)
                return bspAtLowerCurve + (bspAtUpperCurve - bspAtLowerCurve) * ratio
            }
        }

        // This is reached only if tws is NaN, because every comparison with NaN is false.
        return 0.0 // Should not be reached if tws is within the range of curves
    }

    /**
     * Finds the optimal upwind TWA for a given True Wind Speed by interpolating between curves.
     *
     * @param tws The true wind speed.
     * @return The interpolated optimal upwind TWA.
     */
    fun findOptimalUpwindTwa(tws: Double): Double {
        if (tws <= curves.first().tws) return curves.first().findOptimalUpwindTwa()
        if (tws >= curves.last().tws) return curves.last().findOptimalUpwindTwa()

        for (i in 0 until curves.size - 1) {
            val lowerCurve = curves[i]
            val upperCurve = curves[i + 1]
            if (tws >= lowerCurve.tws && tws <= upperCurve.tws) {
                val optimalLower = lowerCurve.findOptimalUpwindTwa()
                val optimalUpper = upperCurve.findOptimalUpwindTwa()
                val ratio = (tws - lowerCurve.tws) / (upperCurve.tws - lowerCurve.tws)
                // The optimal angle is blended linearly between the two neighbouring curves, so it
                // may be an angle that is not a sample point on either curve.
                return optimalLower + (optimalUpper - optimalLower) * ratio
            }
        }
        return 0.0
    }

    /**
     * Finds the optimal downwind TWA for a given True Wind Speed by interpolating between curves.
     *
     * @param tws The true wind speed.
     * @return The interpolated optimal downwind TWA.
     */
    fun findOptimalDownwindTwa(tws: Double): Double {
        if (tws <= curves.first().tws) return curves.first().findOptimalDownwindTwa()
        if (tws >= curves.last().tws) return curves.last().findOptimalDownwindTwa()

        for (i in 0 until curves.size - 1) {
            val lowerCurve = curves[i]
            val upperCurve = curves[i + 1]
            if (tws >= lowerCurve.tws && tws <= upperCurve.tws) {
                val optimalLower = lowerCurve.findOptimalDownwindTwa()
                val optimalUpper = upperCurve.findOptimalDownwindTwa()
                val ratio = (tws - lowerCurve.tws) / (upperCurve.tws - lowerCurve.tws)
                return optimalLower + (optimalUpper - optimalLower) * ratio
            }
        }
        return 0.0
    }

    /**
     * Calculates the current polar performance percentage.
     * @param currentTws The current true wind speed.
     * @param currentTwa The current true wind angle.
     * @param currentBsp The current boat speed through water.
     * @return The performance as a percentage of the target, or 0 if there is no positive target.
     */
    fun calculatePolarPercentage(currentTws: Double, currentTwa: Double, currentBsp: Double): Double {
        val targetBsp = interpolateBsp(currentTws, currentTwa)
        // Returns 0 when the target is zero or negative, avoiding a division by zero; a boat at
        // the target speed scores 100.
        return if (targetBsp > 0) (currentBsp / targetBsp) * 100.0 else 0.0
    }
}
