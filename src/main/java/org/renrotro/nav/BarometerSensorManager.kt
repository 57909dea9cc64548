/*
 * Turns pressure-sensor events into a BarometerStatus that is published through a StateFlow. Every
 * event replaces the current pressure. A reading joins history at most once per 15 minutes, and
 * readings older than 24 hours are dropped. The 3-hour change is measured across that sampled
 * history and mapped to a PressureTrend. start registers the listener only if the device has a
 * pressure sensor, and stop unregisters it.
 */
package org.renrotro.nav

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BarometerSensorManager(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null on devices without a barometer, which start checks before registering.
     */
    private val pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)

    private val _barometerStatus = MutableStateFlow(BarometerStatus())
    val barometerStatus: StateFlow<BarometerStatus> = _barometerStatus.asStateFlow()

    /**
     * Kept outside the flow state. A value of zero is harmless because an empty history forces the
     * first sample.
     */
    private var lastHistorySampleTime = 0L
    private val historyMaxDurationMs = TimeUnit.HOURS.toMillis(24)
    private val historySampleIntervalMs = TimeUnit.MINUTES.toMillis(15)

    fun start() {
        if (pressureSensor != null) {
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL)
            Log.d("BarometerManager", "Pressure sensor registered")
        } else {
            Log.w("BarometerManager", "No pressure sensor found on this device")
        }
    }

    fun stop() {
        sensorManager.unregisterListener(this)
        Log.d("BarometerManager", "Pressure sensor unregistered")
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_PRESSURE) {
            // For TYPE_PRESSURE, values[0] is atmospheric pressure in hPa.
            val pressure = event.values[0]
            updateCurrentPressure(pressure)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun updateCurrentPressure(pressure: Float) {
        val now = System.currentTimeMillis()

        _barometerStatus.update { current ->
            // Sample history every historySampleIntervalMs
            val newHistory = if (current.history.isEmpty() || now - lastHistorySampleTime >= historySampleIntervalMs) {
                lastHistorySampleTime = now
                (current.history + BarometerReading(pressure, now))
                    .filter { now - it.timestamp <= historyMaxDurationMs }
            } else {
                current.history
            }

            // Because this uses only sampled history, the change stays fixed between samples even
            // as currentPressureHpa moves.
            val change3h = calculatePressureChange(newHistory, now, TimeUnit.HOURS.toMillis(3))
            val trend = determineTrend(change3h)

            current.copy(
                currentPressureHpa = pressure,
                trend = trend,
                pressureChange3h = change3h,
                history = newHistory
            )
        }
    }

    private fun calculatePressureChange(history: List<BarometerReading>, now: Long, durationMs: Long): Float {
        if (history.isEmpty()) return 0f
        val targetTime = now - durationMs

        // Find pressure closest to target time or just the oldest if no history that long
        val oldReading = history.firstOrNull { it.timestamp >= targetTime } ?: history.first()
        val currentReading = history.last()

        return currentReading.pressureHpa - oldReading.pressureHpa
    }

    /**
     * Example: a change of -1.2 passes neither rising test, misses -2.0, meets -0.5 and gives
     * FALLING.
     */
    private fun determineTrend(change3h: Float): PressureTrend {
        return when {
            change3h >= 2.0f -> PressureTrend.RISING_FAST
            change3h >= 0.5f -> PressureTrend.RISING
            change3h <= -2.0f -> PressureTrend.FALLING_FAST
            change3h <= -0.5f -> PressureTrend.FALLING
            else -> PressureTrend.STEADY
        }
    }
}
