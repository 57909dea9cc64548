/*
 * Covers WeatherRepository, the generated Moshi adapters and WindArrow. The repository runs
 * against a fake WeatherApiService that echoes the position and records each forecastDays
 * argument. The adapter tests feed hand-built JSON and check required keys, null rules, skipping
 * of unknown keys and round-tripping. The WindArrow tests check each Beaufort threshold, the calm
 * limit and direction normalising.
 */
package org.renrotro.nav.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.renrotro.nav.data.api.MarineApiService
import org.renrotro.nav.data.api.WeatherApiService
import org.renrotro.nav.data.model.ForecastItem
import org.renrotro.nav.data.model.MarineHourly
import org.renrotro.nav.data.model.MarineHourlyJsonAdapter
import org.renrotro.nav.data.model.MarineResponse
import org.renrotro.nav.data.model.MarineResponseJsonAdapter
import org.renrotro.nav.data.model.WeatherHourly
import org.renrotro.nav.data.model.WeatherHourlyJsonAdapter
import org.renrotro.nav.data.model.WeatherResponse
import org.renrotro.nav.data.model.WeatherResponseJsonAdapter
import org.renrotro.nav.data.model.WindArrow
import org.renrotro.nav.data.repository.WeatherRepository

class WeatherDataTest {
    private val days = mutableListOf<Int>()

    /**
     * The marine service is an empty object because these repository calls use only the weather
     * service.
     */
    private fun repository(hourly: WeatherHourly) = WeatherRepository(object : WeatherApiService {
        override suspend fun getWeatherForecast(latitude: Double, longitude: Double, forecastDays: Int): WeatherResponse {
            days += forecastDays
            return WeatherResponse(latitude, longitude, hourly)
        }
    }, object : MarineApiService {})

    /**
     * Builds n hourly rows whose values rise by index. A shorter temperature list creates a length
     * mismatch.
     */
    private fun hours(n: Int, temperatures: Int = n) = WeatherHourly(
        List(n) { "h$it" }, List(n) { 5.0 + it }, List(n) { 90.0 + it }, List(temperatures) { 10.0 + it }, List(n) { it }, List(n) { 60 + it },
    )

    @Test
    fun repositoryTakesFirstHourFallsBackToCalmAndFailsOnShortLists() = runBlocking<Unit> {
        val three = repository(hours(3))
        // The arrow takes the first hour only and asks for 1 day, and the forecast asks for 7.
        // Item 2 is h2 with 5+2, 90+2, 10+2, 2 and 60+2.
        assertEquals(WindArrow(54.0, 10.0, 5.0, 90.0), three.fetchWindArrow(54.0, 10.0).getOrThrow())
        val items = three.fetchForecastItems(54.0, 10.0).getOrThrow()
        assertEquals(listOf(1, 7), days)
        assertEquals(3, items.size)
        assertEquals(ForecastItem("h2", 7.0, 92.0, 12.0, 2, 62), items[2])

        val empty = repository(hours(0))
        // With no hours, the arrow falls back to calm (0 kt from 0°) and the forecast is an empty
        // list; neither call fails.
        assertEquals(WindArrow(1.0, 2.0, 0.0, 0.0), empty.fetchWindArrow(1.0, 2.0).getOrThrow())
        assertEquals(emptyList<ForecastItem>(), empty.fetchForecastItems(1.0, 2.0).getOrThrow())
        // A temperature list shorter than the time list returns a failed Result and does not
        // throw.
        assertTrue(repository(hours(3, temperatures = 2)).fetchForecastItems(1.0, 2.0).isFailure)
    }

    private val moshi = Moshi.Builder().build()
    /**
     * Values are written as raw JSON, so callers pass strings already quoted and nested JSON text
     * as they are.
     */
    private fun json(fields: Map<String, String>) = fields.entries.joinToString(",", "{", "}") { "\"${it.key}\":${it.value}" }
    private fun response(hourly: Map<String, String>) = mapOf("latitude" to "54.5", "longitude" to "-10.25", "hourly" to json(hourly))

    /** Every key is required and not null, unknown keys are skipped, toJson round-trips; the adapter itself refuses null. */
    private fun <T> checkAdapter(generated: JsonAdapter<T>, type: Class<T>, fields: Map<String, String>): T {
        val adapter = moshi.adapter(type)
        // The extra elevation key holds an object with a null inside, and the adapter must skip it
        // without error.
        val value = adapter.fromJson(json(fields + ("elevation" to "{\"m\":[1,null]}")))!!
        assertEquals(value, adapter.fromJson(adapter.toJson(value)))
        for (key in fields.keys) {
            // Removing any one key must fail with a message that names that key. Setting any key
            // to JSON null must also fail.
            val missing = assertThrows(JsonDataException::class.java) { adapter.fromJson(json(fields - key)) }
            assertTrue(missing.message, missing.message!!.contains("'$key'"))
            assertThrows(key, JsonDataException::class.java) { adapter.fromJson(json(fields + (key to "null"))) }
        }
        assertThrows(NullPointerException::class.java) { generated.toJson(null) }
        return value
    }

    @Test
    fun adaptersEnforceRequiredAndNullRules() {
        val weatherHours = mapOf(
            "time" to "[\"t0\",\"t1\"]", "windspeed_10m" to "[5.5,6]", "winddirection_10m" to "[90,100]",
            "temperature_2m" to "[14.5,15]", "precipitation_probability" to "[0,10]", "weathercode" to "[1,61]",
        )
        // Marine lists allow null elements, unlike the weather lists.
        val marineHours = mapOf(
            "time" to "[\"t0\",\"t1\"]", "wave_height" to "[1.2,null]", "wave_direction" to "[null,200]",
            "ocean_current_velocity" to "[0.3,0.4]", "ocean_current_direction" to "[10,null]",
        )
        val weatherHourly = WeatherHourly(listOf("t0", "t1"), listOf(5.5, 6.0), listOf(90.0, 100.0), listOf(14.5, 15.0), listOf(0, 10), listOf(1, 61))
        assertEquals(weatherHourly, checkAdapter(WeatherHourlyJsonAdapter(moshi), WeatherHourly::class.java, weatherHours))
        assertEquals(WeatherResponse(54.5, -10.25, weatherHourly), checkAdapter(WeatherResponseJsonAdapter(moshi), WeatherResponse::class.java, response(weatherHours)))
        val marineHourly = checkAdapter(MarineHourlyJsonAdapter(moshi), MarineHourly::class.java, marineHours)
        assertEquals(listOf(1.2, null), marineHourly.waveHeight)
        assertEquals(listOf(10.0, null), marineHourly.oceanCurrentDirection)
        assertEquals(MarineResponse(54.5, -10.25, marineHourly), checkAdapter(MarineResponseJsonAdapter(moshi), MarineResponse::class.java, response(marineHours)))
    }

    @Test
    fun windArrowBandsCalmAndDirection() {
        fun arrow(kt: Double, deg: Double = 0.0) = WindArrow(0.0, 0.0, kt, deg)
        // For each edge, a speed just below it gives the force equal to the list index, and the
        // edge itself gives one force higher. 64 kt and above is 12.
        listOf(1.0, 4.0, 7.0, 11.0, 16.0, 22.0, 28.0, 34.0, 41.0, 48.0, 56.0, 64.0).forEachIndexed { force, edge ->
            assertEquals("${edge - 0.01} kt", force, arrow(edge - 0.01).beaufortScale())
            assertEquals("$edge kt", force + 1, arrow(edge).beaufortScale())
        }
        assertEquals(11, arrow(63.9).beaufortScale())
        assertEquals(12, arrow(150.0).beaufortScale())
        // Calm means below 1 kn.
        assertTrue(arrow(0.99).isCalm && !arrow(1.0).isCalm)
        // 360° wraps to 0, while 359.5 is kept.
        assertEquals(listOf(0.0, 359.5, 0.0), listOf(360.0, 359.5, 0.0).map { arrow(5.0, it).normalisedDirection() })
    }
}
