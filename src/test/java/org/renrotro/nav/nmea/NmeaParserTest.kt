/*
 * Unit tests of NmeaParser on single sentences. RMC becomes GpsPosition, MWV becomes WindData, DBT
 * becomes DepthData, and HDG or HDM becomes HeadingData. Malformed, invalid, unknown or truncated
 * input returns null and does not throw.
 */
package org.renrotro.nav.nmea

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.renrotro.nav.gps.GpsPosition
import org.renrotro.nav.sensors.DepthData
import org.renrotro.nav.sensors.HeadingData
import org.renrotro.nav.sensors.WindData

class NmeaParserTest {
    private val parser = NmeaParser()
    private fun wind(s: String) = parser.parse(s) as WindData?
    private fun heading(s: String) = parser.parse(s) as HeadingData

    @Test
    fun rmcSignsFractionalSecondsAndInvalidInput() {
        // 4129.820 means 41° 29.82', so latitude is 41 + 29.82/60. S and W make the value
        // negative. The hhmmss.ss time and ddmmyy date combine into UTC epoch ms and keep the half
        // second.
        val south = parser.parse("\$GPRMC,123519.50,A,4129.820,S,07118.450,W,6.2,215.0,150624,14.5,W*69") as GpsPosition
        assertEquals(-(41 + 29.82 / 60), south.latitude, 1e-9)
        assertEquals(-(71 + 18.45 / 60), south.longitude, 1e-9)
        assertEquals(6.2, south.sog, 0.0)
        assertEquals(215.0, south.cog, 0.0)
        assertEquals(Instant.parse("2024-06-15T12:35:19.500Z").toEpochMilli(), south.timestampMs)
        // A sentence with no checksum and empty variation fields still parses.
        val north = parser.parse("\$GPRMC,123519,A,4129.820,N,07118.450,E,6.2,215.0,150624,,") as GpsPosition
        assertEquals(41 + 29.82 / 60, north.latitude, 1e-9)
        assertEquals(71 + 18.45 / 60, north.longitude, 1e-9)
        assertEquals(Instant.parse("2024-06-15T12:35:19Z").toEpochMilli(), north.timestampMs)

        // Null cases: status V, day 32, month 13, and a sentence cut off before the speed field.
        assertNull(parser.parse("\$GPRMC,123519,V,4129.820,N,07118.450,W,6.2,215.0,150624,,"))
        assertNull(parser.parse("\$GPRMC,123519,A,4129.820,N,07118.450,W,6.2,215.0,320624,,"))
        assertNull(parser.parse("\$GPRMC,123519,A,4129.820,N,07118.450,W,6.2,215.0,151324,,"))
        assertNull(parser.parse("\$GPRMC,123519,A,4129.820,N"))
    }

    @Test
    fun mwvUnitsReferenceAndStatus() {
        // MWV fields are angle, reference (T for true, R for relative), speed, unit and status.
        val knots = wind("\$WIMWV,45.0,T,12.5,N,A*22")!!
        assertEquals(45.0, knots.windAngle, 0.0)
        assertEquals(12.5, knots.windSpeed, 0.0)
        assertTrue(knots.isTrueWind)
        val kmh = wind("\$WIMWV,30.0,R,10.0,K,A")!!
        // Speed converts to knots: 10 km/h × 0.539957 = 5.39957, and 10 m/s × 1.94384 = 19.4384.
        // An unknown unit or status V gives null.
        assertEquals(5.39957, kmh.windSpeed, 1e-9)
        assertFalse(kmh.isTrueWind)
        assertEquals(19.4384, wind("\$WIMWV,30.0,R,10.0,M,A")!!.windSpeed, 1e-9)
        assertNull(wind("\$WIMWV,30.0,R,10.0,X,A"))
        assertNull(wind("\$WIMWV,30.0,R,10.0,N,V"))
    }

    @Test
    fun depthAndHeadingWithVariationSense() {
        // DBT takes the metres field. A sentence that ends before it gives null.
        assertEquals(10.0, (parser.parse("\$SDDBT,32.8,f,10.0,M,5.4,F*0F") as DepthData).depthMeters, 0.0)
        assertNull(parser.parse("\$SDDBT,32.8,f,10.0,F"))

        // True heading is magnetic plus signed variation, with E positive and W negative, wrapped
        // into 0–360. 355 + 10 = 365 becomes 5, and 5 − 10 = −5 becomes 355.
        val east = heading("\$HCHDG,355.0,0.0,E,10.0,E")
        assertEquals(5.0, east.trueHeading, 1e-9)
        assertEquals(355.0, east.magneticHeading!!, 0.0)
        assertEquals(10.0, east.variation!!, 0.0)
        val west = heading("\$HCHDG,5.0,0.0,E,10.0,W")
        assertEquals(355.0, west.trueHeading, 1e-9)
        assertEquals(-10.0, west.variation!!, 0.0)
        // With a blank variation, true heading equals magnetic heading and variation is null.
        val noVariation = heading("\$HCHDG,218.0,0.0,E,,")
        assertEquals(218.0, noVariation.trueHeading, 0.0)
        assertNull(noVariation.variation)

        // HDM carries no variation, so its magnetic value is also reported as true.
        val hdm = heading("\$HCHDM,218.5,M*27")
        assertEquals(218.5, hdm.trueHeading, 0.0)
        assertEquals(218.5, hdm.magneticHeading!!, 0.0)
        assertNull(hdm.variation)
    }

    @Test
    fun shortBlankAndUnknownInput() {
        // Empty, blank, cut-short, unsupported (GGA) and $-less input all give null.
        for (s in listOf("", "   ", "\$GPRM", "\$HCHDG", "\$GPGGA,123519,4807.038,N", "GP,HDG,12")) assertNull(s, parser.parse(s))
    }
}
