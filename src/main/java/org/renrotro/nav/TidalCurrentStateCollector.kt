package org.renrotro.nav

/**
 * Helper class to collect TidalCurrentState updates
 */
class TidalCurrentStateCollector(
    private val mainActivity: MainActivity
) : kotlinx.coroutines.flow.FlowCollector<TidalCurrentState> {
    /**
     * Hands each tidal state straight to the map on the main thread.
     */
    override suspend fun emit(state: TidalCurrentState) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            mainActivity.updateTidalCurrentMapLayers(state)
        }
    }
}
