/*
 * Holds the latest barometer values, defaulting to standard sea-level pressure and a steady trend,
 * and formats them as locale-aware display strings.
 */
package org.renrotro.nav

import java.util.Locale

data class BarometerStatus(
    val currentPressureHpa: Float = 1013.25f, // Standard pressure as default
    val trend: PressureTrend = PressureTrend.STEADY,
    val pressureChange3h: Float = 0f,
    val history: List<BarometerReading> = emptyList()
) {
    fun formatPressure(): String = String.format(Locale.getDefault(), "%.1f hPa", currentPressureHpa)
    fun formatTrend(): String {
        // Negative values already carry a minus, giving for example "FALLING (-1.2 hPa/3h)".
        val sign = if (pressureChange3h >= 0) "+" else ""
        return String.format(Locale.getDefault(), "%s (%s%.1f hPa/3h)", trend.toString(), sign, pressureChange3h)
    }
}
