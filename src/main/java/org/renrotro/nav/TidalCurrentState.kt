package org.renrotro.nav

/**
 * What the tidal overlay shows: whether it is visible, and the currents on the grid.
 */
data class TidalCurrentState(
    val isVisible: Boolean = false,
    val currents: List<TidalCurrent> = emptyList()
)
