package org.renrotro.nav

import android.location.Location
import kotlin.math.asin
import kotlin.math.cos

data class AnchorWatchState(
    val anchorLocation: Location? = null,
    val watchCircleRadiusMeters: Double = DEFAULT_WATCH_CIRCLE_RADIUS_METERS,
    val setTimeMillis: Long = 0L,
    val isActive: Boolean = false
) {
    companion object {
        const val DEFAULT_WATCH_CIRCLE_RADIUS_METERS = 50.0

        /**
         * Calculate a recommended watch circle radius based on anchoring theory.
         * @param depthMeters Total depth of water at the anchor location.
         * @param freeboardMeters Height of the bow roller (or deck anchor point) above the water.
         * @param rodeOutMeters Amount of anchor rode deployed (scope).
         * @return Recommended radius in meters.
         */
        fun calculateRecommendedWatchCircleRadius(
            depthMeters: Double,
            freeboardMeters: Double,
            rodeOutMeters: Double
        ): Double {
            // Rode that is zero or negative, or a negative depth or freeboard, gives a radius of
            // 0.
            if (rodeOutMeters <= 0.0 || depthMeters < 0.0 || freeboardMeters < 0.0) return 0.0

            // Vertical distance is depth plus freeboard; for example 5 m plus 1 m gives 6 m.
            val totalVerticalDistance = depthMeters + freeboardMeters

            // If the vertical distance exceeds the rode out (which happens if you use very short scope),
            // the radius would technically be 0 if we want the rode to be tight.
            if (totalVerticalDistance > rodeOutMeters) {
                // This also keeps sinVal at or below 1, which asin needs.
                return 0.0
            }

            // With 6 m vertical and 30 m rode, sinVal is 0.2 and the radius is about 29.39 m.
            val sinVal = totalVerticalDistance / rodeOutMeters
            val angleRad = asin(sinVal)

            // Radius = Rode Out * cos(angle)
            return rodeOutMeters * cos(angleRad)
        }
    }

    /**
     * Checks if the current location is outside the watch circle.
     */
    fun isDragging(currentLocation: Location): Boolean {
        val anchor = anchorLocation ?: return false
        // An inactive watch never reports dragging, even when an anchor location is set.
        if (!isActive) return false

        val distanceMeters = anchor.distanceTo(currentLocation)
        // A position exactly on the circle edge does not count as dragging.
        return distanceMeters > watchCircleRadiusMeters
    }
}
