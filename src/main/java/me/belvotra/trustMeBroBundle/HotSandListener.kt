/*
 * Hurts players who stand barefoot on sand or red sand. The move handler starts one repeating task
 * per player, and that task sends a message every second and removes one health point while the
 * player sneaks. hotPlayers marks who has a running task and hotTasks holds that task by UUID.
 * stopHotTask keeps the two in step and is called on quit, from the move handler, and from the
 * task itself when the player leaves sand, puts on boots, reaches y 0 or lower, or the flag is
 * turned off.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.scheduler.BukkitTask
import java.util.UUID

class HotSandListener(private val plugin: Plugin) : Listener {
    var enabled: Boolean = true
    private val hotPlayers = mutableSetOf<UUID>()
    private val hotTasks = mutableMapOf<UUID, BukkitTask>()

    @EventHandler
    fun onPlayerMove(event: PlayerMoveEvent) {
        if (!enabled) return
        val player = event.player
        val uuid = player.uniqueId
        val boots = player.inventory.boots
        val location = player.location
        if (location.y <= 0) {
            stopHotTask(uuid)
            return
        }
        // The block one below the player's position is the block the player is standing on.
        val below = location.clone().subtract(0.0, 1.0, 0.0).block
        if ((boots == null || boots.type == Material.AIR) &&
            (below.type == Material.SAND || below.type == Material.RED_SAND)) {
            // Checking the set stops every later move event from starting another task while one
            // is already running.
            if (!hotPlayers.contains(uuid)) {
                hotPlayers.add(uuid)
                startHotTask(player)
            }
        } else {
            stopHotTask(uuid)
        }
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        stopHotTask(event.player.uniqueId)
    }

    private fun startHotTask(player: Player) {
        val uuid = player.uniqueId
        hotTasks[uuid] = object : BukkitRunnable() {
            override fun run() {
                // The task repeats the move handler's checks because boots can be put on, or the
                // flag switched off, without the player moving.
                if (!enabled) {
                    stopHotTask(uuid)
                    cancel()
                    return
                }
                val boots = player.inventory.boots
                val location = player.location
                if (location.y <= 0) {
                    stopHotTask(uuid)
                    cancel()
                    return
                }
                val below = location.clone().subtract(0.0, 1.0, 0.0).block
                if ((boots != null && boots.type != Material.AIR) ||
                    (below.type != Material.SAND && below.type != Material.RED_SAND)) {
                    stopHotTask(uuid)
                    cancel()
                } else {
                    player.sendMessage("<${player.name}> ohh ow! Wow that’s hot!")
                    if (player.isSneaking) {
                        // coerceAtLeast keeps health from going below zero; for example, 0.5
                        // becomes 0.0 rather than -0.5.
                        player.health = (player.health - 1.0).coerceAtLeast(0.0)
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L) // Start on the next tick, repeat every second
    }

    private fun stopHotTask(uuid: UUID) {
        hotPlayers.remove(uuid)
        // remove returns the stored task, if there is one, so it is cancelled exactly once; a UUID
        // with no task only clears the set entry.
        hotTasks.remove(uuid)?.cancel()
    }
}
