/*
 * Runs the boat's main screen: a map with a seamark raster overlay, an instrument panel,
 * anchor-watch controls, a tidal-current arrow layer, a man-overboard (MOB) mode and a voice-log
 * panel. Live data comes from flows exposed by LocationService, which onCreate starts once
 * location permission is held; collectors then push those values into views and map sources.
 * Commands go the other way, as Intents with action strings sent to the same service. Map sources
 * and layers exist only after the style finishes loading, so the map-update methods look up the
 * style and skip work while the map or its sources are still null.
 */
package org.renrotro.nav

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression.get
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory.circleColor
import org.maplibre.android.style.layers.PropertyFactory.circleOpacity
import org.maplibre.android.style.layers.PropertyFactory.circleStrokeColor
import org.maplibre.android.style.layers.PropertyFactory.circleStrokeWidth
import org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap
import org.maplibre.android.style.layers.PropertyFactory.iconColor
import org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement
import org.maplibre.android.style.layers.PropertyFactory.iconImage
import org.maplibre.android.style.layers.PropertyFactory.iconRotate
import org.maplibre.android.style.layers.PropertyFactory.iconSize
import org.maplibre.android.style.layers.PropertyFactory.visibility
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.android.style.sources.TileSet
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import org.renrotro.nav.ui.voicelog.VoiceLogFragment

/**
 * Holds no data model of its own beyond the MOB waypoint and the local watch radius; every other
 * displayed value is read from LocationService flows.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Nullable because the view is only looked up in onCreate; every use goes through ?. so a call
     * made before then does nothing.
     */
    private var mapView: MapView? = null
    /**
     * Set only inside the getMapAsync callback; until then updateAnchorMapLayers and
     * updateTidalCurrentMapLayers return without touching the map.
     */
    private var maplibreMap: MapLibreMap? = null

    lateinit var polarDiagramView: PolarDiagramView
    private lateinit var instrumentDisplayContainer: ConstraintLayout
    private lateinit var fabToggleInstruments: FloatingActionButton
    private lateinit var fabMob: FloatingActionButton
    private lateinit var fabTidal: FloatingActionButton // FAB for Tidal Overlay
    lateinit var mobValueDistance: TextView
    lateinit var mobValueElapsedTime: TextView
    private lateinit var mobNavigationContainer: ConstraintLayout
    private lateinit var mobRecoveredButton: Button

    /**
     * Records where and when MOB was triggered; observeLocationUpdates measures distance and
     * elapsed time from it, and recoverMob clears it. Both this and mobActivated must be set for
     * the MOB readout to change.
     */
    var activeMobWaypoint: MobWaypoint? = null
    var mobActivated = false
    /**
     * The looping alarm created by activateMob. stopMobAlarm stops, releases and nulls it, so a
     * second stop only logs.
     */
    private var mobMediaPlayer: MediaPlayer? = null

    private lateinit var valueAws: TextView
    private lateinit var valueTws: TextView
    private lateinit var valueHdg: TextView
    private lateinit var valueCog: TextView
    private lateinit var valueBsp: TextView
    private lateinit var valueSog: TextView
    private lateinit var valueVmg: TextView
    private lateinit var valueDepth: TextView
    private lateinit var valuePolarPct: TextView
    lateinit var valueBaro: TextView
    lateinit var barometerTrendView: BarometerTrendView
    lateinit var labelTrend: TextView

    // Anchor Watch UI Elements
    private lateinit var fabAnchor: FloatingActionButton
    private lateinit var anchorConfigContainer: ConstraintLayout
    lateinit var anchorStatusText: TextView
    lateinit var anchorRadiusText: TextView
    private lateinit var buttonDecreaseRadius: Button
    private lateinit var buttonIncreaseRadius: Button
    private lateinit var buttonSetAnchor: Button
    private lateinit var buttonStopAnchor: Button

    // Voice Log UI Elements
    private lateinit var fabVoiceLog: FloatingActionButton
    private lateinit var voiceLogContainer: FrameLayout

    // Anchor Watch Map Elements
    private var anchorPointSource: GeoJsonSource? = null
    /**
     * Both anchor sources are assigned in setupAnchorMapLayers after the style loads; before that
     * the ?. calls in updateAnchorMapLayers skip the data update.
     */
    private var anchorCircleSource: GeoJsonSource? = null
    private val ANCHOR_POINT_SOURCE_ID = "anchor-point-source"
    private val ANCHOR_CIRCLE_SOURCE_ID = "anchor-circle-source"
    private val ANCHOR_POINT_LAYER_ID = "anchor-point-layer"
    private val ANCHOR_CIRCLE_LAYER_ID = "anchor-circle-layer"
    private val ANCHOR_ICON_ID = "anchor-icon"

    // Tidal Current Map Elements
    private var tidalCurrentSource: GeoJsonSource? = null
    /**
     * Ids tie sources, layers and icon images together: each layer names its source id and icon
     * id, so the matching strings must stay identical.
     */
    private val TIDAL_CURRENT_SOURCE_ID = "tidal-current-source"
    private val TIDAL_CURRENT_LAYER_ID = "tidal-current-layer"
    private val TIDAL_ARROW_ICON_ID = "tidal-arrow-icon"

    /**
     * Local copy of the watch radius, kept between 10 and 200 m by the +/- buttons in 5 m steps
     * and overwritten from the service while a watch is active. From 50, four taps of minus give
     * 30.
     */
    var currentWatchCircleRadius: Double = AnchorWatchState.DEFAULT_WATCH_CIRCLE_RADIUS_METERS // Default radius in meters

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * activity is started. Fine, coarse and, on Android 10 alone, background location must all be
     * granted; a key missing from the result map counts as denied. Only on full grant are the
     * service started and its flows observed, so on denial none of those collectors run.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
            val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false
            val backgroundLocationGranted = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                permissions[Manifest.permission.ACCESS_BACKGROUND_LOCATION] ?: false
            } else {
                true
            }
            if (fineLocationGranted && coarseLocationGranted && backgroundLocationGranted) {
                Toast.makeText(this, "Location permissions granted", Toast.LENGTH_SHORT).show()
                startLocationService()
                observeLocationUpdates()
                observeAnchorWatchState()
                observeBarometerStatus()
            } else {
                Toast.makeText(this, "Location permissions denied", Toast.LENGTH_LONG).show()
                Log.e("MainActivity", "Location permissions denied by user.")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MapLibre.getInstance(this)
        setContentView(R.layout.activity_main)

        // Same set the launcher checks: background location joins the request only on Android 10
        // (Q). From Android 11 the system refuses a request that joins it to foreground location;
        // the foreground location service keeps its updates while the app is in the background.
        val permissionsToRequest = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permissionsToRequest.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        // With everything already granted the launcher is skipped and the service and observers
        // start at once; otherwise they start from the launcher callback.
        val allPermissionsGranted = permissionsToRequest.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        if (!allPermissionsGranted) {
            requestPermissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            startLocationService()
            observeLocationUpdates()
            observeAnchorWatchState()
            observeBarometerStatus()
        }

        // MapView must get onCreate with the saved state before the other lifecycle calls
        // forwarded at the end of the class.
        mapView = findViewById(R.id.mapView)
        mapView?.onCreate(savedInstanceState)
        // The style is a remote vector base style plus a raster seamark tile source with 256 px
        // tiles and zoom capped at 18, drawn as a raster layer on top.
        mapView?.getMapAsync { map ->
            maplibreMap = map // Assign the map instance
            // OpenFreeMap base style with the OpenSeaMap seamark overlay
            val styleUrlBase = "https://tiles.openfreemap.org/styles/liberty"
            val openSeaMapTiles = TileSet("2.2.0", "https://tiles.openseamap.org/seamark/{z}/{x}/{y}.png")
            openSeaMapTiles.setMaxZoom(18f)
            val baseStyle = Style.Builder().fromUri(styleUrlBase).withSource(RasterSource("openseamap-source", openSeaMapTiles, 256)).withLayer(RasterLayer("openseamap-layer", "openseamap-source"))
            // Anchor and tidal sources and layers are created only in this loaded-style callback.
            // The tidal observer starts after them so its first state finds the source in place;
            // the anchor observer, started earlier, relies on updateAnchorMapLayers doing nothing
            // until then.
            map.setStyle(baseStyle) { style ->
                setupAnchorMapLayers(style)
                setupTidalCurrentMapLayers(style) // Setup Tidal Layers
                observeTidalCurrentState()    // Observe Tidal State after style loads
            }
        }

        // UI Elements
        instrumentDisplayContainer = findViewById(R.id.instrument_display_container)
        // All view lookups must finish before the click listeners below use them.
        fabToggleInstruments = findViewById(R.id.fab_toggle_instruments)
        fabMob = findViewById(R.id.fab_mob)
        fabTidal = findViewById(R.id.fab_tidal) // Initialize Tidal FAB
        mobNavigationContainer = findViewById(R.id.mob_navigation_container)
        mobValueDistance = findViewById(R.id.mob_value_distance)
        mobValueElapsedTime = findViewById(R.id.mob_value_elapsed_time)
        mobRecoveredButton = findViewById(R.id.mob_recovered_button)
        valueAws = findViewById(R.id.value_aws)
        valueTws = findViewById(R.id.value_tws)
        valueHdg = findViewById(R.id.value_hdg)
        valueCog = findViewById(R.id.value_cog)
        valueBsp = findViewById(R.id.value_bsp)
        valueSog = findViewById(R.id.value_sog)
        valueVmg = findViewById(R.id.value_vmg)
        valueDepth = findViewById(R.id.value_depth)
        valuePolarPct = findViewById(R.id.value_polar_pct)
        valueBaro = findViewById(R.id.value_baro)
        labelTrend = findViewById(R.id.label_trend)
        barometerTrendView = findViewById(R.id.barometer_trend_view)
        polarDiagramView = findViewById(R.id.polar_diagram_view)
        // Three curves for true wind 6, 8 and 10 knots, each giving boat speed at true wind angles
        // from 30 to 180 degrees.
        val mockPolarTable = createMockPolarTable()
        polarDiagramView.setPolarTable(mockPolarTable)
        // Runs whether or not permission was granted, for the life of the activity; each wind
        // sample redraws the current point with the table's boat speed for that TWS and TWA.
        lifecycleScope.launch { // Collect TWA/TWS flow and plot current performance on the polar diagram
            LocationService.nmeaWindDataFlow.filter { it.isTrueWind }.collect { wind ->
                val polarBsp = mockPolarTable.interpolateBsp(wind.windSpeed, wind.windAngle)
                polarDiagramView.setCurrentPerformance(wind.windSpeed, wind.windAngle, polarBsp)
            }
        }

        fabAnchor = findViewById(R.id.fab_anchor)
        anchorConfigContainer = findViewById(R.id.anchor_config_container)
        anchorStatusText = findViewById(R.id.anchor_status_text)
        anchorRadiusText = findViewById(R.id.anchor_radius_text)
        buttonDecreaseRadius = findViewById(R.id.button_decrease_radius)
        buttonIncreaseRadius = findViewById(R.id.button_increase_radius)
        buttonSetAnchor = findViewById(R.id.button_set_anchor)
        buttonStopAnchor = findViewById(R.id.button_stop_anchor)

        val placeholderAws = getString(R.string.placeholder_aws_value)
        val placeholderTws = getString(R.string.placeholder_tws_value)
        val placeholderHdg = getString(R.string.placeholder_hdg_value)
        val placeholderCog = getString(R.string.placeholder_cog_value)
        val placeholderBsp = getString(R.string.placeholder_bsp_value)
        val placeholderSog = getString(R.string.placeholder_sog_value)
        val placeholderVmg = getString(R.string.placeholder_vmg_value)
        val placeholderDepth = getString(R.string.placeholder_depth_value)
        val placeholderPolar = getString(R.string.placeholder_polar_value)
        val placeholderBaro = getString(R.string.placeholder_baro_value)
        // Fills every instrument field from its string resource so each view shows a value before
        // data arrives.
        updateInstrumentDisplay(placeholderAws, placeholderTws, placeholderHdg, placeholderCog, placeholderBsp, placeholderSog, placeholderVmg, placeholderDepth, placeholderPolar, placeholderBaro)

        // The instrument panel and the map swap places, so exactly one of them is visible after
        // each tap.
        fabToggleInstruments.setOnClickListener { 
            if (instrumentDisplayContainer.visibility == View.VISIBLE) {
                instrumentDisplayContainer.visibility = View.GONE
                mapView?.visibility = View.VISIBLE
            } else {
                instrumentDisplayContainer.visibility = View.VISIBLE
                mapView?.visibility = View.GONE
            }
        }
        
        // Only sends a request; the overlay changes when the service's state comes back through
        // observeTidalCurrentState.
        fabTidal.setOnClickListener { 
            toggleTidalCurrentVisibility() 
        }

        fabMob.setOnClickListener { activateMob() }
        // Opening the panel refreshes the radius label from currentWatchCircleRadius, which the
        // anchor observer may have changed while the panel was hidden.
        fabAnchor.setOnClickListener { 
            if (anchorConfigContainer.visibility == View.VISIBLE) {
                anchorConfigContainer.visibility = View.GONE
            } else {
                anchorConfigContainer.visibility = View.VISIBLE
                anchorRadiusText.text = String.format(Locale.getDefault(), "Radius: %.1fm", currentWatchCircleRadius)
            }
        }
        // Clamped at 10 m, so from 12 m one tap gives 10, not 7. The label updates at once, and
        // the new value goes to LocationService as EXTRA_WATCH_RADIUS with
        // ACTION_UPDATE_WATCH_RADIUS.
        buttonDecreaseRadius.setOnClickListener { 
            currentWatchCircleRadius = (currentWatchCircleRadius - 5).coerceAtLeast(10.0)
            anchorRadiusText.text = String.format(Locale.getDefault(), "Radius: %.1fm", currentWatchCircleRadius)
            val serviceIntent = Intent(this, LocationService::class.java).apply { action = LocationService.ACTION_UPDATE_WATCH_RADIUS; putExtra(LocationService.EXTRA_WATCH_RADIUS, currentWatchCircleRadius) }
            startService(serviceIntent)
        }
        // Clamped at 200 m, so from 198 m one tap gives 200; the value is sent the same way as in
        // the decrease handler.
        buttonIncreaseRadius.setOnClickListener { 
            currentWatchCircleRadius = (currentWatchCircleRadius + 5).coerceAtMost(200.0)
            anchorRadiusText.text = String.format(Locale.getDefault(), "Radius: %.1fm", currentWatchCircleRadius)
            val serviceIntent = Intent(this, LocationService::class.java).apply { action = LocationService.ACTION_UPDATE_WATCH_RADIUS; putExtra(LocationService.EXTRA_WATCH_RADIUS, currentWatchCircleRadius) }
            startService(serviceIntent)
        }
        // Starts the watch with the radius currently shown; no anchor position is sent from here.
        buttonSetAnchor.setOnClickListener { 
            val serviceIntent = Intent(this, LocationService::class.java).apply { action = LocationService.ACTION_START_ANCHOR_WATCH; putExtra(LocationService.EXTRA_WATCH_RADIUS, currentWatchCircleRadius) }
            startService(serviceIntent)
            Toast.makeText(this, "Anchor watch set!", Toast.LENGTH_SHORT).show()
        }
        // Only the action is sent; the map layers clear when the service reports an inactive state
        // to observeAnchorWatchState.
        buttonStopAnchor.setOnClickListener { 
            val serviceIntent = Intent(this, LocationService::class.java).apply { action = LocationService.ACTION_STOP_ANCHOR_WATCH }
            startService(serviceIntent)
            Toast.makeText(this, "Anchor watch stopped.", Toast.LENGTH_SHORT).show()
        }
        // Ends MOB mode; the button is only visible while the MOB panel is shown.
        mobRecoveredButton.setOnClickListener { recoverMob() }

        // Initialize Voice Log FAB and Container
        fabVoiceLog = findViewById(R.id.fab_voice_log)
        voiceLogContainer = findViewById(R.id.voice_log_container)

        // Showing adds a VoiceLogFragment in a back-stack transaction; hiding pops that
        // transaction before hiding the container, so the fragment is removed rather than left
        // inside a gone container.
        fabVoiceLog.setOnClickListener {
            if (voiceLogContainer.visibility == View.VISIBLE) {
                // Hide the fragment container
                supportFragmentManager.popBackStack()
                voiceLogContainer.visibility = View.GONE
            } else {
                // Show and launch the fragment
                voiceLogContainer.visibility = View.VISIBLE
                // replace drops any fragment already in the container before adding the new one.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.voice_log_container, VoiceLogFragment())
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    private fun startLocationService() {
        // From Android 8 (O) a background start must use startForegroundService, which obliges the
        // service to call startForeground soon after; older versions use plain startService.
        Intent(this, LocationService::class.java).also { serviceIntent -> serviceIntent.action = LocationService.ACTION_START_FOREGROUND_SERVICE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { startForegroundService(serviceIntent) } else { startService(serviceIntent) }
        }
    }
    private fun stopLocationService() {
        Intent(this, LocationService::class.java).also { serviceIntent -> serviceIntent.action = LocationService.ACTION_STOP_FOREGROUND_SERVICE
            stopService(serviceIntent)
        }
    }

    /**
     * Points run by true wind angle in degrees to boat speed in knots; within each curve, speed
     * peaks at 90 degrees.
     */
    private fun createMockPolarTable(): PolarTable {
        val curve6 = PolarCurve(6.0, listOf(PolarPoint(30.0, 3.0), PolarPoint(45.0, 4.0), PolarPoint(60.0, 4.5), PolarPoint(90.0, 4.8), PolarPoint(120.0, 4.0), PolarPoint(150.0, 3.0), PolarPoint(180.0, 2.0)))
        val curve8 = PolarCurve(8.0, listOf(PolarPoint(30.0, 4.0), PolarPoint(45.0, 5.0), PolarPoint(60.0, 5.5), PolarPoint(90.0, 5.8), PolarPoint(120.0, 5.0), PolarPoint(150.0, 4.0), PolarPoint(180.0, 2.5)))
        val curve10 = PolarCurve(10.0, listOf(PolarPoint(30.0, 5.0), PolarPoint(45.0, 6.0), PolarPoint(60.0, 6.5), PolarPoint(90.0, 6.8), PolarPoint(120.0, 6.0), PolarPoint(150.0, 4.5), PolarPoint(180.0, 3.0)))
        return PolarTable(listOf(curve6, curve8, curve10))
    }

    /**
     * Adds the icon image and both sources before the layers that name them. Sources start as
     * empty feature collections, and the circle layer is added before the symbol layer so the
     * anchor icon draws above the watch circle.
     */
    private fun setupAnchorMapLayers(style: Style) {
        val anchorBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_anchor)
        style.addImage(ANCHOR_ICON_ID, anchorBitmap)
        anchorPointSource = GeoJsonSource(ANCHOR_POINT_SOURCE_ID); anchorPointSource?.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
        anchorCircleSource = GeoJsonSource(ANCHOR_CIRCLE_SOURCE_ID); anchorCircleSource?.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
        style.addSource(anchorPointSource!!); style.addSource(anchorCircleSource!!)
        val anchorLayer = SymbolLayer(ANCHOR_POINT_LAYER_ID, ANCHOR_POINT_SOURCE_ID).withProperties(iconImage(ANCHOR_ICON_ID), iconAllowOverlap(true), iconIgnorePlacement(true))
        val circleLayer = CircleLayer(ANCHOR_CIRCLE_LAYER_ID, ANCHOR_CIRCLE_SOURCE_ID).withProperties(circleColor(ContextCompat.getColor(this, R.color.anchor_button_background)), circleOpacity(0.3f), circleStrokeWidth(2f), circleStrokeColor(ContextCompat.getColor(this, R.color.anchor_button_background)))
        style.addLayer(circleLayer); style.addLayer(anchorLayer)
    }

    /**
     * Runs inside getStyle so the changes wait for a loaded style, and does nothing while there is
     * no map. An active watch with a known anchor location puts a point and a 64-segment circle
     * polygon into the two sources and shows both layers. Any other state, including active
     * without a location, empties both sources and hides both layers.
     */
    fun updateAnchorMapLayers(state: AnchorWatchState) {
        maplibreMap?.getStyle { style -> if (state.isActive && state.anchorLocation != null) { val anchorPointFeature = Feature.fromGeometry(Point.fromLngLat(state.anchorLocation.longitude, state.anchorLocation.latitude)); anchorPointSource?.setGeoJson(anchorPointFeature); val circleNumPoints = 64; val circlePolygon = createWatchCirclePolygon(Point.fromLngLat(state.anchorLocation.longitude, state.anchorLocation.latitude), state.watchCircleRadiusMeters, circleNumPoints); val circleFeature = Feature.fromGeometry(circlePolygon); anchorCircleSource?.setGeoJson(circleFeature); style.getLayer(ANCHOR_POINT_LAYER_ID)?.setProperties(visibility(Property.VISIBLE)); style.getLayer(ANCHOR_CIRCLE_LAYER_ID)?.setProperties(visibility(Property.VISIBLE)) } else { anchorPointSource?.setGeoJson(FeatureCollection.fromFeatures(emptyList())); anchorCircleSource?.setGeoJson(FeatureCollection.fromFeatures(emptyList())); style.getLayer(ANCHOR_POINT_LAYER_ID)?.setProperties(visibility(Property.NONE)); style.getLayer(ANCHOR_CIRCLE_LAYER_ID)?.setProperties(visibility(Property.NONE)) }}
    }

    /**
     * Flat-earth approximation: the radius becomes degrees of arc (radius / 6,371,000 m × 180/π),
     * with the latitude offset by the cosine and the longitude by the sine of the bearing.
     * Longitude is widened by 1/cos(latitude). For 50 m that is about 0.00045° of latitude; at 60°
     * latitude cos is 0.5, so the east–west offset is about 0.0009°.
     */
    private fun createWatchCirclePolygon(center: Point, radiusMeters: Double, numPoints: Int = 64): Polygon {
        // Approximates the watch circle with numPoints + 1 vertices (closed ring)
        val coordinates = mutableListOf<Point>(); val earthRadius = 6371000.0
        // Angle 0 is due north and angles grow clockwise; i = numPoints gives 360°, repeating the
        // first point.
        for (i in 0..numPoints) { val angle = Math.toRadians(i * 360.0 / numPoints); val latOffset = (radiusMeters / earthRadius) * (180.0 / Math.PI) * cos(angle); val lngOffset = (radiusMeters / earthRadius) * (180.0 / Math.PI) * sin(angle) / cos(Math.toRadians(center.latitude())); coordinates.add(Point.fromLngLat(center.longitude() + lngOffset, center.latitude() + latOffset)) }
        return Polygon.fromLngLats(listOf(coordinates))
    }

    /**
     * Icon rotation, size and colour are read from each feature through expressions, not set as
     * fixed layer values, so every feature written by updateTidalCurrentMapLayers must carry all
     * three properties.
     */
    private fun setupTidalCurrentMapLayers(style: Style) {
        val arrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_tidal_arrow)
        style.addImage(TIDAL_ARROW_ICON_ID, arrowBitmap)

        // Assigned only here, after the style loads; updateTidalCurrentMapLayers writes through ?.
        // and so skips the data update while this is null.
        tidalCurrentSource = GeoJsonSource(TIDAL_CURRENT_SOURCE_ID)
        tidalCurrentSource?.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
        style.addSource(tidalCurrentSource!!)

        val tidalLayer = SymbolLayer(TIDAL_CURRENT_LAYER_ID, TIDAL_CURRENT_SOURCE_ID)
            .withProperties(
                iconImage(TIDAL_ARROW_ICON_ID),
                iconRotate(get("rotation")), // Expects a "rotation" property in degrees
                iconSize(get("size")), // Expects a "size" property for scaling
                iconColor(get("color")), // Expects a "color" property
                iconAllowOverlap(true),
                iconIgnorePlacement(true)
            )
        style.addLayer(tidalLayer)
    }

    /**
     * Reads the service's current flag and sends its inverse, so two quick taps both read the same
     * state until the service updates it.
     */
    private fun toggleTidalCurrentVisibility() {
        val newVisibility = !LocationService.tidalCurrentState.value.isVisible

        val serviceIntent = Intent(this, LocationService::class.java).apply {
            action = LocationService.ACTION_TOGGLE_TIDAL_VISIBILITY
            putExtra(LocationService.EXTRA_TIDAL_VISIBILITY, newVisibility)
        }
        startService(serviceIntent)

        Toast.makeText(this, if (newVisibility) "Tidal current overlay enabled" else "Tidal current overlay disabled", Toast.LENGTH_SHORT).show()
    }

    /**
     * A visible state shows the layer and rebuilds the whole source from state.currents, replacing
     * earlier arrows; an empty list clears them. A hidden state only hides the layer and leaves
     * the last features in the source.
     */
    fun updateTidalCurrentMapLayers(state: TidalCurrentState) {
        maplibreMap?.getStyle { style ->
            val tidalLayer = style.getLayer(TIDAL_CURRENT_LAYER_ID)
            if (state.isVisible) {
                tidalLayer?.setProperties(visibility(Property.VISIBLE))

                // Create features from tidal current data
                val tidalFeatures = state.currents.map { currentData ->
                    Feature.fromGeometry(Point.fromLngLat(currentData.longitude, currentData.latitude))
                        .apply {
                            // Rotation is the current's direction in degrees. Size below is 0.5 +
                            // speed/2: 0 knots gives 0.5, 1 knot gives 1.0, 3 knots gives 2.0, and
                            // 4 knots gives 2.5, capped to 2.0.
                            addNumberProperty("rotation", currentData.directionDegrees.toFloat())
                            // Scale size based on speed, cap at 2.0 for reasonable arrow size
                            addNumberProperty("size", (0.5 + (currentData.speedKnots / 2.0)).coerceAtMost(2.0).toFloat()) 
                            // Color based on speed (red above 2 knots, blue otherwise)
                            val arrowColor = if (currentData.speedKnots > 2.0) "#FF0000" else "#0000FF"
                            // The test is strictly above 2 knots, so exactly 2.0 knots stays blue.
                            addStringProperty("color", arrowColor)
                        }
                }
                tidalCurrentSource?.setGeoJson(FeatureCollection.fromFeatures(tidalFeatures))
            } else {
                tidalLayer?.setProperties(visibility(Property.NONE))
            }
        }
    }
    
    /**
     * BarometerStatusCollector shows the pressure to one decimal, overwriting the baro text set by
     * updateInstrumentDisplay, the trend with its 3-hour change, and the history in the trend chart.
     */
    private fun observeBarometerStatus() {
        lifecycleScope.launch { 
            LocationService.barometerStatus.collect(BarometerStatusCollector(this@MainActivity))
        }
    }

    /**
     * Started only from the style callback, so the tidal source and layer already exist when the
     * first state is drawn.
     */
    private fun observeTidalCurrentState() {
        lifecycleScope.launch {
            LocationService.tidalCurrentState.collect { state -> updateTidalCurrentMapLayers(state) }
        }
    }

    /**
     * Drives only the MOB readout. distinctUntilChanged drops a fix equal to the previous one, so
     * distance and elapsed time refresh only when the fix changes.
     */
    private fun observeLocationUpdates() {
        lifecycleScope.launch {
            LocationService.locationFlow.distinctUntilChanged().collect { gpsData ->
                // Update MOB distance and elapsed time while a MOB is active
                val waypoint = activeMobWaypoint
                // The waypoint is copied to a local first so the null check and the uses below see
                // the same value even if recoverMob clears the field.
                if (mobActivated && waypoint != null) {
                    val results = FloatArray(1)
                    // distanceBetween writes the distance in metres into results[0]; it is shown
                    // rounded to whole metres, so 123.6 appears as "124 m".
                    Location.distanceBetween(gpsData.latitude, gpsData.longitude, waypoint.latitude, waypoint.longitude, results)
                    mobValueDistance.text = String.format(Locale.getDefault(), "%.0f m", results[0])
                    // Elapsed time is measured from the button press stored in the waypoint, not
                    // from the fix's time.
                    mobValueElapsedTime.text = formatElapsedTime(System.currentTimeMillis() - waypoint.timestamp)
                }
            }
        }
    }

    /**
     * AnchorWatchStateCollector sends every state, active or not, to the map update and the status
     * text. While a watch is active, the service's radius replaces the local one, so the +/-
     * buttons continue from it; when inactive the local value is kept.
     */
    private fun observeAnchorWatchState() {
        lifecycleScope.launch {
            LocationService.anchorWatchState.collect(AnchorWatchStateCollector(this@MainActivity))
        }
    }

    /**
     * firstOrNull suspends until locationFlow yields a value. A null result takes the error branch
     * and leaves MOB off, with no waypoint and no alarm.
     */
    private fun activateMob() {
        lifecycleScope.launch {
            val lastKnownLocation = LocationService.locationFlow.firstOrNull()
            lastKnownLocation?.let { location ->
                activeMobWaypoint = MobWaypoint(latitude = location.latitude, longitude = location.longitude, timestamp = System.currentTimeMillis())
                // Setting mobActivated after the waypoint means the location observer never sees
                // the flag without a waypoint.
                mobActivated = true
                Log.d("MainActivity", "MOB Activated! Location: ${activeMobWaypoint!!.latitude}, ${activeMobWaypoint!!.longitude} at ${activeMobWaypoint!!.timestamp}")
                Toast.makeText(this@MainActivity, "MOB Activated!", Toast.LENGTH_SHORT).show()
                // MOB mode hides the map, the instrument panel, the anchor panel and their
                // buttons. recoverMob shows the map and buttons again but leaves the instrument
                // panel hidden.
                mapView?.visibility = View.GONE
                instrumentDisplayContainer.visibility = View.GONE
                fabToggleInstruments.visibility = View.GONE
                fabMob.visibility = View.GONE
                anchorConfigContainer.visibility = View.GONE
                fabAnchor.visibility = View.GONE
                mobNavigationContainer.visibility = View.VISIBLE
                // Loops until stopMobAlarm, called from recoverMob, or onDestroy releases it.
                mobMediaPlayer = MediaPlayer.create(this@MainActivity, R.raw.mob_alarm).apply {
                    isLooping = true
                    start()
                }
                logMobEvent(activeMobWaypoint!!)
            } ?: run {
                // Shown when no location came from the flow; the user must press the MOB button
                // again.
                Toast.makeText(this@MainActivity, "Could not get current location for MOB", Toast.LENGTH_SHORT).show()
                Log.e("MainActivity", "Last known location is null, cannot activate MOB.")
            }
        }
    }

    private fun recoverMob() {
        // Clearing the flag and waypoint first stops observeLocationUpdates from writing the MOB
        // readout again.
        mobActivated = false
        activeMobWaypoint = null
        stopMobAlarm()
        mobNavigationContainer.visibility = View.GONE
        mapView?.visibility = View.VISIBLE
        fabToggleInstruments.visibility = View.VISIBLE
        fabMob.visibility = View.VISIBLE
        fabAnchor.visibility = View.VISIBLE
        anchorConfigContainer.visibility = View.GONE
        Toast.makeText(this, "MOB Recovery initiated.", Toast.LENGTH_SHORT).show()
        Log.d("MainActivity", "MOB Recovery initiated.")
    }

    /**
     * Must run before the field is nulled, or the player could no longer be stopped or released.
     */
    private fun stopMobAlarm() {
        mobMediaPlayer?.stop()
        mobMediaPlayer?.release()
        mobMediaPlayer = null
        Log.d("MainActivity", "MOB Alarm stopped and released.")
    }

    /**
     * Writes the event to logcat at info level under the tag "Logbook"; nothing is stored
     * elsewhere.
     */
    private fun logMobEvent(mobWaypoint: MobWaypoint) {
        Log.i("Logbook", "MOB Event: Lat ${mobWaypoint.latitude}, Lon ${mobWaypoint.longitude}, Time ${mobWaypoint.timestamp}")
    }

    /**
     * Hours are not wrapped, so 25 hours shows as "25:00:00". For example, 3,725,000 ms gives 1 h,
     * 62 % 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05".
     */
    fun formatElapsedTime(milliseconds: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(milliseconds)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Sets all ten readouts in argument order; every argument is a plain string, so callers must
     * keep that order.
     */
    fun updateInstrumentDisplay(aws: String, tws: String, hdg: String, cog: String, bsp: String, sog: String, vmg: String, depth: String, polarPct: String, baro: String) {
        valueAws.text = aws; valueTws.text = tws; valueHdg.text = hdg; valueCog.text = cog; valueBsp.text = bsp; valueSog.text = sog; valueVmg.text = vmg; valueDepth.text = depth; valuePolarPct.text = polarPct; valueBaro.text = baro
    }

    // Lifecycle methods for MapView
    override fun onStart() { super.onStart(); mapView?.onStart() }
    /**
     * Each callback is forwarded to MapView after the activity's own, which MapView needs for its
     * rendering and resource handling.
     */
    override fun onResume() { super.onResume(); mapView?.onResume() }
    override fun onPause() { super.onPause(); mapView?.onPause() }
    override fun onStop() { super.onStop(); mapView?.onStop() }
    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); mapView?.onSaveInstanceState(outState) }
    override fun onLowMemory() { super.onLowMemory(); mapView?.onLowMemory() }
    /**
     * Also releases the alarm player in case MOB mode is still on when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
        mobMediaPlayer?.release()
    }
}
