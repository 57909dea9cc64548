// The start: launches the app under Robolectric the way Android would, with location granted, the
// NMEA gateway and weather API replacements on loopback and fixes from a track file, and writes
// PNGs of the main and weather screens under target/.
//   mvn -q test -Dtest=AppStart [-Dtrack=FILE] [-Dnmea=FILE] [-Dweather=FILE]
package org.renrotro.nav.start

import android.content.Context
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.renrotro.nav.LocationService
import org.renrotro.nav.MainActivity
import org.renrotro.nav.R
import org.renrotro.nav.data.api.ApiClient
import org.renrotro.nav.stubs.NmeaGateway
import org.renrotro.nav.stubs.WeatherApiServer
import org.renrotro.nav.ui.MainViewModel
import org.renrotro.nav.ui.UiState
import org.renrotro.nav.ui.WeatherActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppStart {
    /**
     * A -D property wins over the default, which is a path relative to the working directory.
     */
    private fun file(property: String, default: String) = File(System.getProperty(property) ?: default)

    @Test
    fun start() {
        val gateway = NmeaGateway()
        val weather = WeatherApiServer(WeatherApiServer.readCsv(file("weather", WeatherApiServer.DEFAULT_DATA.path)))
        // The server starts first, and its base URL goes into ApiClient before any activity
        // exists, so the app's weather calls go to loopback.
        ApiClient.weatherBaseUrl = weather.start()
        // Written with commit rather than apply, so the NMEA host and port are stored at once,
        // before MainActivity and LocationService start.
        Host.app.getSharedPreferences(LocationService.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(LocationService.SETTING_NMEA_HOST, "127.0.0.1")
            .putInt(LocationService.SETTING_NMEA_PORT, gateway.port).commit()
        Host.grantLocation()
        // Must run before sendPressure, which reads the lateinit sensor that this sets.
        Host.addPressureSensor()
        Host.registerMobAlarm()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without this, the intents started during setup never reach a LocationService, and the
        // line below prints false.
        Host.pumpServices()
        println("LocationService running: ${Host.locationService != null}")
        val track = file("track", "stubs/data/track.csv").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }.map { line -> line.split(',').map { it.trim().toDouble() } }
        for (fix in track) Host.sendFix(fix[0], fix[1], fix[2].toFloat(), fix[3].toFloat())
        Host.sendPressure(1013.2f)
        // Sentences go out only once the app holds a connection. Otherwise this fails after about
        // 15 s of real time.
        Host.waitUntil("the NMEA stream to connect") { gateway.clientCount > 0 }
        // One sentence at a time, letting the main thread run between them as it would on a device.
        for (line in file("nmea", NmeaGateway.DEFAULT_DATA.path).readLines().filter { it.isNotBlank() }) {
            gateway.send(line)
            Thread.sleep(50)
            Host.idle()
        }
        // Gives background threads half a second more before the last idle and the baro readout.
        Thread.sleep(500)
        Host.idle()
        println("baro: " + main.findViewById<TextView>(R.id.value_baro).text + ", " + main.labelTrend.text)
        Host.screenshot(main, File("target/main-screen.png"))

        val weatherScreen = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(weatherScreen)[MainViewModel::class.java]
        // Only lat and lon are given, so speed and bearing are 0. The wait fails if the state is
        // still Loading after about 15 s.
        Host.sendFix(track.last()[0], track.last()[1])
        Host.waitUntil("the weather") { viewModel.uiState.value != UiState.Loading }
        println("weather: ${viewModel.uiState.value}, ${viewModel.windArrow.value}, ${viewModel.forecast.value.size} hours")
        val map = Host.map(weatherScreen.findViewById(R.id.map_view))
        println("wind arrow: ${(map.style?.getSource("wind-source") as? GeoJsonSource)?.geoJson}, camera ${map.cameraPosition}")
        Host.screenshot(weatherScreen, File("target/weather-map.png"))
        weatherScreen.findViewById<android.view.View>(R.id.nav_forecast).performClick()
        Host.idle()
        Host.screenshot(weatherScreen, File("target/weather-forecast.png"))

        // Clears the service and its replayed last fix before the loopback servers close, so a
        // later run in the same JVM starts without them.
        Host.stopService()
        gateway.close()
        weather.stop()
    }
}
