/*
 * JVM tests of PolarCurve and PolarTable. A curve interpolates boat speed linearly between TWA
 * points, and a table interpolates between curves by TWS. The tests also cover optimal upwind and
 * downwind VMG angles, the polar percentage and the argument checks in the constructors. The light
 * (6 kn) and fresh (10 kn) curves form the two-curve table that most cases use.
 */
package org.renrotro.nav

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PolarTest {
    private fun curve(tws: Double, vararg p: Pair<Double, Double>) = PolarCurve(tws, p.map { PolarPoint(it.first, it.second) })
    private val light = curve(6.0, 0.0 to 0.0, 45.0 to 6.0, 90.0 to 7.0, 150.0 to 8.0, 180.0 to 4.0)
    private val fresh = curve(10.0, 0.0 to 0.0, 40.0 to 7.0, 90.0 to 8.0, 140.0 to 9.0, 180.0 to 3.0)
    private val table = PolarTable(listOf(light, fresh))

    @Test
    fun curveInterpolatesBetweenPointsWithEdgesAndSymmetry() {
        val c = curve(8.0, 40.0 to 5.0, 60.0 to 6.0)
        // 50° is halfway between 40° (5.0) and 60° (6.0), giving 5.5. -50° gives the same value,
        // so the sign of the angle is ignored. Angles outside the points clamp to the end speeds.
        assertEquals(5.5, c.interpolateBsp(50.0), 1e-9)
        assertEquals(5.5, c.interpolateBsp(-50.0), 1e-9)
        assertEquals(5.0, c.interpolateBsp(20.0), 0.0)
        assertEquals(6.0, c.interpolateBsp(170.0), 0.0)
    }

    @Test
    fun tableInterpolatesBetweenCurvesAndUsesEdgeCurves() {
        // 8 kn is halfway between 6 and 10 kn, so at 90° the speed is (7 + 8) / 2 = 7.5. At 6 kn
        // and 60°, the light curve gives 6 + 15/45 = 6⅓. TWS below or above the table uses the
        // edge curve.
        assertEquals(7.5, table.interpolateBsp(8.0, 90.0), 1e-9)
        assertEquals(6.0 + 1.0 / 3, table.interpolateBsp(6.0, 60.0), 1e-9)
        assertEquals(7.0, table.interpolateBsp(3.0, 90.0), 0.0)
        assertEquals(8.0, table.interpolateBsp(14.0, 90.0), 0.0)
    }

    @Test
    fun optimalVmgAnglesPerCurveAndBlended() {
        assertEquals(45.0, light.findOptimalUpwindTwa(), 0.0)
        assertEquals(150.0, light.findOptimalDownwindTwa(), 0.0)
        assertEquals(40.0, fresh.findOptimalUpwindTwa(), 0.0)
        assertEquals(140.0, fresh.findOptimalDownwindTwa(), 0.0)
        // At 8 kn the table averages the two curves' best angles: (45 + 40) / 2 = 42.5 and (150 +
        // 140) / 2 = 145. Out-of-range TWS uses the edge curve's angle.
        assertEquals(42.5, table.findOptimalUpwindTwa(8.0), 1e-9)
        assertEquals(145.0, table.findOptimalDownwindTwa(8.0), 1e-9)
        assertEquals(45.0, table.findOptimalUpwindTwa(2.0), 0.0)
        assertEquals(140.0, table.findOptimalDownwindTwa(20.0), 0.0)
        val clipped = curve(8.0, 30.0 to 3.0, 45.0 to 4.0, 90.0 to 4.8, 150.0 to 4.0)
        // The best upwind angle, 44°, lies between table points, so the search covers interpolated
        // angles and not just listed ones.
        assertEquals(44.0, clipped.findOptimalUpwindTwa(), 0.0)
        assertEquals(150.0, clipped.findOptimalDownwindTwa(), 0.0)
    }

    @Test
    fun polarPercentage() {
        // Percentage is actual speed divided by polar speed: 7.5 against 7.5 gives 100, and 3.75
        // gives 50. At TWA 0 the polar speed is 0, and the result is 0 with no division error.
        assertEquals(100.0, table.calculatePolarPercentage(8.0, 90.0, 7.5), 1e-9)
        assertEquals(50.0, table.calculatePolarPercentage(8.0, 90.0, 3.75), 1e-9)
        assertEquals(0.0, table.calculatePolarPercentage(8.0, 0.0, 3.0), 0.0)
    }

    @Test
    fun initChecksRejectBadTables() {
        // Rejected in order: descending angles, duplicate angle, no points, angle above 180,
        // negative angle, TWS not ascending, duplicate TWS, empty table.
        val bad = listOf(
            { curve(6.0, 90.0 to 5.0, 45.0 to 4.0) },
            { curve(6.0, 45.0 to 4.0, 45.0 to 5.0) },
            { PolarCurve(6.0, emptyList()) },
            { curve(6.0, 45.0 to 4.0, 190.0 to 5.0) },
            { curve(6.0, -10.0 to 4.0, 45.0 to 5.0) },
            { PolarTable(listOf(fresh, light)) },
            { PolarTable(listOf(light, light)) },
            { PolarTable(emptyList()) },
        )
        bad.forEachIndexed { i, make -> assertThrows("case $i", IllegalArgumentException::class.java) { make() } }
    }
}
