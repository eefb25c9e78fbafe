// Stand-in server start: runs the plug-in at 20 ticks a second and dispatches each console line
// as a command; at end of input it disables the plug-in.
package org.bukkit

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

fun main() {
    val (server, plugin) = Server.start(File("."))
    val ticker = Executors.newSingleThreadScheduledExecutor()
    ticker.scheduleAtFixedRate({ synchronized(server) { server.tick() } }, 50, 50, TimeUnit.MILLISECONDS)
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
        synchronized(server) { server.dispatchCommand(server.console, line) }
    }
    ticker.shutdown()
    ticker.awaitTermination(1, TimeUnit.SECONDS)
    synchronized(server) { plugin.onDisable() }
}
