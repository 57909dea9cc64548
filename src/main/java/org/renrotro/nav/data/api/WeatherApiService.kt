package org.renrotro.nav.data.api

import org.renrotro.nav.data.model.WeatherResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface WeatherApiService {
    /**
     * Asks for exactly the hourly fields that WeatherHourly reads, with wind speed in knots.
     */
    @GET("v1/forecast?hourly=windspeed_10m,winddirection_10m,temperature_2m,precipitation_probability,weathercode&windspeed_unit=kn")
    suspend fun getWeatherForecast(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("forecast_days") forecastDays: Int = 7,
    ): WeatherResponse
}
