/*
 * Shows a MapLibre map with one wind arrow driven by the activity-shared view model. Once the map
 * and its style have loaded, the arrow bitmap is registered and two collectors start. One toggles
 * a status text from the UI state. The other rewrites a single-feature GeoJSON source, adds a
 * rotating, speed-scaled symbol layer the first time, and recenters the camera. The fragment
 * forwards its lifecycle to the MapView, and the binding exists only from onCreateView to
 * onDestroyView.
 */
package org.renrotro.nav.ui.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import org.renrotro.nav.R
import org.renrotro.nav.data.model.WindArrow
import org.renrotro.nav.databinding.FragmentMapBinding
import org.renrotro.nav.ui.MainViewModel
import org.renrotro.nav.ui.UiState

class MapFragment : Fragment() {

    /**
     * Scoped to the activity, so the same instance and its state outlive this fragment's view
     * being recreated.
     */
    private val viewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentMapBinding? = null
    /**
     * Throws outside onCreateView..onDestroyView; callbacks that may arrive without a view use
     * _binding instead.
     */
    private val binding get() = _binding!!
    /**
     * Stays null until the getMapAsync callback runs, so centerMapOn does nothing before then.
     */
    private var mapLibreMap: MapLibreMap? = null

    companion object {
        /**
         * The layer finds its source and icon by these strings, so the ids used in addSource,
         * addImage and SymbolLayer must match.
         */
        private const val WIND_SOURCE_ID = "wind-source"
        private const val WIND_LAYER_ID = "wind-arrows"
        private const val WIND_ARROW_ICON = "wind-arrow"
        private const val MAP_STYLE_URL = "https://demotiles.maplibre.org/style.json"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // MapLibre must be initialised before a layout containing a MapView is inflated.
        MapLibre.getInstance(requireContext())
        _binding = FragmentMapBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding

        // The MapView must receive onCreate before any other lifecycle call or getMapAsync.
        b.mapView.onCreate(savedInstanceState)
        b.mapView.getMapAsync { map ->
            mapLibreMap = map
            // The style loads asynchronously, and collection starts only in this callback, so
            // updateWindLayer always receives a loaded style.
            map.setStyle(Style.Builder().fromUri(MAP_STYLE_URL)) { style ->
                addWindArrowImage(style)
                observeViewModel(style)
            }
        }
    }

    private fun observeViewModel(style: Style) {
        // Tied to the view lifecycle, so the collectors are cancelled before _binding is cleared.
        // repeatOnLifecycle stops them below STARTED and starts fresh collection on each restart.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collect suspends indefinitely, so the two flows need separate coroutines or
                // the second would never be reached.
                launch {
                    viewModel.uiState.collect { state ->
                        val b = binding
                        when (state) {
                            UiState.Loading -> {
                                b.statusText.visibility = View.VISIBLE
                                b.statusText.text = getString(R.string.loading_weather)
                            }
                            UiState.Success -> {
                                b.statusText.visibility = View.GONE
                            }
                            is UiState.Error -> {
                                b.statusText.visibility = View.VISIBLE
                                b.statusText.text = state.message
                            }
                        }
                    }
                }

                launch {
                    // A null arrow is ignored, so the last drawn arrow and camera position remain.
                    viewModel.windArrow.collect { arrow ->
                        if (arrow != null) {
                            updateWindLayer(style, arrow)
                            centerMapOn(arrow.lat, arrow.lon)
                        }
                    }
                }
            }
        }
    }

    private fun addWindArrowImage(style: Style) {
        // Add wind arrow marker image to the style
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_wind_arrow)
            ?: return
        // Intrinsic sizes can be -1 for drawables without one, and createBitmap rejects sizes
        // below 1. A width of -1 becomes 24 here.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(24),
            drawable.intrinsicHeight.coerceAtLeast(24),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Stretches the drawable to fill the whole bitmap, whatever its intrinsic size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        style.addImage(WIND_ARROW_ICON, bitmap)
    }

    private fun updateWindLayer(style: Style, arrow: WindArrow) {
        // GeoJSON order is longitude first, the reverse of LatLng.
        val point = Point.fromLngLat(arrow.lon, arrow.lat)
        val feature = Feature.fromGeometry(point)
        feature.addNumberProperty("direction", arrow.directionDeg)
        feature.addNumberProperty("speed_kt", arrow.speedKt)

        val featureCollection = FeatureCollection.fromFeature(feature)

        // The source is created once and later calls replace its data, so at most one arrow is
        // shown. A non-GeoJSON source with this id makes the update a silent no-op.
        if (style.getSource(WIND_SOURCE_ID) == null) {
            style.addSource(GeoJsonSource(WIND_SOURCE_ID, featureCollection))
        } else {
            (style.getSource(WIND_SOURCE_ID) as? GeoJsonSource)
                ?.setGeoJson(featureCollection)
        }

        if (style.getLayer(WIND_LAYER_ID) == null) {
            // Added once, because its expressions read each feature's properties and data updates
            // alone change it. Rotation follows the map, so the arrow keeps its bearing when the
            // map turns. Size interpolates linearly on speed: 0 kt gives 0.6, 15 kt gives 1.0, 30
            // kt gives 1.4. Overlap is allowed so collisions never hide it.
            val symbolLayer = SymbolLayer(WIND_LAYER_ID, WIND_SOURCE_ID).withProperties(
                PropertyFactory.iconImage(WIND_ARROW_ICON),
                PropertyFactory.iconRotate(Expression.get("direction")),
                PropertyFactory.iconRotationAlignment("map"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconSize(
                    Expression.interpolate(
                        Expression.linear(),
                        Expression.get("speed_kt"),
                        Expression.stop(0, 0.6f),
                        Expression.stop(30, 1.4f)
                    )
                )
            )
            style.addLayer(symbolLayer)
        }
    }

    private fun centerMapOn(lat: Double, lon: Double) {
        // Jumps without animation and forces zoom 7, so any zoom the user set is reset on every
        // non-null arrow.
        mapLibreMap?.setCameraPosition(
            CameraPosition.Builder()
                .target(LatLng(lat, lon))
                .zoom(7.0)
                .build()
        )
    }

    /**
     * Each MapView lifecycle call mirrors the fragment's; the map does not run or release
     * resources correctly without them. State saving and low memory also reach a fragment whose
     * view is gone, as on the back stack, so those two pass on only while the binding is set.
     */
    override fun onStart() { super.onStart(); binding.mapView.onStart() }
    override fun onResume() { super.onResume(); binding.mapView.onResume() }
    override fun onPause() { super.onPause(); binding.mapView.onPause() }
    override fun onStop() { super.onStop(); binding.mapView.onStop() }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        _binding?.mapView?.onSaveInstanceState(outState)
    }
    override fun onLowMemory() { super.onLowMemory(); _binding?.mapView?.onLowMemory() }
    override fun onDestroyView() {
        // Runs before _binding is cleared, because binding throws once it is null.
        binding.mapView.onDestroy()
        super.onDestroyView()
        _binding = null
    }
}
