/*
 * Tests MainViewModel on a real WeatherRepository whose fake API tells the arrow request
 * (forecastDays 1) apart from the forecast request and can throw a set error for either. It checks
 * which error uiState reports, that nothing is published on partial failure, and that retry
 * reloads the last position.
 */
package org.renrotro.nav.ui

import android.os.Looper
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotro.nav.data.api.MarineApiService
import org.renrotro.nav.data.api.WeatherApiService
import org.renrotro.nav.data.model.ForecastItem
import org.renrotro.nav.data.model.WeatherHourly
import org.renrotro.nav.data.model.WeatherResponse
import org.renrotro.nav.data.model.WindArrow
import org.renrotro.nav.data.repository.WeatherRepository
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private var arrowError: Exception? = null
    private var forecastError: Exception? = null
    /**
     * Records every requested position so the test can check what retry reused.
     */
    private val calls = mutableListOf<Pair<Double, Double>>()
    private val api = object : WeatherApiService {
        override suspend fun getWeatherForecast(latitude: Double, longitude: Double, forecastDays: Int): WeatherResponse {
            calls += latitude to longitude
            (if (forecastDays == 1) arrowError else forecastError)?.let { throw it }
            return WeatherResponse(latitude, longitude, WeatherHourly(listOf("t0"), listOf(8.0), listOf(270.0), listOf(12.0), listOf(5), listOf(3)))
        }
    }
    private val viewModel = MainViewModel(WeatherRepository(api, object : MarineApiService {}))

    /**
     * Runs the main looper until idle so the launched load finishes, then returns the resulting
     * state.
     */
    private fun settle(): UiState {
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.uiState.value
    }

    @Test
    fun reportsArrowFailureBeforeForecastFailureAndPublishesOnSuccess() {
        // With no earlier loadWeather there is no position, so retry makes no request.
        viewModel.retry()
        assertTrue(calls.isEmpty())
        arrowError = IOException("arrow down")
        forecastError = IOException("forecast down")
        viewModel.loadWeather(50.0, -4.0)
        // When both calls fail, the arrow error is the one reported.
        assertEquals(UiState.Error("arrow down"), settle())
        arrowError = null
        viewModel.retry()
        assertEquals(UiState.Error("forecast down"), settle())
        // When only the forecast fails, the arrow is not published either, so windArrow stays null
        // and the forecast stays empty.
        assertNull(viewModel.windArrow.value)
        assertTrue(viewModel.forecast.value.isEmpty())
        forecastError = null
        arrowError = RuntimeException()
        viewModel.retry()
        // An exception with no message is reported as "Unknown error".
        assertEquals(UiState.Error("Unknown error"), settle())

        arrowError = null
        viewModel.retry()
        assertEquals(UiState.Success, settle())
        assertEquals(WindArrow(50.0, -4.0, 8.0, 270.0), viewModel.windArrow.value)
        assertEquals(listOf(ForecastItem("t0", 8.0, 270.0, 12.0, 5, 3)), viewModel.forecast.value)
        // Every retry reused 50, −4 from the single loadWeather call.
        assertEquals(setOf(50.0 to -4.0), calls.toSet())
    }
}
