/*
 * Writes each barometer status to the activity's pressure value, trend label and trend graph,
 * switching to the main dispatcher because every step touches views.
 */
package org.renrotro.nav

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Helper class to collect BarometerStatus updates
 */
class BarometerStatusCollector(
    private val mainActivity: MainActivity
) : FlowCollector<BarometerStatus> {
    override suspend fun emit(status: BarometerStatus) {
        withContext(Dispatchers.Main) {
            // Shows pressure to one decimal with the default locale's separator, so 1013.27
            // appears as 1013.3 or 1013,3.
            mainActivity.valueBaro.text = String.format(Locale.getDefault(), "%.1f", status.currentPressureHpa)
            mainActivity.labelTrend.text = String.format(Locale.getDefault(), "TREND: %s", status.formatTrend())
            mainActivity.barometerTrendView.setHistory(status.history)
        }
    }
}
