/*
 * Turns each anchor-watch state from a flow into map layers and status text on the activity, with
 * all of the work run on the main dispatcher. When the watch is active and has an anchor, it
 * stores the state's radius on the activity. It then reads one location from the location
 * service's flow and compares the distance to the anchor against the radius, which picks either
 * the dragging message in the alarm colour or the normal message. In every other case it shows the
 * inactive text, or a waiting text when no location is available.
 */
package org.renrotro.nav

import androidx.core.content.ContextCompat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

/**
 * Helper class to collect AnchorWatchState updates
 */
class AnchorWatchStateCollector(
    private val mainActivity: MainActivity
) : FlowCollector<AnchorWatchState> {
    override suspend fun emit(state: AnchorWatchState) {
        withContext(Dispatchers.Main) {
            mainActivity.updateAnchorMapLayers(state)
            // Both conditions must hold, so an active state with no anchor location falls through
            // to the inactive message.
            if (state.isActive && state.anchorLocation != null) {
                // Update radius from state
                mainActivity.currentWatchCircleRadius = state.watchCircleRadiusMeters
                // Reads back the field it has just set, so the label shows the state's radius to
                // one decimal in the default locale.
                mainActivity.anchorRadiusText.text = String.format(Locale.getDefault(), "Radius: %.1fm", mainActivity.currentWatchCircleRadius)

                // Update status text with current distance
                // Get current distance from anchor
                // Suspends until the location flow yields a value. It gives null if the flow ends
                // empty or yields null.
                val currentLocation = LocationService.locationFlow.firstOrNull()?.toLocation()
                if (currentLocation != null) {
                    // Location.distanceTo gives metres, so subtracting watchCircleRadiusMeters
                    // leaves how far the boat is beyond the circle edge, or a negative value when
                    // it is inside.
                    val distance = state.anchorLocation!!.distanceTo(currentLocation)
                    val distanceDiff = distance - state.watchCircleRadiusMeters

                    // Example: with a radius of 30 and a distance of 42.5, the difference is 12.5
                    // and the dragging alarm text is shown. A distance of exactly 30 gives 0,
                    // which stays normal.
                    if (distanceDiff > 0) {
                        // Outside the watch circle
                        mainActivity.anchorStatusText.text = String.format(
                            Locale.getDefault(),
                            mainActivity.getString(R.string.anchor_active_dragging_format),
                            state.anchorLocation!!.latitude, state.anchorLocation!!.longitude,
                            state.watchCircleRadiusMeters, distance, distanceDiff
                        )
                        mainActivity.anchorStatusText.setTextColor(ContextCompat.getColor(mainActivity, R.color.instrument_text_alarm))
                    } else {
                        // Negating the difference passes the margin still inside the circle as a
                        // positive number, for example a radius of 30 and a distance of 25 gives
                        // 5.
                        mainActivity.anchorStatusText.text = String.format(
                            Locale.getDefault(),
                            mainActivity.getString(R.string.anchor_active_format),
                            state.anchorLocation!!.latitude, state.anchorLocation!!.longitude,
                            state.watchCircleRadiusMeters, distance, -distanceDiff
                        )
                        mainActivity.anchorStatusText.setTextColor(ContextCompat.getColor(mainActivity, R.color.instrument_text_normal))
                    }
                } else {
                    // Reached when the location flow gave no usable fix, so no distance or margin
                    // is shown yet.
                    mainActivity.anchorStatusText.text = "Anchor watch active (waiting for location...)"
                    mainActivity.anchorStatusText.setTextColor(ContextCompat.getColor(mainActivity, R.color.instrument_text_normal))
                }
            } else {
                // Anchor watch inactive
                mainActivity.anchorStatusText.text = mainActivity.getString(R.string.anchor_inactive)
                mainActivity.anchorStatusText.setTextColor(ContextCompat.getColor(mainActivity, R.color.instrument_text_normal))
            }
        }
    }
}
