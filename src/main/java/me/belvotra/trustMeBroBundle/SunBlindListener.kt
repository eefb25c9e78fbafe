/*
 * Checks online players in survival or adventure mode on a repeating timer and blinds anyone who
 * keeps looking up at an open daytime sky for at least seven seconds. start schedules the check
 * every 10 ticks. Each pass uses isDayTime and isLookingAtSun, and records in lookingAtSunSince
 * when the player's current stare began. The cooldown set makes one continuous stare trigger
 * blindness only once. Both collections are keyed by player UUID, and looking away clears both
 * entries for that player.
 */
package me.belvotra.trustMeBroBundle

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.plugin.Plugin
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.scheduler.BukkitRunnable

class SunBlindListener(
    private val plugin: Plugin
) : Listener {
    var enabled: Boolean = true

    private val lookingAtSunSince = mutableMapOf<UUID, Long>()
    private val cooldown = mutableSetOf<UUID>()
    private var task: BukkitRunnable? = null

    fun start() {
        // Stops repeated calls from scheduling a second timer. task is never set back to null, so
        // the timer starts at most once per instance.
        if (task != null) return
        task = object : BukkitRunnable() {
            override fun run() {
                if (!enabled) return

                for (player in Bukkit.getOnlinePlayers()) {
                    if (player.gameMode != GameMode.SURVIVAL && player.gameMode != GameMode.ADVENTURE)
                        continue
                    // Storm or night clears the stare start time but keeps the cooldown, so a
                    // player already blinded must look away before it can fire again.
                    if (player.world.hasStorm() || !isDayTime(player)) {
                        lookingAtSunSince.remove(player.uniqueId)
                        continue
                    }

                    if (isLookingAtSun(player)) {
                        val now = System.currentTimeMillis()
                        val since = lookingAtSunSince.getOrPut(player.uniqueId) { now }
                        // Example: if a stare is first seen at 1000 ms, blindness fires on the
                        // first pass at or after 8000 ms. 20*60 ticks is one minute at 20 ticks
                        // per second, and amplifier 1 means level II.
                        if (!cooldown.contains(player.uniqueId) && now - since >= 7000L) {
                            player.addPotionEffect(PotionEffect(PotionEffectType.BLINDNESS, 20*60, 1))
                            cooldown.add(player.uniqueId)
                        }
                    } else {
                        lookingAtSunSince.remove(player.uniqueId)
                        cooldown.remove(player.uniqueId)
                    }
                }
            }
        }.apply { runTaskTimer(plugin, 0L, 10L) }
    }

    private fun isDayTime(player: Player): Boolean {
        val time = player.world.time
        // world.time runs from 0 to 23999, so day here is ticks 0 through 12300 plus 23850 through
        // 23999.
        return (time in 0..12300) || (time in 23850 until 24000)
    }

    // checks if player pitch is up and if there are only empty blocks between player and the world's top
    private fun isLookingAtSun(player: Player): Boolean {
        // Pitch is negative when facing up, so below -36 means more than 36 degrees above the
        // horizon; any non-empty block above the eyes blocks the sun.
        if (player.location.pitch < -36f) {
            val world = player.world
            val eyeLoc = player.eyeLocation
            for (y in eyeLoc.blockY + 1 until world.maxHeight) {
                val block = world.getBlockAt(eyeLoc.blockX, y, eyeLoc.blockZ)
                if (!block.isEmpty) {
                    return false
                }
            }
            return true
        }
        return false
    }
}
