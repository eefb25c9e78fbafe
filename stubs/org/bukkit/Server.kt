// Stand-in for the Bukkit API's Bukkit and Server and for the server that hosts the plug-in: it
// loads the plug-in from plugin.yml, runs its scheduler on ticks and dispatches its commands.
// Worlds, players and events come from host calls (createWorld, addPlayer, pluginManager.callEvent).
package org.bukkit

import java.io.File
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitScheduler
import org.yaml.snakeyaml.Yaml

object Bukkit {
    private var server: Server? = null

    fun setServer(server: Server) {
        this.server = server
    }

    fun getServer(): Server = server ?: error("No server is running")
    fun getWorlds(): List<World> = getServer().getWorlds()
    fun getOnlinePlayers(): List<Player> = getServer().getOnlinePlayers()
    fun getWorld(name: String): World? = getServer().getWorld(name)
}

/** A server whose plugins folder lies under root. */
class Server(root: File) {
    val pluginManager = PluginManager()
    val scheduler = BukkitScheduler()
    val pluginsFolder = File(root, "plugins")
    val console = object : CommandSender {
        override fun sendMessage(message: String) = println(message)
    }
    private val worlds = mutableListOf<World>()
    internal val commands = mutableMapOf<String, PluginCommand>()

    init {
        Bukkit.setServer(this)
    }

    fun getWorlds(): List<World> = worlds
    fun getWorld(name: String): World? = worlds.find { it.name == name }
    fun getOnlinePlayers(): List<Player> = worlds.flatMap { it.players }
    fun createWorld(name: String) = World(name, this).also { worlds += it }
    fun addPlayer(name: String, location: Location) = Player(name).also { location.world.add(it, location) }

    /** Sends the message to every online player and to the console; returns how many players got it. */
    fun broadcastMessage(message: String): Int {
        val players = getOnlinePlayers()
        players.forEach { it.sendMessage(message) }
        console.sendMessage(message)
        return players.size
    }

    fun tick(times: Int = 1) = repeat(times) { scheduler.tick() }

    /** Runs a command line such as "moss on": the first word names the command, the rest are its args. */
    fun dispatchCommand(sender: CommandSender, commandLine: String): Boolean {
        val words = commandLine.trim().split(Regex("\\s+"))
        val command = commands[words[0].lowercase()]
        if (command == null) {
            sender.sendMessage("Unknown command: ${words[0]}")
            return false
        }
        return command.execute(sender, words[0], words.drop(1).toTypedArray())
    }

    /** Creates the plug-in named by plugin.yml on the classpath, with the commands that it declares. */
    fun loadPlugin(): JavaPlugin {
        val description: Map<String, Any?> = javaClass.classLoader.getResourceAsStream("plugin.yml")!!.use { Yaml().load(it) }
        (description["commands"] as? Map<*, *>)?.keys?.forEach { commands[it.toString()] = PluginCommand(it.toString()) }
        JavaPlugin.loading = this to description["name"].toString()
        try {
            return Class.forName(description["main"].toString()).getDeclaredConstructor().newInstance() as JavaPlugin
        } finally {
            JavaPlugin.loading = null
        }
    }

    companion object {
        /** What a server does at start: one world, and the plug-in loaded from plugin.yml and enabled. */
        fun start(root: File): Pair<Server, JavaPlugin> {
            val server = Server(root)
            server.createWorld("world")
            val plugin = server.loadPlugin()
            plugin.onEnable()
            return server to plugin
        }
    }
}
