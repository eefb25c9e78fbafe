// Stand-in for the Bukkit API's event base types; every event here can be cancelled.
package org.bukkit.event

@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

interface Listener

open class Event {
    var isCancelled = false
}
