/*
 * Converts the hourly weather object to and from WeatherHourly. fromJson reads each key once,
 * matches it by its index in options, and routes it to one of three list adapters built from Moshi
 * at construction. Strings go to time, doubles to the three measurements, and integers to
 * precipitation probability and weather code. Every key is required and unknown keys are skipped.
 * toJson writes the six lists back in a fixed order through the same adapters.
 */
package org.renrotro.nav.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WeatherHourlyJsonAdapter(moshi: Moshi) : JsonAdapter<WeatherHourly>() {

    /**
     * Each name's index is its case number in fromJson's when, so the two must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "time", "windspeed_10m", "winddirection_10m", "temperature_2m",
        "precipitation_probability", "weathercode",
    )

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "time")

    /**
     * The property is declared as List<Double> but the adapter is built from the boxed element
     * type. One instance serves windspeed, wind direction and temperature.
     */
    private val listOfDoubleAdapter: JsonAdapter<List<Double>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
            emptySet(),
            "windspeed10m",
        )

    /**
     * This adapter serves both integer series. Values are read through Moshi's Int handling, so a
     * number such as 12.5 is rejected rather than truncated.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "precipitationProbability",
        )

    /**
     * The capacity is 35: 21 characters for "GeneratedJsonAdapter(", 13 for "WeatherHourly" and 1
     * for ')'.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("WeatherHourly").append(')')
    }

    /**
     * Each local stays null until its key is read, so null after the loop means absent. A repeated
     * key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): WeatherHourly {
        var time: List<String>? = null
        var windspeed10m: List<Double>? = null
        var winddirection10m: List<Double>? = null
        var temperature2m: List<Double>? = null
        var precipitationProbability: List<Int>? = null
        var weathercode: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null here throws unexpectedNull, naming both the Kotlin property and
                // the JSON key. This error differs from missingProperty, which is raised for an
                // absent key.
                0 -> time = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
                1 -> windspeed10m = listOfDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("windspeed10m", "windspeed_10m", reader)

                2 -> winddirection10m = listOfDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("winddirection10m", "winddirection_10m", reader)

                3 -> temperature2m = listOfDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("temperature2m", "temperature_2m", reader)

                4 -> precipitationProbability = listOfIntAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("precipitationProbability", "precipitation_probability", reader)

                5 -> weathercode = listOfIntAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("weathercode", "weathercode", reader)

                -1 -> {
                    // A -1 from selectName marks an unknown name. Skipping the name and then its
                    // entire value lets the next hasNext see the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in argument order. For example, with only time and windspeed_10m present, the
        // error names winddirection_10m.
        return WeatherHourly(
            time = time ?: throw Util.missingProperty("time", "time", reader),
            windspeed10m = windspeed10m ?: throw Util.missingProperty("windspeed10m", "windspeed_10m", reader),
            winddirection10m = winddirection10m
                ?: throw Util.missingProperty("winddirection10m", "winddirection_10m", reader),
            temperature2m = temperature2m
                ?: throw Util.missingProperty("temperature2m", "temperature_2m", reader),
            precipitationProbability = precipitationProbability
                ?: throw Util.missingProperty(
                    "precipitationProbability",
                    "precipitation_probability",
                    reader,
                ),
            weathercode = weathercode
                ?: throw Util.missingProperty("weathercode", "weathercode", reader),
        )
    }

    /**
     * A null value is refused here, so the adapter must be wrapped with nullSafe() to emit JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: WeatherHourly?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // These key names repeat the strings in options. Changing one without the other means a
        // written object would no longer read back.
        writer.beginObject()
        writer.name("time")
        listOfStringAdapter.toJson(writer, value_.time)
        writer.name("windspeed_10m")
        listOfDoubleAdapter.toJson(writer, value_.windspeed10m)
        writer.name("winddirection_10m")
        listOfDoubleAdapter.toJson(writer, value_.winddirection10m)
        writer.name("temperature_2m")
        listOfDoubleAdapter.toJson(writer, value_.temperature2m)
        writer.name("precipitation_probability")
        listOfIntAdapter.toJson(writer, value_.precipitationProbability)
        writer.name("weathercode")
        listOfIntAdapter.toJson(writer, value_.weathercode)
        writer.endObject()
    }
}
