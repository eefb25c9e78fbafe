/*
 * Makes dropped powder items dissolve when they land in water. A drop by a player or any other
 * entity goes through handleDrop, which ignores anything but the four powder types. Each matching
 * drop gets its own repeating task with its own tick counter. Every 2 ticks, that task checks
 * whether the item is in or just above water or a water cauldron. If so, it removes the item with
 * a cloud of particles. The task stops when the item is gone, when it dissolves, or after about
 * 100 ticks.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.block.Block
import org.bukkit.entity.Item
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDropItemEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitRunnable

class PowderWaterListener(private val plugin: JavaPlugin) : Listener {

    var enabled: Boolean = true

    private val powders = setOf(
        Material.REDSTONE,
        Material.GLOWSTONE_DUST,
        Material.SUGAR,
        Material.GUNPOWDER
    )

    @EventHandler
    fun onPlayerDropItem(event: PlayerDropItemEvent) {
        // enabled is only checked at drop time, so disabling the feature does not stop tasks
        // already watching items.
        if (!enabled) return
        handleDrop(event.itemDrop)
    }

    @EventHandler
    fun onEntityDropItem(event: EntityDropItemEvent) {
        if (!enabled) return
        handleDrop(event.itemDrop)
    }

    private fun handleDrop(item: Item) {
        val stack = item.itemStack
        if (stack.type !in powders) return
        // runTaskTimer(plugin, 2L, 2L) runs the first check 2 ticks after the drop and then one
        // every 2 ticks.
        object : BukkitRunnable() {
            var ticks = 0
            override fun run() {
                if (!item.isValid || item.isDead) {
                    this.cancel()
                    return
                }
                val block = item.location.block
                // clone is needed because subtract changes the Location in place. Checking 0.1
                // below catches an item sitting just above a water block.
                val blockBelow = item.location.clone().subtract(0.0, 0.1, 0.0).block
                val isWater = { b: Block ->
                    b.type == Material.WATER || b.type == Material.WATER_CAULDRON
                }
                if (isWater(block) || isWater(blockBelow)) {
                    item.remove()
                    // item.location returns a new Location, so add only raises the particle spot:
                    // 12 clouds spread 0.2/0.1/0.2 at speed 0.01.
                    item.world.spawnParticle(
                        Particle.CLOUD,
                        item.location.add(0.0, 0.1, 0.0),
                        12,
                        0.2,
                        0.1,
                        0.2,
                        0.01
                    )
                    this.cancel()
                    return
                }
                // ticks grows by the period, so the task ends after 50 checks; an item that
                // reaches water later is left alone.
                ticks += 2
                if (ticks >= 100) { // ~5 saniye
                    this.cancel()
                }
            }
        }.runTaskTimer(plugin, 2L, 2L)
    }
}
