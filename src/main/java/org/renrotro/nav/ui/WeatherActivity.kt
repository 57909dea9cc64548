/*
 * Hosts two tabs that swap MapFragment and ForecastFragment in one container, asks for location
 * permission and, once it is granted, starts a DeviceGpsProvider. The permission launcher is
 * registered while the activity is constructed, permissionHandler.start() runs in onCreate, and
 * the launcher's result goes back to permissionHandler.onResult. The provider's first position is
 * passed to MainViewModel.loadWeather, and onDestroy stops the provider.
 */
package org.renrotro.nav.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.renrotro.nav.R
import org.renrotro.nav.databinding.ActivityWeatherBinding
import org.renrotro.nav.gps.DeviceGpsProvider
import org.renrotro.nav.gps.GpsListener
import org.renrotro.nav.gps.GpsPosition
import org.renrotro.nav.ui.map.MapFragment

/**
 * Hosts the weather screen: the Map and Forecast tabs share one MainViewModel, which loads the
 * weather once for the first GPS fix.
 */
class WeatherActivity : AppCompatActivity() {

    private val viewModel: MainViewModel by viewModels()
    /**
     * Null until startGps runs; kept only so onDestroy can stop the provider.
     */
    private var gpsProvider: DeviceGpsProvider? = null

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * activity is started.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            permissionHandler.onResult(grants)
        }

    /**
     * Either fine or coarse location counts as granted, so an approximate-only grant still starts
     * GPS; the request asks for both together.
     */
    private val permissionHandler = LocationPermissionHandler(
        checkGranted = {
            isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        },
        onGranted = { startGps() },
        onDenied = { Toast.makeText(this, R.string.permission_rationale, Toast.LENGTH_LONG).show() },
        requestPermissions = {
            permissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            )
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWeatherBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Returning true marks the tapped item as selected; each tap builds a new fragment
        // instance that replaces the current one.
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_map -> show(MapFragment())
                R.id.nav_forecast -> show(ForecastFragment())
            }
            true
        }
        // After recreation the fragment manager restores the tab that was showing.
        if (savedInstanceState == null) show(MapFragment())

        // Runs on every creation, including after recreation, so a new provider and listener may
        // be started each time.
        permissionHandler.start()
    }

    override fun onDestroy() {
        // Stopped before super.onDestroy so location updates do not keep reaching a destroyed
        // activity.
        gpsProvider?.stop()
        super.onDestroy()
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    private fun startGps() {
        val provider = DeviceGpsProvider(this)
        provider.addListener(object : GpsListener {
            // The flag belongs to this listener object, so a provider created on a later startGps
            // call loads the weather again on its first fix.
            private var loaded = false

            // Only the first fix loads the weather; later fixes are ignored.
            override fun onPositionUpdate(position: GpsPosition) {
                if (loaded) return
                loaded = true
                viewModel.loadWeather(position.latitude, position.longitude)
            }

            // A lost fix only shows a message; it does not reset loaded, so a later fix will not
            // reload the weather.
            override fun onFixLost() {
                Toast.makeText(this@WeatherActivity, R.string.error_location, Toast.LENGTH_LONG).show()
            }
        })
        provider.start()
        gpsProvider = provider
    }
}
