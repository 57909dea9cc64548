package org.renrotro.nav.data.model

/** One hourly forecast row, as WeatherRepository builds it from the hourly lists. */
data class ForecastItem(
    val time:                     String,
    val windspeedKt:              Double,
    val winddirectionDeg:         Double,
    val temperatureC:             Double,
    val precipitationProbability: Int,
    val weathercode:              Int,
)
