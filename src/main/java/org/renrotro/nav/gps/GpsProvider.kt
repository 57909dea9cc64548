/*
 * Contract for a position source: latest fix, start/stop and listener registration.
 */
package org.renrotro.nav.gps

interface GpsProvider {
    val position: GpsPosition?
    fun start()
    fun stop()
    fun addListener(listener: GpsListener)
    fun removeListener(listener: GpsListener)
}
