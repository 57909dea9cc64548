/*
 * Runs a simulated instrument display with no exit of its own: once a second it formats values
 * from the polar table at a fixed 8-knot true wind, sends them to the activity's display and polar
 * diagram, then steps the true wind angle.
 */
package org.renrotro.nav

import java.util.Locale
import kotlinx.coroutines.delay

suspend fun runMockDisplayLoop(mockPolarTable: PolarTable, activity: MainActivity) {
    var tws = 8.0
    var twa = 40.0
    var bsp = mockPolarTable.interpolateBsp(tws, twa)

    while (true) {
        // The apparent wind speed is TWS times 1.1, so 8.0 shows as 8.8.
        val awsStr = String.format(Locale.getDefault(), "%.1f", tws * 1.1)
        val twsStr = String.format(Locale.getDefault(), "%.1f", tws)
        val awaStr = "---"
        val twaStr = "---"
        val bspStr = String.format(Locale.getDefault(), "%.1f", bsp)
        val stwStr = String.format(Locale.getDefault(), "%.1f", bsp * 0.95)
        val vmgStr = run {
            // Exact Double equality, so VMG shows 0.0 unless some curve's tws is exactly tws.
            val vmg = mockPolarTable.curves.find { it.tws == tws }?.calculateVmg(twa, bsp) ?: 0.0
            String.format(Locale.getDefault(), "%.1f", vmg)
        }
        val depthStr = activity.getString(R.string.placeholder_depth_value)
        val polarStr = run {
            val polar = mockPolarTable.calculatePolarPercentage(tws, twa, bsp)
            String.format(Locale.getDefault(), "%.0f%%", polar)
        }
        val baroStr = activity.getString(R.string.placeholder_baro_value)
        activity.updateInstrumentDisplay(awsStr, twsStr, awaStr, twaStr, bspStr, stwStr, vmgStr, depthStr, polarStr, baroStr)
        activity.polarDiagramView.setCurrentPerformance(tws, twa, bsp)
        // TWA sweeps from 40 to 170 in half-degree steps and then wraps back to 40.
        twa += 0.5
        if (twa > 170.0) {
            twa = 40.0
        }
        bsp = mockPolarTable.interpolateBsp(tws, twa)
        // The loop ends only when the calling coroutine is cancelled, which this suspension point
        // observes.
        delay(1000)
    }
}
