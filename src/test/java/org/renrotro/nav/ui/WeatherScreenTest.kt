/*
 * Runs WeatherActivity against a local WeatherApiServer whose base URL goes into ApiClient before
 * each test. Host fixes start loading, and loadAt waits until uiState leaves Loading. The tests
 * check the map tab's wind arrow and camera, and the forecast tab's rows. They also cover the
 * error and retry path, a refused location permission and the fix-lost toast timing.
 */
package org.renrotro.nav.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Point
import org.renrotro.nav.R
import org.renrotro.nav.data.api.ApiClient
import org.renrotro.nav.start.Host
import org.renrotro.nav.stubs.WeatherApiServer
import org.renrotro.nav.stubs.WeatherRow
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WeatherScreenTest {
    /**
     * The wind arrow is drawn from the first row only, 12 kt from 225°.
     */
    private val server = WeatherApiServer(listOf(
        WeatherRow("2024-06-14T00:00", 12.0, 225.0, 15.5, 20, 61),
        WeatherRow("2024-06-14T01:00", 14.0, 230.0, 15.0, 40, 80),
        WeatherRow("2024-06-14T02:00", 9.0, 240.0, 14.0, 0, 0),
    ))
    private lateinit var activity: WeatherActivity
    /**
     * ViewModelProvider on the activity returns the same MainViewModel instance the activity uses,
     * so its state can be read directly.
     */
    private val viewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

    /**
     * start() returns the server's base URL, which the app's API client must use before the
     * activity is created.
     */
    @Before fun startServer() { ApiClient.weatherBaseUrl = server.start() }
    @After fun stopServer() = server.stop()

    private fun launch() { activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get() }
    private fun view(id: Int): View = activity.findViewById(id)
    private fun text(id: Int, root: View = activity.window.decorView) = root.findViewById<TextView>(id).text.toString()
    private fun tab(id: Int) { view(id).performClick(); Host.idle() }
    private fun loadAt(lat: Double, lon: Double) {
        Host.sendFix(lat, lon)
        Host.waitUntil("the weather") { viewModel.uiState.value != UiState.Loading }
    }

    private fun map() = Host.map(view(R.id.map_view) as MapView)

    /**
     * Under Robolectric the RecyclerView gets no real size until it is measured and laid out. A
     * fixed 480×1600 layout binds the rows so view holders can be found.
     */
    private fun forecastList() = (view(R.id.forecast_list) as RecyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
    }

    /**
     * One feature at the fix, the camera centred on the fix and the status text hidden together
     * show that loading finished successfully.
     */
    private fun assertWindArrowAt(lat: Double, lon: Double) {
        val feature = (map().style!!.getSource("wind-source") as GeoJsonSource).features.single()
        assertEquals(Point.fromLngLat(lon, lat).coordinates(), (feature.geometry() as Point).coordinates())
        assertEquals(225.0, feature.getNumberProperty("direction").toDouble(), 0.0)
        assertEquals(12.0, feature.getNumberProperty("speed_kt").toDouble(), 0.0)
        assertEquals(LatLng(lat, lon), map().cameraPosition!!.target)
        assertEquals(View.GONE, view(R.id.status_text).visibility)
    }

    @Test
    fun showsWindArrowAndHourlyForecastForFix() {
        Host.grantLocation()
        launch()
        loadAt(54.5, 10.25)
        assertEquals(UiState.Success, viewModel.uiState.value)
        assertWindArrowAt(54.5, 10.25)

        tab(R.id.nav_forecast)
        val list = forecastList()
        assertEquals(3, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 shows 15.5 °C, 12 kt from 225° and 20% rain, and weather code 61 shows as "Rain".
        // Row 1 has code 80, which shows as "Rain showers".
        assertEquals(
            listOf("2024-06-14T00:00", "15.5 °C", "12 kt from 225°", "20% rain", "Rain"),
            listOf(R.id.tv_time, R.id.tv_temp, R.id.tv_wind, R.id.tv_precip, R.id.tv_description).map { text(it, row) },
        )
        assertEquals("Rain showers", text(R.id.tv_description, list.findViewHolderForAdapterPosition(1)!!.itemView))
    }

    @Test
    fun failingServerShowsErrorOnBothTabsAndRetryLoads() {
        // The server answers with errors, so the first load ends in UiState.Error.
        server.failing = true
        Host.grantLocation()
        launch()
        loadAt(54.5, 10.25)
        val error = viewModel.uiState.value as UiState.Error
        assertTrue(error.message.isNotBlank())
        assertEquals(View.VISIBLE, view(R.id.status_text).visibility)
        assertEquals(error.message, text(R.id.status_text))

        tab(R.id.nav_forecast)
        assertEquals(error.message, text(R.id.error_text))
        // The forecast tab shows the same message plus a retry button and hides the list.
        assertTrue(view(R.id.error_text).isShown && view(R.id.btn_retry).isShown)
        assertEquals(View.GONE, view(R.id.forecast_list).visibility)

        server.failing = false
        // Retry reloads the last position, and success then replaces the error views with the list
        // and restores the map arrow.
        view(R.id.btn_retry).performClick()
        Host.waitUntil("the retry") { viewModel.uiState.value == UiState.Success }
        assertEquals(3, forecastList().adapter!!.itemCount)
        assertTrue(view(R.id.forecast_list).isShown)
        assertEquals(View.GONE, view(R.id.error_text).visibility)
        assertEquals(View.GONE, view(R.id.btn_retry).visibility)
        tab(R.id.nav_map)
        assertWindArrowAt(54.5, 10.25)
    }

    @Test
    fun refusedPermissionShowsRationaleAndStartsNoGps() {
        launch()
        // Without a grant, the launch requests fine location. Denying every requested permission
        // should show the rationale toast.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )
        Host.idle()
        assertEquals(activity.getString(R.string.permission_rationale), ShadowToast.getTextOfLatestToast())
        // After a denial a fix starts no load, so the state stays Loading.
        Host.sendFix(54.5, 10.25)
        assertEquals(UiState.Loading, viewModel.uiState.value)
    }

    @Test
    fun reportsFixLostAfterTenSecondsWithoutFix() {
        Host.grantLocation()
        launch()
        val looper = shadowOf(Looper.getMainLooper())
        // No toast after 9 s without a fix, and the location error appears at 10 s.
        looper.idleFor(Duration.ofSeconds(9))
        assertEquals(0, ShadowToast.shownToastCount())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(activity.getString(R.string.error_location), ShadowToast.getTextOfLatestToast())

        // A fix restarts the 10 s timer: 9 s later there is still one toast, and at 10 s a second
        // one appears.
        loadAt(54.5, 10.25)
        looper.idleFor(Duration.ofSeconds(9))
        assertEquals(1, ShadowToast.shownToastCount())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
