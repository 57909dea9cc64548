// Stand-in for the Google Play services fused location client (the real one needs the Play services
// app): hands requests on to Android's LocationManager GPS provider, which Robolectric serves.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(
    val priority: Int,
    val intervalMillis: Long,
    val minUpdateIntervalMillis: Long,
) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis

        fun setMinUpdateIntervalMillis(minUpdateIntervalMillis: Long): Builder =
            apply { this.minUpdateIntervalMillis = minUpdateIntervalMillis }

        fun build(): LocationRequest = LocationRequest(priority, intervalMillis, minUpdateIntervalMillis)
    }
}

/** A batch of fixes, oldest first. */
class LocationResult(val locations: List<Location>) {
    /** The newest fix, or null for an empty batch. */
    val lastLocation: Location? get() = locations.lastOrNull()
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)
}

class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * Registers one GPS listener for the callback (replacing any earlier one for it), with the
     * request's interval and 0 m, on the looper; each fix reaches the callback as a LocationResult.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        val listener = LocationListener { location -> callback.onLocationResult(LocationResult(listOf(location))) }
        listeners[callback] = listener
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener, looper)
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }

    /** The GPS provider's last known fix, or null if there is none. */
    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() = Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
}
