/*
 * Robolectric tests of MainActivity's first screen. A launch with permission granted must start
 * the foreground service with its notification and load a map style holding the OpenSeaMap raster
 * layer and the anchor and tidal sources, layers and icons. A launch with permission denied must
 * show a toast, start no service and leave every readout at its placeholder. The instruments
 * button must switch between the instrument panel and the map.
 */
package org.renrotro.nav

import android.Manifest
import android.app.Notification
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.sources.RasterSource
import org.renrotro.nav.start.Host
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Maps each readout view to the placeholder string it must keep while no data has arrived.
     */
    private val readouts = mapOf(
        R.id.value_aws to R.string.placeholder_aws_value, R.id.value_tws to R.string.placeholder_tws_value,
        R.id.value_hdg to R.string.placeholder_hdg_value, R.id.value_cog to R.string.placeholder_cog_value,
        R.id.value_bsp to R.string.placeholder_bsp_value, R.id.value_sog to R.string.placeholder_sog_value,
        R.id.value_vmg to R.string.placeholder_vmg_value, R.id.value_depth to R.string.placeholder_depth_value,
        R.id.value_polar_pct to R.string.placeholder_polar_value, R.id.value_baro to R.string.placeholder_baro_value,
    )

    @After fun tearDown() = Host.stopService()

    @Test fun launchGrantedStartsForegroundServiceAndLoadsMap() {
        Host.grantLocation()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.pumpServices()
        val notification = shadowOf(Host.locationService!!).lastForegroundNotification
        assertEquals("Sailing Companion", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        val style = Host.map(activity.findViewById(R.id.mapView)).style!!
        assertTrue(style.getSource("openseamap-source") is RasterSource)
        assertEquals("openseamap-source", (style.getLayer("openseamap-layer") as RasterLayer).sourceId)
        for (id in listOf("anchor-point", "anchor-circle", "tidal-current")) {
            assertNotNull(id, style.getSource("$id-source"))
            assertNotNull(id, style.getLayer("$id-layer"))
        }
        assertNotNull(style.getImage("anchor-icon"))
        assertNotNull(style.getImage("tidal-arrow-icon"))
    }

    /**
     * Location is never granted here, so the activity's own permission request is answered with a
     * denial.
     */
    @Test fun launchDeniedShowsToastStartsNoServiceAndKeepsPlaceholders() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // From Android 11 a request that joins background to foreground location is refused whole.
        assertFalse(Manifest.permission.ACCESS_BACKGROUND_LOCATION in request.requestedPermissions)
        // One denial for each requested permission, matching the array length the activity
        // expects.
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        Host.idle()
        assertEquals("Location permissions denied", ShadowToast.getTextOfLatestToast())
        // No LocationService instance exists, so the denial started no service.
        assertNull(Host.locationService)
        for ((view, text) in readouts) assertEquals(activity.getString(text), activity.findViewById<TextView>(view).text.toString())
    }

    @Test fun toggleFabSwapsInstrumentPanelAndMap() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = activity.findViewById<View>(R.id.instrument_display_container)
        val map = activity.findViewById<View>(R.id.mapView)
        val fab = activity.findViewById<View>(R.id.fab_toggle_instruments)
        // The map shows first; three clicks check both switches and the return to the map.
        for (panelShown in listOf(false, true, false)) {
            fab.performClick()
            assertEquals(panelShown, panel.visibility == View.VISIBLE)
            assertEquals(!panelShown, map.visibility == View.VISIBLE)
        }
    }
}
