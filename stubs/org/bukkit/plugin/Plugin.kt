// Stand-in for the Bukkit API's Plugin and PluginManager: handlers are found by @EventHandler and
// called for every event that their parameter type accepts.
package org.bukkit.plugin

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import org.bukkit.Server
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

interface Plugin {
    val server: Server
    val name: String
}

class PluginManager {
    private val handlers = mutableListOf<Pair<Listener, Method>>()

    fun registerEvents(listener: Listener, plugin: Plugin) {
        listener.javaClass.methods
            .filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterCount == 1 }
            .forEach { handlers += listener to it }
    }

    fun callEvent(event: Event) {
        for ((listener, method) in handlers.filter { it.second.parameterTypes[0].isInstance(event) }) {
            try {
                method.invoke(listener, event)
            } catch (e: InvocationTargetException) {
                throw e.cause ?: e
            }
        }
    }
}
