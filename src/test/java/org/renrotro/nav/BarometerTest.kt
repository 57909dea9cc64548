/*
 * Robolectric tests of barometer handling: readings flowing from a sensor to the readout, the
 * trend label and the chart history; how often history is sampled and how long it is kept; the
 * three-hour trend thresholds; and the status text formats. Readings are sent as synthetic sensor
 * events while Robolectric's clock is advanced, and the instrumented manager reads that clock.
 */
package org.renrotro.nav

import android.hardware.Sensor
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotro.nav.start.Host
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
// Instrumented so that its System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = ["org.renrotro.nav.BarometerSensorManager"])
class BarometerTest {
    @After fun tearDown() = Host.stopService()

    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
    /**
     * Passes a synthetic pressure event straight to onSensorChanged and returns the status at
     * once, so no registered sensor is needed.
     */
    private fun BarometerSensorManager.send(hpa: Float): BarometerStatus {
        onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(hpa)).build())
        return barometerStatus.value
    }
    private fun advance(minutes: Long) = ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes))

    @Test
    fun sensorReadingsFillBaroTrendAndChart() {
        Host.grantLocation()
        Host.addPressureSensor()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.pumpServices()
        // Readings 15 minutes apart each enter the history.
        for (hpa in listOf(1010.0f, 1011.0f, 1012.4f)) { Host.sendPressure(hpa); advance(15) }
        Host.waitUntil("the baro readout") { activity.findViewById<TextView>(R.id.value_baro).text.toString() == "1012.4" }
        // The change is 1012.4 - 1010.0 = +2.4 hPa.
        assertEquals("TREND: Rising Fast (+2.4 hPa/3h)", activity.findViewById<TextView>(R.id.label_trend).text.toString())
        val history = BarometerTrendView::class.java.getDeclaredField("history").apply { isAccessible = true }
            .get(activity.findViewById(R.id.barometer_trend_view)) as List<*>
        assertEquals(listOf(1010.0f, 1011.0f, 1012.4f), history.map { (it as BarometerReading).pressureHpa })
    }

    /**
     * Timeline: 1000 recorded at 0 min; 1003 at 14 min updates the current value only; 1003 at 15
     * min is recorded; 1010 at 720 min is recorded; 1011 at 1441 min is recorded, and the 1000
     * sample, now 1441 minutes old, is dropped for being older than 24 hours.
     */
    @Test
    fun historySamplesEvery15MinutesAndKeeps24Hours() {
        val m = BarometerSensorManager(Host.app)
        m.send(1000f)
        advance(14)
        val s = m.send(1003f)
        assertEquals(1003f, s.currentPressureHpa)
        assertEquals(listOf(1000f), s.history.map { it.pressureHpa })
        advance(1)
        assertEquals(listOf(1000f, 1003f), m.send(1003f).history.map { it.pressureHpa })
        advance(12 * 60 - 15)
        m.send(1010f)
        advance(12 * 60 + 1)
        assertEquals(listOf(1003f, 1010f, 1011f), m.send(1011f).history.map { it.pressureHpa })
    }

    @Test
    fun trendThresholdsUseThreeHourChange() {
        val cases = mapOf(
            2.0f to PressureTrend.RISING_FAST, 1.75f to PressureTrend.RISING, 0.5f to PressureTrend.RISING,
            0.25f to PressureTrend.STEADY, -0.25f to PressureTrend.STEADY, -0.5f to PressureTrend.FALLING,
            -1.75f to PressureTrend.FALLING, -2.0f to PressureTrend.FALLING_FAST,
        )
        for ((change, trend) in cases) {
            val m = BarometerSensorManager(Host.app)
            m.send(990f)
            advance(60)
            m.send(1000f)
            advance(180)
            val s = m.send(1000f + change)
            assertEquals("change $change", change, s.pressureChange3h, 1e-4f)
            assertEquals("change $change", trend, s.trend)
        }
    }

    @Test
    fun statusFormats() {
        // 1009.87 rounds to 1009.9, and the change always carries its sign, including +0.0.
        assertEquals("1009.9 hPa", BarometerStatus(currentPressureHpa = 1009.87f).formatPressure())
        assertEquals("Rising (+1.2 hPa/3h)", BarometerStatus(trend = PressureTrend.RISING, pressureChange3h = 1.2f).formatTrend())
        assertEquals("Steady (+0.0 hPa/3h)", BarometerStatus().formatTrend())
        assertEquals("Falling Fast (-2.5 hPa/3h)", BarometerStatus(trend = PressureTrend.FALLING_FAST, pressureChange3h = -2.5f).formatTrend())
    }
}
