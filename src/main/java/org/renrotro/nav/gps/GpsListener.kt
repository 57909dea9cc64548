/*
 * Callbacks a GpsProvider sends for each new fix and for a lost fix.
 */
package org.renrotro.nav.gps

interface GpsListener {
    fun onPositionUpdate(position: GpsPosition)
    fun onFixLost()
}
