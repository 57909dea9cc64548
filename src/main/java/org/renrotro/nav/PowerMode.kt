package org.renrotro.nav

/**
 * Enum to define the different power modes for the application.
 *
 * @param gpsUpdateIntervalMillis The desired update interval for GPS location updates in this mode.
 */
enum class PowerMode(val gpsUpdateIntervalMillis: Long) {
    /**
     * Used as the GPS update interval in milliseconds, so FULL asks for one fix per second.
     */
    FULL(gpsUpdateIntervalMillis = 1000),         // High frequency updates
    ECONOMY(gpsUpdateIntervalMillis = 5000),      // Low frequency updates
    ANCHOR_WATCH(gpsUpdateIntervalMillis = 10000) // Very low frequency
}
