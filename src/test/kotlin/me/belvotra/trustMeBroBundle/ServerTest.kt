/*
 * Gives each test a fresh server in a JUnit temporary folder, keeps its server, plug-in and first
 * world in fields, and offers helpers to build locations, fire events and run commands.
 */
package me.belvotra.trustMeBroBundle

import java.io.File
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.event.Event
import org.bukkit.plugin.java.JavaPlugin
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir

/** Starts the plug-in the way the server start does, in a fresh folder for each test. */
abstract class ServerTest {
    @TempDir
    lateinit var dir: File
    lateinit var server: Server
    lateinit var plugin: JavaPlugin
    lateinit var world: World

    @BeforeEach
    fun startServer() = restart()

    fun restart() {
        // Server.start builds a new server over the same folder, so a restart makes the plug-in
        // read the files it saved before.
        Server.start(dir).let { (server, plugin) ->
            this.server = server
            this.plugin = plugin
        }
        world = server.getWorlds().first()
    }

    fun at(x: Double, y: Double, z: Double, pitch: Float = 0f) = Location(world, x, y, z, 0f, pitch)

    /**
     * Returns the same event so a test can read isCancelled after the listeners ran.
     */
    fun <T : Event> call(event: T): T {
        server.pluginManager.callEvent(event)
        return event
    }

    fun command(line: String): List<String> {
        val replies = mutableListOf<String>()
        server.dispatchCommand(object : org.bukkit.command.CommandSender {
            override fun sendMessage(message: String) {
                replies += message
            }
        }, line)
        return replies
    }
}
