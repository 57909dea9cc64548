// Replacement for the weather forecast API (Open-Meteo's GET /v1/forecast), serving on loopback.
package org.renrotro.nav.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One forecast hour: wind in knots and degrees, temperature in °C, rain chance in %, WMO code. */
data class WeatherRow(
    val time: String,
    val windspeed: Double,
    val winddirection: Double,
    val temperature: Double,
    val precipitationProbability: Int,
    val weathercode: Int,
)

/**
 * Answers GET /v1/forecast from the rows it is given: latitude and longitude are required and
 * echoed, `hourly` picks the fields, `forecast_days` keeps the first 24 rows per day (default 7).
 * Wind is always in knots, whatever `windspeed_unit` asks.
 */
class WeatherApiServer(private val rows: List<WeatherRow> = readCsv(DEFAULT_DATA)) {

    companion object {
        /** Header line, then one row per hour; the path is relative to the project directory. */
        val DEFAULT_DATA = File("stubs/data/weather.csv")

        /** Columns: time,windspeed_10m,winddirection_10m,temperature_2m,precipitation_probability,weathercode */
        fun readCsv(file: File): List<WeatherRow> =
            file.readLines().drop(1).filter { it.isNotBlank() }.map { line ->
                val c = line.split(',').map { it.trim() }
                WeatherRow(c[0], c[1].toDouble(), c[2].toDouble(), c[3].toDouble(), c[4].toInt(), c[5].toInt())
            }

        private val FIELDS: Map<String, (WeatherRow) -> Any> = mapOf(
            "windspeed_10m" to { it.windspeed },
            "winddirection_10m" to { it.winddirection },
            "temperature_2m" to { it.temperature },
            "precipitation_probability" to { it.precipitationProbability },
            "weathercode" to { it.weathercode },
        )
    }

    /** While true, every request gets 500 with an error body. */
    @Volatile var failing = false

    private var server: HttpServer? = null

    /** Returns the base URL, "http://127.0.0.1:<port>/". */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/v1/forecast", ::handle)
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lat = query["latitude"]?.toDoubleOrNull()
        val lon = query["longitude"]?.toDoubleOrNull()
        when {
            failing -> respond(exchange, 500, error("Forecast service unavailable"))
            lat == null || lon == null ->
                respond(exchange, 400, error("Parameters 'latitude' and 'longitude' are required numbers"))
            else -> {
                val days = query["forecast_days"]?.toIntOrNull() ?: 7
                val hours = rows.take(24 * days)
                val fields = query["hourly"].orEmpty().split(',').filter { it in FIELDS }
                val hourly = (listOf("\"time\":" + hours.joinToString(",", "[", "]") { "\"${it.time}\"" }) +
                    fields.map { f -> "\"$f\":" + hours.joinToString(",", "[", "]") { "${FIELDS.getValue(f)(it)}" } })
                    .joinToString(",", "{", "}")
                respond(exchange, 200, "{\"latitude\":$lat,\"longitude\":$lon,\"hourly\":$hourly}")
            }
        }
    }

    private fun error(reason: String) = "{\"error\":true,\"reason\":\"$reason\"}"

    private fun respond(exchange: HttpExchange, status: Int, json: String) {
        val body = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
