/*
 * Keeps a TCP connection to an NMEA source open and turns each text line it receives into typed
 * navigation data. start() launches one coroutine that connects, reads lines, and reconnects after
 * a failure or end of stream. Each line goes through NmeaParser, and the result is sent to one of
 * four shared flows according to its type. stop() cancels the coroutine and closes the socket
 * together, since cancelling alone does not wake a blocked read. The isConnected flag ties the
 * read loop, the retry delay and stop() together.
 */
package org.renrotro.nav.nmea

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.renrotro.nav.gps.GpsPosition
import org.renrotro.nav.sensors.DepthData
import org.renrotro.nav.sensors.HeadingData
import org.renrotro.nav.sensors.WindData

class NmeaStreamManager(
    private val parser: NmeaParser,
    private val connectionScope: CoroutineScope
) {

    companion object {
        private const val TAG = "NmeaStreamManager"
        /**
         * Bounds the connect attempt in milliseconds; reads have no timeout, so a silent but open
         * socket blocks in readLine until stop() closes it.
         */
        private const val CONNECTION_TIMEOUT_MS = 5000
        /**
         * After a refused or silent host, the 5 s connect timeout plus this 5 s wait gives up to
         * about 10 s between attempts.
         */
        private const val RETRY_DELAY_MS = 5000L
    }

    private var connectionJob: Job? = null
    @Volatile private var socket: Socket? = null // Closed by stop() to end a readLine that cancel cannot
    /**
     * Set true only after connect succeeds. Any read error, end of stream or stop() sets it false,
     * which ends the read loop and triggers the retry delay.
     */
    private val isConnected = AtomicBoolean(false)

    /**
     * With one extra buffer slot and DROP_OLDEST, emit never suspends the reader. A slow collector
     * sees only the newest value, and values sent while no one collects are lost because there is
     * no replay.
     */
    private val _nmeaGpsPosition = MutableSharedFlow<GpsPosition>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val nmeaGpsPosition: SharedFlow<GpsPosition> = _nmeaGpsPosition.asSharedFlow()

    private val _nmeaWindData = MutableSharedFlow<WindData>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val nmeaWindData: SharedFlow<WindData> = _nmeaWindData.asSharedFlow()

    private val _nmeaDepthData = MutableSharedFlow<DepthData>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val nmeaDepthData: SharedFlow<DepthData> = _nmeaDepthData.asSharedFlow()

    private val _nmeaHeadingData = MutableSharedFlow<HeadingData>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val nmeaHeadingData: SharedFlow<HeadingData> = _nmeaHeadingData.asSharedFlow()

    fun start(address: String, port: Int) {
        // A second call while running is ignored, even with a different address, so stop() must
        // come first.
        if (connectionJob?.isActive == true) {
            Log.d(TAG, "NMEA stream already running.")
            return
        }

        // Runs on the IO dispatcher because connect and readLine block the thread.
        connectionJob = connectionScope.launch(Dispatchers.IO) {
            while (isActive) {
                if (!isConnected.get()) {
                    Log.d(TAG, "Attempting to connect to NMEA source: $address:$port")
                    try {
                        // use closes the socket on every exit path, including the break on end of
                        // stream. The field keeps pointing at the closed socket until the next
                        // attempt replaces it.
                        Socket().use { socket ->
                            this@NmeaStreamManager.socket = socket
                            socket.connect(InetSocketAddress(address, port), CONNECTION_TIMEOUT_MS)
                            isConnected.set(true)
                            Log.i(TAG, "Connected to NMEA source: $address:$port")

                            BufferedReader(InputStreamReader(socket.getInputStream())).use { reader ->
                                while (isActive && isConnected.get()) {
                                    // Cancellation is only checked between lines, so this call is
                                    // where the loop can stay blocked.
                                    val line = reader.readLine()
                                    if (line == null) {
                                        // If readLine returns null, connection is closed
                                        Log.w(TAG, "NMEA stream ended, reconnecting...")
                                        isConnected.set(false)
                                        break
                                    }
                                    // Parsing happens per line on the IO thread.
                                    val parsedData = parser.parse(line)
                                    when (parsedData) {
                                        is GpsPosition -> _nmeaGpsPosition.emit(parsedData)
                                        is WindData -> _nmeaWindData.emit(parsedData)
                                        is DepthData -> _nmeaDepthData.emit(parsedData)
                                        is HeadingData -> _nmeaHeadingData.emit(parsedData)
                                        null -> { /* Ignore unparsed or irrelevant sentences */ }
                                        else -> Log.w(TAG, "Unknown parsed NMEA data type: ${parsedData::class.simpleName}")
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Covers connect timeouts, unknown hosts and read errors alike; the outer
                        // loop then retries. Cancellation from stop(), and the socket it closes,
                        // also land here, after which isActive is false and the loop exits.
                        Log.e(TAG, "NMEA connection error: ${e.message}", e)
                        isConnected.set(false)
                    }
                }
                if (!isConnected.get()) { // If still not connected, delay for retry
                    // delay is cancellable, so calling stop() during the wait ends the loop at
                    // once.
                    delay(RETRY_DELAY_MS)
                }
            }
            Log.d(TAG, "NMEA connection job finished.")
        }
    }

    fun stop() {
        connectionJob?.cancel()
        connectionJob = null
        // This must run after cancel, because closing the socket is what makes a blocked readLine
        // throw.
        socket?.close()
        isConnected.set(false) // Ensure state is reset
        Log.i(TAG, "NMEA stream stopped.")
    }
}
