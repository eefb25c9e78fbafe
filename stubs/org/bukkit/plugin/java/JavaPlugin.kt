// Stand-in for the Bukkit API's JavaPlugin: name, server and data folder are set while the
// server's loadPlugin creates it, so they are there in the subclass's constructor.
package org.bukkit.plugin.java

import java.io.File
import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    private val loader = loading ?: error("A plugin is created by the server's loadPlugin")
    final override val server: Server = loader.first
    final override val name: String = loader.second
    val dataFolder = File(server.pluginsFolder, name)

    open fun onEnable() {}
    open fun onDisable() {}

    /** A command that plugin.yml declares, else null. */
    fun getCommand(name: String): PluginCommand? = server.commands[name]

    companion object {
        internal var loading: Pair<Server, String>? = null
    }
}
