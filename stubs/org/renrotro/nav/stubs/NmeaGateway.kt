// Replacement for the boat's NMEA 0183 TCP gateway, serving on loopback.
package org.renrotro.nav.stubs

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Accepts clients on 127.0.0.1 in a background thread and relays each sentence it is given,
 * terminated by "\r\n", to every connected client. Port 0 picks any free port.
 */
class NmeaGateway(port: Int = 0) : AutoCloseable {

    companion object {
        /** One sentence per line; the path is relative to the project directory. */
        val DEFAULT_DATA = File("stubs/data/nmea.txt")
    }

    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val clients = CopyOnWriteArrayList<Socket>()

    val port: Int get() = server.localPort

    /** Connected clients; a client that went away counts until a write to it fails. */
    val clientCount: Int get() = clients.size

    init {
        thread(isDaemon = true, name = "NmeaGateway") {
            while (!server.isClosed) {
                try {
                    clients.add(server.accept())
                } catch (e: IOException) {
                    // accept throws once close() shuts the server socket, which ends the loop.
                }
            }
        }
    }

    fun send(line: String) {
        for (client in clients) {
            try {
                client.getOutputStream().apply { write("$line\r\n".toByteArray()); flush() }
            } catch (e: IOException) {
                clients.remove(client)
                client.close()
            }
        }
    }

    fun feed(lines: List<String>) = lines.forEach(::send)

    /** Closes every connected client socket, so a client's stream ends and it must reconnect. */
    fun dropClients() {
        for (client in clients) {
            clients.remove(client)
            client.close()
        }
    }

    override fun close() {
        server.close()
        dropClients()
    }
}
