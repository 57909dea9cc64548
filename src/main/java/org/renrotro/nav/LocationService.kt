/*
 * Runs a foreground Android service that gathers GPS fixes from the fused location provider,
 * barometer status and NMEA sensor data. It republishes all of them through companion-object
 * flows, so any part of the process can observe them without binding. Each location fix is emitted
 * to the location flow and checked against the anchor watch state. The alarm starts once when a
 * fix counts as dragging and stops when fixes stop counting as dragging or the watch ends. Intents
 * handled in onStartCommand start and stop everything, control anchor watch and its radius, and
 * toggle the tidal overlay. onCreate must run first because it builds the clients and the location
 * callback that every command uses.
 */
package org.renrotro.nav

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.tasks.await

import org.renrotro.nav.gps.GpsPosition
import org.renrotro.nav.nmea.NmeaParser
import org.renrotro.nav.nmea.NmeaStreamManager
import org.renrotro.nav.sensors.DepthData
import org.renrotro.nav.sensors.HeadingData
import org.renrotro.nav.sensors.WindData

/**
 * Nothing can bind to this service (onBind returns null), so callers reach it only through start
 * intents and read its output through the companion flows.
 */
class LocationService : Service() {

    /**
     * Set in onCreate; any use before onCreate throws UninitializedPropertyAccessException, like
     * the other lateinit fields.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling the others, so a crash
     * in one forwarding collector leaves the tidal loop and the other collectors running.
     * onDestroy cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private lateinit var anchorAlarmManager: AnchorAlarmManager
    /**
     * Edge flag for the alarm, so startAlarm and stopAlarm are called once per transition rather
     * than on every fix.
     */
    private var isAlarmTriggered = false
    private var anchorWatchStart: Job? = null // Pending start, cancelled by a stop that comes first
    private lateinit var barometerSensorManager: BarometerSensorManager
    private lateinit var nmeaStreamManager: NmeaStreamManager
    private lateinit var nmeaParser: NmeaParser

    private val NOTIFICATION_CHANNEL_ID = "location_service_channel"
    /**
     * Used by startForeground; the notification is built on NOTIFICATION_CHANNEL_ID, which
     * createNotificationChannel registers in onCreate.
     */
    private val NOTIFICATION_ID = 123

    companion object {
        const val ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE"
        const val ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE"
        const val ACTION_START_ANCHOR_WATCH = "ACTION_START_ANCHOR_WATCH"
        const val ACTION_STOP_ANCHOR_WATCH = "ACTION_STOP_ANCHOR_WATCH"
        const val ACTION_UPDATE_WATCH_RADIUS = "ACTION_UPDATE_WATCH_RADIUS"
        const val ACTION_TOGGLE_TIDAL_VISIBILITY = "ACTION_TOGGLE_TIDAL_VISIBILITY"
        const val EXTRA_WATCH_RADIUS = "extra_watch_radius"
        const val EXTRA_TIDAL_VISIBILITY = "extra_tidal_visibility"

        /**
         * With replay = 1 a new subscriber immediately gets the most recent fix. emit can still
         * suspend on a slow subscriber, which is why the callback emits from a launched coroutine.
         */
        private val _locationFlow = MutableSharedFlow<GpsData>(replay = 1)
        val locationFlow: SharedFlow<GpsData> = _locationFlow

        /**
         * Shared across the process because it lives in the companion object, so its value
         * outlives a single service instance; onDestroy resets it for that reason.
         */
        private val _anchorWatchState = MutableStateFlow(AnchorWatchState())
        val anchorWatchState: StateFlow<AnchorWatchState> = _anchorWatchState

        private val _tidalCurrentState = MutableStateFlow(TidalCurrentState())
        val tidalCurrentState: StateFlow<TidalCurrentState> = _tidalCurrentState

        private val _barometerStatus = MutableStateFlow(BarometerStatus())
        val barometerStatus: StateFlow<BarometerStatus> = _barometerStatus

        /**
         * No replay, and one buffer slot that drops the oldest value, so emit never suspends. A
         * slow collector sees the latest reading but may miss earlier ones, and a late subscriber
         * gets nothing until the next sentence arrives. The same holds for the wind, depth and
         * heading flows below.
         */
        private val _nmeaGpsPositionFlow = MutableSharedFlow<GpsPosition>(
            replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        val nmeaGpsPositionFlow: SharedFlow<GpsPosition> = _nmeaGpsPositionFlow

        private val _nmeaWindDataFlow = MutableSharedFlow<WindData>(
            replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        val nmeaWindDataFlow: SharedFlow<WindData> = _nmeaWindDataFlow

        private val _nmeaDepthDataFlow = MutableSharedFlow<DepthData>(
            replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        val nmeaDepthDataFlow: SharedFlow<DepthData> = _nmeaDepthDataFlow

        private val _nmeaHeadingDataFlow = MutableSharedFlow<HeadingData>(
            replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        val nmeaHeadingDataFlow: SharedFlow<HeadingData> = _nmeaHeadingDataFlow

        /**
         * Preference file and keys for the NMEA gateway address; the private constants after them
         * are the defaults used when a key is missing.
         */
        const val SETTINGS = "settings"
        const val SETTING_NMEA_HOST = "nmea_gateway_host"
        const val SETTING_NMEA_PORT = "nmea_gateway_port"
        private const val NMEA_GATEWAY_IP = "192.168.1.1"
        private const val NMEA_GATEWAY_PORT = 10110

        /**
         * Starts at FULL, and since it is static it keeps the last mode across service restarts
         * within the process; the start action sets it back to FULL.
         */
        private val _currentPowerMode = MutableStateFlow(PowerMode.FULL)
        val currentPowerMode: StateFlow<PowerMode> = _currentPowerMode
    }

    /**
     * Builds every client before launching the collectors that read them. The channel is created
     * here so it exists before onStartCommand calls startForeground.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d("LocationService", "Service created")
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        anchorAlarmManager = AnchorAlarmManager(this)
        barometerSensorManager = BarometerSensorManager(this)
        nmeaParser = NmeaParser() // Initialize parser
        nmeaStreamManager = NmeaStreamManager(nmeaParser, serviceScope)

        createNotificationChannel()

        // Collect barometer status and update companion object flow
        serviceScope.launch {
            // A StateFlow assignment ignores values equal to the current one, so repeated
            // identical statuses cause no new emission.
            barometerSensorManager.barometerStatus.collect { status ->
                _barometerStatus.value = status
            }
        }

        // Forward NMEA data to the respective flows
        serviceScope.launch {
            // The target emit never suspends because of DROP_OLDEST, so collectLatest rarely has a
            // pending emission to cancel.
            nmeaStreamManager.nmeaGpsPosition.collectLatest { data -> _nmeaGpsPositionFlow.emit(data) }
        }
        serviceScope.launch {
            nmeaStreamManager.nmeaWindData.collectLatest { data -> _nmeaWindDataFlow.emit(data) }
        }
        serviceScope.launch {
            nmeaStreamManager.nmeaDepthData.collectLatest { data -> _nmeaDepthDataFlow.emit(data) }
        }
        serviceScope.launch {
            nmeaStreamManager.nmeaHeadingData.collectLatest { data -> _nmeaHeadingDataFlow.emit(data) } // Collect Heading data
        }

        // Start mock tidal data generation (every 1 minute)
        serviceScope.launch {
            // Runs from service creation, whether or not the start action ever arrives, and ends
            // only when serviceScope is cancelled at the delay.
            while (true) {
                val mockCurrents = generateMockCurrents()
                // copy replaces only the currents and keeps the current isVisible setting.
                _tidalCurrentState.update { it.copy(currents = mockCurrents) }
                delay(60000) // Every 1 minute
            }
        }

        // Invoked on the main looper, because startLocationUpdatesInternal registers it there.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A result can carry several fixes; only the latest is used, and a null
                // lastLocation is skipped entirely.
                locationResult.lastLocation?.let { location ->
                    val gpsData = GpsData(location.latitude, location.longitude, location.speed, location.bearing)
                    // emit is a suspend function and the callback is not, so emission runs in the
                    // service scope.
                    serviceScope.launch {
                        _locationFlow.emit(gpsData)
                    }

                    // update is used only to read the current state: the lambda always returns
                    // currentState unchanged, so the flow value stays the same and only the alarm
                    // side effects happen.
                    _anchorWatchState.update { currentState ->
                        if (currentState.isActive && currentState.anchorLocation != null) {
                            // isDragging alone decides; the distance and radius in the log lines
                            // below are for diagnostics only.
                            val isDraggingNow = currentState.isDragging(location)
                            if (isDraggingNow) {
                                Log.w("AnchorWatch", "!!! ANCHOR DRAG DETECTED !!! Distance: ${currentState.anchorLocation.distanceTo(location)}m, Radius: ${currentState.watchCircleRadiusMeters}m")
                                if (!isAlarmTriggered) {
                                    anchorAlarmManager.startAlarm()
                                    isAlarmTriggered = true
                                }
                            } else {
                                Log.d("AnchorWatch", "Anchor holding. Distance: ${currentState.anchorLocation.distanceTo(location)}m, Radius: ${currentState.watchCircleRadiusMeters}m")
                                if (isAlarmTriggered) {
                                    anchorAlarmManager.stopAlarm()
                                    isAlarmTriggered = false
                                }
                            }
                        } else {
                            // If anchor watch was active but now conditions are not met (e.g., anchor became null)
                            if (isAlarmTriggered) {
                                anchorAlarmManager.stopAlarm()
                                isAlarmTriggered = false
                            }
                        }
                        currentState
                    }
                }
            }
        }
    }

    /**
     * A null intent or an unknown action matches no branch. START_NOT_STICKY means the system will
     * not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_FOREGROUND_SERVICE -> {
                Log.d("LocationService", "Starting foreground service")
                // startForeground comes first, so the service is in the foreground before any
                // location or sensor work starts.
                startForeground(NOTIFICATION_ID, createNotification())
                serviceScope.launch {
                    // Updates are requested directly, not through setPowerMode. The mode is
                    // already FULL at this point in most cases, so setPowerMode(FULL) would log
                    // "already FULL" and request nothing.
                    _currentPowerMode.emit(PowerMode.FULL) // Default to full power
                    startLocationUpdatesInternal(PowerMode.FULL)
                }
                barometerSensorManager.start()
                // The gateway's address is a setting, read at each start.
                val settings = getSharedPreferences(SETTINGS, MODE_PRIVATE)
                // Missing keys fall back to the default host and port, so a fresh install connects
                // to the built-in gateway address.
                nmeaStreamManager.start(settings.getString(SETTING_NMEA_HOST, NMEA_GATEWAY_IP)!!, settings.getInt(SETTING_NMEA_PORT, NMEA_GATEWAY_PORT)) // Start NMEA stream
            }
            ACTION_STOP_FOREGROUND_SERVICE -> {
                Log.d("LocationService", "Stopping foreground service")
                stopLocationUpdatesInternal()
                barometerSensorManager.stop()
                nmeaStreamManager.stop() // Stop NMEA stream
                // stopSelf leads to onDestroy, which repeats these stops and also clears the
                // anchor state and cancels the scope.
                stopSelf()
            }
            ACTION_START_ANCHOR_WATCH -> {
                Log.d("LocationService", "Received ACTION_START_ANCHOR_WATCH")
                // If the extra is absent, the default radius is used.
                val radius = intent.getDoubleExtra(EXTRA_WATCH_RADIUS, AnchorWatchState.DEFAULT_WATCH_CIRCLE_RADIUS_METERS)
                // startAnchorWatch suspends until the last known location arrives. The power mode
                // changes only after it returns, and it changes even when no location was found
                // and the watch stayed inactive.
                anchorWatchStart = serviceScope.launch {
                    startAnchorWatch(radius)
                    setPowerMode(PowerMode.ANCHOR_WATCH)
                }
            }
            ACTION_STOP_ANCHOR_WATCH -> {
                Log.d("LocationService", "Received ACTION_STOP_ANCHOR_WATCH")
                // Cancelling first stops a start that is still awaiting the last location; await
                // is cancellable, so that start cannot mark the watch active after this stop.
                anchorWatchStart?.cancel()
                stopAnchorWatch()
                setPowerMode(PowerMode.FULL) // Revert to full power mode
            }
            ACTION_UPDATE_WATCH_RADIUS -> {
                Log.d("LocationService", "Received ACTION_UPDATE_WATCH_RADIUS")
                val radius = intent.getDoubleExtra(EXTRA_WATCH_RADIUS, AnchorWatchState.DEFAULT_WATCH_CIRCLE_RADIUS_METERS)
                // copy keeps the anchor position and active flag. A radius set while the watch is
                // inactive is replaced by the radius passed to the next start.
                updateWatchCircleRadius(radius)
            }
            ACTION_TOGGLE_TIDAL_VISIBILITY -> {
                val isVisible = intent.getBooleanExtra(EXTRA_TIDAL_VISIBILITY, false)
                // A missing extra counts as false and hides the overlay.
                _tidalCurrentState.update { it.copy(isVisible = isVisible) }
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Sources are stopped before the scope is cancelled. The anchor state is reset because the
     * companion flows outlive this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("LocationService", "Service destroyed")
        stopLocationUpdatesInternal()
        anchorAlarmManager.stopAlarm()
        barometerSensorManager.stop()
        nmeaStreamManager.stop() // Stop NMEA stream
        _anchorWatchState.value = AnchorWatchState(isActive = false)
        isAlarmTriggered = false
        serviceScope.cancel()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdatesInternal(powerMode: PowerMode) {
        // The minimum interval is half the mode's interval; for example, a 2000 ms interval
        // accepts fixes as often as every 1000 ms.
        Log.d("LocationService", "Requesting location updates with PowerMode: ${powerMode.name}, interval: ${powerMode.gpsUpdateIntervalMillis}ms")
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, powerMode.gpsUpdateIntervalMillis)
            .setMinUpdateIntervalMillis(powerMode.gpsUpdateIntervalMillis / 2)
            .build()
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    private fun stopLocationUpdatesInternal() {
        Log.d("LocationService", "Removing location updates")
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * The work runs asynchronously in serviceScope, so the mode flow and the location request
     * change after this returns. Updates are removed and requested again at the new mode's
     * interval only when the mode actually differs.
     */
    fun setPowerMode(powerMode: PowerMode) {
        serviceScope.launch {
            if (_currentPowerMode.value != powerMode) {
                _currentPowerMode.emit(powerMode)
                Log.d("LocationService", "Power mode changing to ${powerMode.name}. Restarting location updates.")
                stopLocationUpdatesInternal()
                startLocationUpdatesInternal(powerMode)
            } else {
                Log.d("LocationService", "Power mode already ${powerMode.name}. No change needed.")
            }
        }
    }

    /**
     * IMPORTANCE_LOW shows the ongoing notification without sound. Re-creating a channel with an
     * existing id does not create a duplicate.
     */
    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "Location Service Channel",
            NotificationManager.IMPORTANCE_LOW
        )
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(serviceChannel)
    }

    private fun createNotification(): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("Sailing Companion")
            .setContentText("Tracking your location in the background...")
            .setSmallIcon(R.drawable.ic_anchor)
            .setContentIntent(pendingIntent)
            .build()
    }

    @SuppressLint("MissingPermission")
    suspend fun startAnchorWatch(radiusMeters: Double = AnchorWatchState.DEFAULT_WATCH_CIRCLE_RADIUS_METERS) {
        val location = fusedLocationClient.lastLocation.await()
        if (location != null) {
            _anchorWatchState.update {
                AnchorWatchState(
                    anchorLocation = location,
                    watchCircleRadiusMeters = radiusMeters,
                    setTimeMillis = System.currentTimeMillis(),
                    isActive = true
                )
            }
            Log.i("AnchorWatch", "Anchor watch started at lat: ${location.latitude}, lon: ${location.longitude} with radius: ${radiusMeters}m")
        } else {
            Log.e("AnchorWatch", "Could not start anchor watch: Last known location is null.")
        }
    }

    /**
     * Replaces the state with a fresh inactive one, dropping the anchor and radius, and always
     * silences the alarm, even if it was not sounding.
     */
    fun stopAnchorWatch() {
        _anchorWatchState.update { AnchorWatchState(isActive = false) }
        Log.i("AnchorWatch", "Anchor watch stopped.")
        anchorAlarmManager.stopAlarm()
        isAlarmTriggered = false
    }

    fun updateWatchCircleRadius(radiusMeters: Double) {
        _anchorWatchState.update { it.copy(watchCircleRadiusMeters = radiusMeters) }
        Log.d("AnchorWatch", "Watch circle radius updated to ${radiusMeters}m.")
    }

    /**
     * Builds an 11 by 11 grid of 121 points spaced 0.05 degrees apart, reaching 0.25 degrees
     * either side of the centre, all stamped with the same time.
     */
    private fun generateMockCurrents(): List<TidalCurrent> {
        val centerLat = 41.5
        val centerLon = -71.3
        val currents = mutableListOf<TidalCurrent>()
        val now = System.currentTimeMillis()

        for (i in -5..5) {
            for (j in -5..5) {
                val lat = centerLat + (i * 0.05)
                val lon = centerLon + (j * 0.05)
                val speed = Math.random() * 2.0 + 0.5 // 0.5 to 2.5
                // Simulate a simple current direction change over time and location
                val direction = (Math.sin((now / 3600000.0) + lat + lon) * 180 + 180) % 360
                currents.add(TidalCurrent(lat, lon, speed, direction, now))
            }
        }
        return currents
    }
}
