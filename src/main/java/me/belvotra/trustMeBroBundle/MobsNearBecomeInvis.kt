/*
 * Once a second, makes every non-player living entity within 8 blocks of a player in the same
 * world invisible, and removes invisibility from those farther away. start must be called with the
 * plugin before anything runs. The enabled setter then either starts the task again with the
 * stored plugin or cancels it.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.scheduler.BukkitRunnable

class MobsNearBecomeInvis : Listener {
    var enabled: Boolean = true
        set(value) {
            field = value
            // Turning the flag on before start has stored a plugin does nothing.
            if (value) plugin?.let { start(it) } else stop()
        }
    private val radius = 8.0
    /**
     * Minecraft runs 20 ticks per second, so this is 60 ticks.
     */
    private val invisDuration = 20 * 3 // 3 seconds
    private var task: BukkitRunnable? = null
    private var plugin: JavaPlugin? = null

    fun start(plugin: JavaPlugin) {
        // A second start call while a task exists returns immediately, so only one task runs.
        if (task != null) return
        this.plugin = plugin
        task = object : BukkitRunnable() {
            override fun run() {
                // On a run with the flag off, every non-player entity in every world loses
                // invisibility and nothing else happens.
                if (!enabled) {
                    // Remove invisibility if disabled
                    for (world in Bukkit.getWorlds()) {
                        for (mob in world.livingEntities.filter { it !is Player }) {
                            if (mob.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                                mob.removePotionEffect(PotionEffectType.INVISIBILITY)
                            }
                        }
                    }
                    return
                }
                for (world in Bukkit.getWorlds()) {
                    val players = world.players
                    val mobs = world.livingEntities.filter { it !is Player }
                    for (mob in mobs) {
                        // Distance is measured against players in the mob's own world; for
                        // example, a mob 7.9 blocks away counts as near and one 8.1 blocks away
                        // does not.
                        val nearPlayer = players.any { it.location.distance(mob.location) <= radius }
                        if (nearPlayer) {
                            // The effect is added only when it is missing and lasts 60 ticks, so a
                            // mob that stays near gets it again after it expires, while a mob that
                            // moves away loses it on the next run.
                            if (!mob.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                                mob.addPotionEffect(
                                    PotionEffect(PotionEffectType.INVISIBILITY, invisDuration, 0, false, false, false)
                                )
                            }
                        } else {
                            if (mob.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                                mob.removePotionEffect(PotionEffectType.INVISIBILITY)
                            }
                        }
                    }
                }
            }
        }
        task?.runTaskTimer(plugin, 0L, 20L) // every second
    }

    fun stop() {
        task?.cancel()
        // Clearing the field lets a later start create a new task.
        task = null
    }
}
