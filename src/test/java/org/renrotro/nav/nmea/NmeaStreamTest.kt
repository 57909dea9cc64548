/*
 * End-to-end check of LocationService's NMEA TCP client against a local NmeaGateway stub. Settings
 * point the service at the gateway. Once the service connects, the four NMEA flows are collected
 * into got. Fed sentences must appear in those flows, a true-wind MWV must move the polar
 * diagram's private point, and after the gateway drops its clients the stream must reconnect and
 * keep parsing.
 */
package org.renrotro.nav.nmea

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotro.nav.LocationService
import org.renrotro.nav.MainActivity
import org.renrotro.nav.PolarDiagramView
import org.renrotro.nav.gps.GpsPosition
import org.renrotro.nav.sensors.DepthData
import org.renrotro.nav.sensors.HeadingData
import org.renrotro.nav.sensors.WindData
import org.renrotro.nav.start.Host
import org.renrotro.nav.stubs.NmeaGateway
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NmeaStreamTest {
    private val gateway = NmeaGateway()
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * Collectors run on the unconfined dispatcher and append from whatever thread emits, while the
     * test thread reads, so the list must tolerate access from several threads.
     */
    private val got = CopyOnWriteArrayList<Any>()

    /**
     * UNDISPATCHED starts each collector at once, so it is subscribed before any sentence is fed.
     */
    private fun collect(flow: Flow<Any>) = scope.launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { got += it } }
    /**
     * Returns the newest item of type T and removes every item of that type, so the next await for
     * T sees only later emissions.
     */
    private inline fun <reified T> await(what: String): T {
        Host.waitUntil(what) { got.any { it is T } }
        return got.filterIsInstance<T>().last().also { got.removeAll { it is T } }
    }
    private fun PolarDiagramView.field(name: String) =
        PolarDiagramView::class.java.getDeclaredField(name).apply { isAccessible = true }.getDouble(this)

    @After
    fun tearDown() {
        scope.cancel()
        Host.stopService()
        gateway.close()
    }

    @Test
    fun sentencesArriveInFlowsMoveThePolarPointAndSurviveADrop() {
        // commit() writes the host and port synchronously before the activity starts the service
        // that reads them.
        Host.app.getSharedPreferences(LocationService.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(LocationService.SETTING_NMEA_HOST, "127.0.0.1")
            .putInt(LocationService.SETTING_NMEA_PORT, gateway.port).commit()
        Host.grantLocation()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.pumpServices()
        Host.waitUntil("the NMEA stream to connect") { gateway.clientCount > 0 }
        listOf(LocationService.nmeaGpsPositionFlow, LocationService.nmeaWindDataFlow,
            LocationService.nmeaDepthDataFlow, LocationService.nmeaHeadingDataFlow).forEach(::collect)

        gateway.feed(listOf(
            "\$GPRMC,123519.00,A,4129.820,N,07118.450,W,6.2,215.0,150624,14.5,W*69",
            "\$WIMWV,75.0,T,7.0,N,A",
            "\$SDDBT,32.8,f,10.0,M,5.4,F*0F",
            "\$HCHDG,218.0,0.0,E,14.5,W*6B",
        ))
        val fix = await<GpsPosition>("RMC")
        assertEquals(41 + 29.82 / 60, fix.latitude, 1e-9)
        assertEquals(-(71 + 18.45 / 60), fix.longitude, 1e-9)
        val wind = await<WindData>("MWV")
        assertEquals(75.0, wind.windAngle, 0.0)
        assertEquals(7.0, wind.windSpeed, 0.0)
        assertEquals(10.0, await<DepthData>("DBT").depthMeters, 0.0)
        // Magnetic 218 with 14.5° W variation gives 218 − 14.5 = 203.5 true.
        assertEquals(203.5, await<HeadingData>("HDG").trueHeading, 1e-9)

        // 7 kn lies between the 6 and 8 kn curves: (4.65 + 5.65) / 2 at 75°
        val polar = main.polarDiagramView
        // The wait is on TWS because the polar point updates after the flow does.
        Host.waitUntil("the polar point") { polar.field("currentTws") == 7.0 }
        assertEquals(75.0, polar.field("currentTwa"), 0.0)
        assertEquals(5.15, polar.field("currentBsp"), 1e-9)

        // An apparent-wind MWV reaches the flow but leaves the true-wind point where it was.
        gateway.send("\$WIMWV,45.0,R,12.0,K,A")
        assertFalse(await<WindData>("apparent MWV").isTrueWind)
        // The sleep gives the service time to act on the apparent MWV before the check, so
        // unchanged values show it was ignored and not merely still pending.
        Thread.sleep(200)
        Host.idle()
        assertEquals(7.0, polar.field("currentTws"), 0.0)
        assertEquals(75.0, polar.field("currentTwa"), 0.0)

        // After the drop, a new connection followed by a parsed DBT shows the client reconnected
        // and resumed reading.
        gateway.dropClients()
        Host.waitUntil("the NMEA stream to reconnect") { gateway.clientCount > 0 }
        gateway.send("\$SDDBT,39.4,f,12.0,M,6.5,F")
        assertEquals(12.0, await<DepthData>("DBT after reconnect").depthMeters, 0.0)
    }
}
