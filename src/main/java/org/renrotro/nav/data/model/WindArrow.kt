package org.renrotro.nav.data.model

// ---------------------------------------------------------------------------
//  Domain models
// ---------------------------------------------------------------------------

/** One wind vector sample at a point. */
data class WindArrow(
    val lat:          Double,
    val lon:          Double,
    val speedKt:      Double,
    val directionDeg: Double,
) {
    /** True when the wind is below calm threshold. */
    val isCalm get() = speedKt < 1.0

    /** Direction with 360 degrees and above mapped to 0. */
    fun normalisedDirection(): Double = if (directionDeg >= 360.0) 0.0 else directionDeg

    /** Beaufort force (0..12) for the wind speed in knots. */
    fun beaufortScale(): Int = when {
        // Bands are checked in ascending order with strict upper bounds, so a speed exactly on a
        // boundary falls into the higher force, e.g. 4.0 kt gives 1 → 2.
        speedKt < 1.0  -> 0
        speedKt < 4.0  -> 1
        speedKt < 7.0  -> 2
        speedKt < 11.0 -> 3
        speedKt < 16.0 -> 4
        speedKt < 22.0 -> 5
        speedKt < 28.0 -> 6
        speedKt < 34.0 -> 7
        speedKt < 41.0 -> 8
        speedKt < 48.0 -> 9
        speedKt < 56.0 -> 10
        // Anything from 64 kt up, including very large values, maps to force 12.
        speedKt < 64.0 -> 11
        else           -> 12
    }
}
