/*
 * Fetches the wind arrow and the forecast for a position and exposes them, with a load state, as
 * flows for the UI. loadWeather stores the position, resets the state to Loading, and runs both
 * fetches in parallel in viewModelScope; retry replays the stored position.
 */
package org.renrotro.nav.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.renrotro.nav.data.model.ForecastItem
import org.renrotro.nav.data.model.WindArrow
import org.renrotro.nav.data.repository.WeatherRepository

class MainViewModel(
    private val repository: WeatherRepository = WeatherRepository.create()
) : ViewModel() {

    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState

    private val _windArrow = MutableStateFlow<WindArrow?>(null)
    val windArrow: StateFlow<WindArrow?> = _windArrow

    private val _forecast = MutableStateFlow<List<ForecastItem>>(emptyList())
    val forecast: StateFlow<List<ForecastItem>> = _forecast

    /** The position of the last loadWeather call, for retry(). */
    private var lastPosition: Pair<Double, Double>? = null

    fun loadWeather(lat: Double, lon: Double) {
        // Stored before launching, so retry repeats this position even after a failed fetch.
        lastPosition = lat to lon
        // Shows the spinner again when a retry follows an error.
        _uiState.value = UiState.Loading
        viewModelScope.launch {
            // Launch both fetches concurrently
            val arrowDeferred = async { repository.fetchWindArrow(lat, lon) }
            val forecastDeferred = async { repository.fetchForecastItems(lat, lon) }

            // Both results are awaited before either is checked, so an early failure still waits
            // for the other fetch.
            val arrowResult = arrowDeferred.await()
            val forecastResult = forecastDeferred.await()

            // If both fail, the arrow's error is shown; on any failure the previous arrow and
            // forecast are kept.
            if (arrowResult.isFailure) {
                val msg = arrowResult.exceptionOrNull()?.message ?: "Unknown error"
                _uiState.value = UiState.Error(msg)
            } else if (forecastResult.isFailure) {
                val msg = forecastResult.exceptionOrNull()?.message ?: "Unknown error"
                _uiState.value = UiState.Error(msg)
            } else {
                // The data is set before Success, so a collector reacting to Success reads the new
                // values.
                _windArrow.value = arrowResult.getOrNull()
                _forecast.value = forecastResult.getOrThrow()
                _uiState.value = UiState.Success
            }
        }
    }

    /** Loads again for the last position; does nothing before the first loadWeather. */
    fun retry() {
        lastPosition?.let { (lat, lon) -> loadWeather(lat, lon) }
    }
}
