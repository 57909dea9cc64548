package org.renrotro.nav.data.repository

import org.renrotro.nav.data.api.ApiClient
import org.renrotro.nav.data.api.MarineApiService
import org.renrotro.nav.data.api.WeatherApiService
import org.renrotro.nav.data.model.ForecastItem
import org.renrotro.nav.data.model.WindArrow

/**
 * Takes the API services as constructor arguments; create() wires in the shared ApiClient
 * instances.
 */
class WeatherRepository(
    private val weatherApi: WeatherApiService,
    private val marineApi:  MarineApiService,
) {
    companion object {
        fun create() = WeatherRepository(
            weatherApi = ApiClient.weatherApi,
            marineApi  = ApiClient.marineApi,
        )
    }

    /**
     * Fetch a forecast-items list for [lat]/[lon].
     *
     * @param lat Centre latitude.
     * @param lon Centre longitude.
     * @return [Result] with a list of [ForecastItem] or an error.
     */
    suspend fun fetchForecastItems(
        lat: Double,
        lon: Double,
    ): Result<List<ForecastItem>> = runCatching {
        // Network and parsing exceptions are captured by runCatching and returned as a failed
        // Result.
        val response = weatherApi.getWeatherForecast(
            latitude   = lat,
            longitude  = lon,
        )
        val h = response.hourly
        // Walks the time list's indices, so every other hourly list must be at least as long; a
        // shorter one throws inside runCatching and the whole call becomes a failure.
        h.time.indices.map { i ->
            ForecastItem(
                time                   = h.time[i],
                windspeedKt            = h.windspeed10m[i],
                winddirectionDeg       = h.winddirection10m[i],
                temperatureC           = h.temperature2m[i],
                precipitationProbability = h.precipitationProbability[i],
                weathercode            = h.weathercode[i],
            )
        }
    }

    /**
     * Fetch current wind conditions at [lat]/[lon] for the wind-arrow overlay.
     *
     * Uses the first hourly value; speed and direction fall back to 0.0 when missing.
     */
    suspend fun fetchWindArrow(
        lat: Double,
        lon: Double,
    ): Result<WindArrow> = runCatching {
        // Asks for one forecast day only, since just the first hourly sample is read.
        val response = weatherApi.getWeatherForecast(
            latitude     = lat,
            longitude    = lon,
            forecastDays = 1,
        )
        val h = response.hourly
        // An empty hourly list yields a calm arrow at 0 kt and 0 degrees rather than a failure.
        WindArrow(
            lat          = lat,
            lon          = lon,
            speedKt      = h.windspeed10m.firstOrNull()   ?: 0.0,
            directionDeg = h.winddirection10m.firstOrNull() ?: 0.0,
        )
    }
}
