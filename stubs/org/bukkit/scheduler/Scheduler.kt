// Stand-in for the Bukkit API's scheduler: tasks run on the server's ticks.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

class BukkitTask(internal val runnable: Runnable, internal var nextTick: Long, internal val period: Long) {
    var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
    }
}

class BukkitScheduler {
    private var currentTick = 0L
    private val tasks = mutableListOf<BukkitTask>()

    /** A delay of 0 runs on the next tick; then it runs every period ticks until cancelled. */
    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long): BukkitTask =
        BukkitTask(task, currentTick + maxOf(delay, 1L), maxOf(period, 1L)).also { tasks += it }

    internal fun tick() {
        currentTick++
        for (task in tasks.toList()) {
            if (task.isCancelled || task.nextTick > currentTick) continue
            task.nextTick += task.period
            task.runnable.run()
        }
        tasks.removeAll { it.isCancelled }
    }
}

abstract class BukkitRunnable : Runnable {
    private var task: BukkitTask? = null

    fun runTaskTimer(plugin: Plugin, delay: Long, period: Long) =
        plugin.server.scheduler.runTaskTimer(plugin, this, delay, period).also { task = it }

    fun cancel() {
        task?.cancel()
    }
}
