/*
 * Passes each tidal current state to the activity's map-layer update, wrapped in the main
 * dispatcher so that update always runs on the main thread.
 */
package org.renrotro.nav

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Helper class to collect TidalCurrentState updates
 */
class TidalCurrentStateCollector(
    private val mainActivity: MainActivity
) : FlowCollector<TidalCurrentState> {
    override suspend fun emit(state: TidalCurrentState) {
        withContext(Dispatchers.Main) {
            mainActivity.updateTidalCurrentMapLayers(state)
        }
    }
}
