/*
 * Runs runMockDisplayLoop on the activity's lifecycle scope with the table from its private
 * createMockPolarTable method. It checks the text of each instrument value and the polar diagram's
 * private currentTwa, once after the first pass and again after one second of main-looper time. It
 * ends by cancelling the job and confirming that the loop stops.
 */
package org.renrotro.nav

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MockDisplayLoopTest {
    @Test
    fun loopFillsPanelAndSweepsTwa() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val table = MainActivity::class.java.getDeclaredMethod("createMockPolarTable").apply { isAccessible = true }.invoke(activity) as PolarTable
        val twa = PolarDiagramView::class.java.getDeclaredField("currentTwa").apply { isAccessible = true }
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The loop runs on the main looper, so the idle() call below runs its first pass before
        // anything is asserted.
        val job = activity.lifecycleScope.launch { runMockDisplayLoop(table, activity) }
        shadowOf(Looper.getMainLooper()).idle()

        // Heading, COG, depth and baro show dash placeholders because the loop writes no values
        // for them.
        val expected = mapOf(
            R.id.value_aws to "8.8", R.id.value_tws to "8.0", R.id.value_hdg to "---", R.id.value_cog to "---",
            R.id.value_bsp to "4.7", R.id.value_sog to "4.4", R.id.value_vmg to "3.6", R.id.value_polar_pct to "100%",
            R.id.value_depth to "--.-", R.id.value_baro to "----.-",
        )
        expected.forEach { (id, value) -> assertEquals(value, text(id)) }
        assertEquals(40.0, twa.get(activity.polarDiagramView) as Double, 0.0)

        // One simulated second moves TWA from 40 to 40.5 and SOG from 4.4 to 4.5, which shows the
        // loop steps with the main-looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(40.5, twa.get(activity.polarDiagramView) as Double, 0.0)
        assertEquals("4.5", text(R.id.value_sog))
        job.cancel()
        // Idling again lets the cancellation reach the suspended loop, so the job completes.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(job.isCompleted)
    }
}
