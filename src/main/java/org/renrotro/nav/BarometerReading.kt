/*
 * Pairs one pressure in hPa with its capture time in epoch milliseconds.
 */
package org.renrotro.nav

data class BarometerReading(
    val pressureHpa: Float,
    val timestamp: Long = System.currentTimeMillis()
)
