// The host's part of the start and the tests: what Android does for this app, done under
// Robolectric. It grants location, hands the intents that the app starts to one LocationService,
// adds a pressure sensor, registers the MOB alarm's media and feeds fixes through LocationManager.
package org.renrotro.nav.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.MutableSharedFlow
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.renrotro.nav.GpsData
import org.renrotro.nav.LocationService
import org.renrotro.nav.PowerMode
import org.renrotro.nav.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<LocationService>? = null
    private var startId = 0
    private lateinit var pressureSensor: Sensor

    val locationService: LocationService? get() = service?.get()

    fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    )

    /** Hands each intent started since the last call to the one LocationService, creating it first. */
    fun pumpServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(LocationService::class.java, intent).create().also { service = it }
            @Suppress("DEPRECATION") controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /** Destroys the service and clears the last fix that the service's flows keep for the next run. */
    @Suppress("UNCHECKED_CAST")
    fun stopService() {
        service?.destroy()
        service = null
        (LocationService.locationFlow as MutableSharedFlow<GpsData>).resetReplayCache()
    }

    fun addPressureSensor() {
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE).also { shadowOf(sensorManager()).addSensor(it) }
    }

    fun sendPressure(hpa: Float) = shadowOf(sensorManager()).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(pressureSensor).setValues(floatArrayOf(hpa)).build()
    )

    private fun sensorManager() = app.getSystemService(SensorManager::class.java)

    fun registerMobAlarm() = ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.mob_alarm}"), ShadowMediaPlayer.MediaInfo(1000, 0)
    )

    /**
     * Feeds one GPS fix. The clock first moves on by the service's current fix interval, since
     * LocationManager drops fixes that come faster than a listener asked for.
     */
    fun sendFix(lat: Double, lon: Double, speed: Float = 0f, bearing: Float = 0f) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(LocationService.currentPowerMode.value.gpsUpdateIntervalMillis))
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.speed = speed; this.bearing = bearing
            accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle()
    }

    /** The map that the MapView stand-in hands out (at once). */
    fun map(view: MapView): MapLibreMap {
        var map: MapLibreMap? = null
        view.getMapAsync { map = it }
        return map!!
    }

    /** Waits until the service is in [mode] and its one GPS request has that mode's interval. */
    fun awaitPowerMode(mode: PowerMode) = waitUntil("power mode $mode") {
        LocationService.currentPowerMode.value == mode && shadowOf(app.getSystemService(LocationManager::class.java))
            .getLocationRequests(LocationManager.GPS_PROVIDER).singleOrNull()?.intervalMillis == mode.gpsUpdateIntervalMillis
    }

    /** Runs what is due on the main looper and hands on any service intents that it started. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        pumpServices()
    }

    /**
     * Idles until [done] holds, letting background threads go on between tries for up to about
     * [seconds] of real time (Robolectric's clock stands still meanwhile).
     */
    fun waitUntil(what: String, seconds: Int = 15, done: () -> Boolean) {
        repeat(seconds * 50) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out waiting for $what")
    }

    /** Draws the activity's window into a PNG (needs Robolectric's NATIVE graphics). */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.path}")
    }
}
