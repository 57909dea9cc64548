/*
 * Converts Android GPS fixes into GpsPosition values, keeps the latest for polling and pushes each
 * one to registered listeners. start subscribes on the main looper and arms a 10-second timer that
 * every fix resets; if the timer expires, listeners get onFixLost once. stop unsubscribes and
 * cancels the timer, and the last position stays readable.
 */
package org.renrotro.nav.gps

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class DeviceGpsProvider(
    private val context: Context,
    private val updateIntervalMs: Long = 1_000L,
) : GpsProvider {

    /**
     * Written on the main thread but readable from any thread through position; it is never
     * cleared, so it keeps the last fix after a loss or a stop.
     */
    @Volatile private var currentPosition: GpsPosition? = null
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableListOf<GpsListener>()
    private val lock = Any()
    private val fixLostHandler = Handler(Looper.getMainLooper())
    private val fixLostRunnable = Runnable {
        val snapshot = synchronized(lock) { listeners.toList() }
        snapshot.forEach { it.onFixLost() }
    }

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val pos =
                GpsPosition(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    // Android Location speed is m/s; DeviceGpsProvider stores knots, so multiply once at ingest.
                    sog = location.speed * 1.94384,
                    cog = location.bearing.toDouble(),
                    timestampMs = location.time,
                )
            currentPosition = pos
            rescheduleFixLostTimer()
            // Listeners are copied under the lock and called outside it, so a callback may add or
            // remove listeners while the loop runs.
            synchronized(lock) { listeners.toList() }.forEach { it.onPositionUpdate(pos) }
        }

        @Deprecated("Deprecated in API level 29")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    override val position: GpsPosition? get() = currentPosition

    override fun start() {
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            updateIntervalMs,
            0f,
            locationListener,
            Looper.getMainLooper(),
        )
        // The timer is armed before any fix arrives, so a receiver that never gets a fix still
        // reports onFixLost 10 s after start.
        rescheduleFixLostTimer()
    }

    override fun stop() {
        locationManager.removeUpdates(locationListener)
        fixLostHandler.removeCallbacks(fixLostRunnable)
    }

    override fun addListener(listener: GpsListener) {
        synchronized(lock) {
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: GpsListener) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    private fun rescheduleFixLostTimer() {
        // Removing first keeps at most one runnable pending, so each fix moves the deadline to 10
        // s after that fix.
        fixLostHandler.removeCallbacks(fixLostRunnable)
        fixLostHandler.postDelayed(fixLostRunnable, FIX_LOST_TIMEOUT_MS)
    }

    companion object {
        private const val FIX_LOST_TIMEOUT_MS = 10_000L
    }
}
