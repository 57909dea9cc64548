/*
 * Checks that tidal currents from LocationService appear on the MapLibre map. The tidal button
 * toggles both the state's isVisible and the visibility of tidal-current-layer.
 * updateTidalCurrentMapLayers writes one GeoJSON feature per current into tidal-current-source,
 * with rotation, size and colour properties taken from that current.
 */
package org.renrotro.nav

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.renrotro.nav.start.Host
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TidalOverlayTest {
    @After fun tearDown() = Host.stopService()

    private fun style(activity: MainActivity) = Host.map(activity.findViewById(R.id.mapView)).style!!

    private fun features(style: Style) = (style.getSource("tidal-current-source") as GeoJsonSource).features
    private fun Feature.num(name: String) = getNumberProperty(name).toDouble()

    @Test
    fun fabTogglesServiceGridOnMap() {
        Host.grantLocation()
        val before = LocationService.tidalCurrentState.value.currents
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.pumpServices()
        // The test waits for a new currents list with 121 entries, so a list left over from an
        // earlier test does not count.
        Host.waitUntil("the tidal grid") { LocationService.tidalCurrentState.value.currents.let { it !== before && it.size == 121 } }
        val style = style(activity)
        val layer = style.getLayer("tidal-current-layer")!!
        val fab = activity.findViewById<View>(R.id.fab_tidal)
        val tap = { fab.performClick(); Host.idle(); Host.idle() }
        // tidalCurrentState is static and may still be visible from another test, so the test
        // hides it first to start from a known state.
        if (LocationService.tidalCurrentState.value.isVisible) tap()
        assertEquals(Property.NONE, layer.visibility)

        tap()
        val state = LocationService.tidalCurrentState.value
        assertTrue(state.isVisible)
        assertEquals(Property.VISIBLE, layer.visibility)
        val features = features(style)
        assertEquals(121, features.size)
        // Features follow the order of the currents. Size is 0.5 + speed/2 capped at 2.0, and
        // colour turns red only above 2 kn.
        state.currents.zip(features).forEach { (c, f) ->
            assertEquals(c.directionDegrees, f.num("rotation"), 1e-3)
            assertEquals(minOf(0.5 + c.speedKnots / 2, 2.0), f.num("size"), 1e-3)
            assertEquals(if (c.speedKnots > 2.0) "#FF0000" else "#0000FF", f.getStringProperty("color"))
        }

        tap()
        assertFalse(LocationService.tidalCurrentState.value.isVisible)
        assertEquals(Property.NONE, layer.visibility)
    }

    @Test
    fun arrowSizeCapsAndColourTurnsRedAboveTwoKnots() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle()
        activity.updateTidalCurrentMapLayers(TidalCurrentState(isVisible = true, currents = listOf(
            TidalCurrent(41.0, -71.0, 2.0, 90.0, 0L), TidalCurrent(41.1, -71.0, 4.0, 180.0, 0L), TidalCurrent(41.2, -71.0, 0.0, 0.0, 0L),
        )))
        val features = features(style(activity))
        // 2 kn gives size 1.5 in blue because the colour test is strictly above 2. 4 kn gives 2.5,
        // capped to 2.0, in red. 0 kn gives the 0.5 floor.
        assertEquals(listOf(1.5, 2.0, 0.5), features.map { it.num("size") })
        assertEquals(listOf("#0000FF", "#FF0000", "#0000FF"), features.map { it.getStringProperty("color") })
        assertEquals(listOf(90.0, 180.0, 0.0), features.map { it.num("rotation") })
    }
}
