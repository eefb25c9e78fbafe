/*
 * Lets a player throw a held dragon egg by right-clicking air, turns the landed egg into an Ender
 * Dragon, and puts the egg back when that dragon dies. onPlayerInteract spawns a falling egg block
 * tagged with EGG_KEY. onFallingBlockLand finds that tag, spawns the dragon, writes the landing
 * spot to eggs.yml and stores the record's key on the dragon under DRAGON_KEY. onDragonDeath reads
 * the key back, looks up the saved location and places the egg there. Because the records are
 * saved to the file, the link survives a restart.
 */
package me.belvotra.trustMeBroBundle

import java.io.File

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.FallingBlock
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.java.JavaPlugin

class TrowableDragenEggListener(plugin: JavaPlugin) : Listener {
    var enabled = true

    private val eggConfigFile = File(plugin.dataFolder, "eggs.yml")
    /**
     * Marks thrown eggs so the landing handler leaves other falling dragon eggs alone.
     */
    private val EGG_KEY = NamespacedKey(plugin, "thrown_egg")
    private val DRAGON_KEY = NamespacedKey(plugin, "dragon_egg_loc")

    init {
        if (!eggConfigFile.exists()) {
            eggConfigFile.parentFile.mkdirs()
            eggConfigFile.createNewFile()
        }
    }

    /**
     * Declared after init so the file already exists when it is loaded; property initializers and
     * init blocks run in declaration order.
     */
    private val eggConfig: FileConfiguration = YamlConfiguration.loadConfiguration(eggConfigFile)

    private fun saveEggConfig() {
        eggConfig.save(eggConfigFile)
    }

    @EventHandler
    fun onPlayerInteract(event: PlayerInteractEvent) {
        if(!enabled) return
        val player = event.player

        if (event.hand != EquipmentSlot.HAND) return
        if (event.action != Action.RIGHT_CLICK_AIR) return

        val item = player.inventory.itemInMainHand
        if (item.type != Material.DRAGON_EGG) return

        // No throw if any block is hit within 5 blocks along the player's view.
        val target = player.getTargetBlockExact(5)
        if (target != null) return

        // Spawns one block ahead of the eyes along the unit look vector so the egg doesn't start
        // inside the player; the velocity is that vector scaled by 1.2.
        val loc = player.eyeLocation.add(player.location.direction)
        val fallingEgg = player.world.spawnFallingBlock(loc, Material.DRAGON_EGG.createBlockData())
        fallingEgg.velocity = player.location.direction.multiply(1.2)

        fallingEgg.persistentDataContainer.set(EGG_KEY, PersistentDataType.BYTE, 1)

        if (item.amount > 1) {
            item.amount -= 1
        } else {
            player.inventory.setItemInMainHand(null)
        }

        event.isCancelled = true
    }

    @EventHandler
    fun onFallingBlockLand(event: EntityChangeBlockEvent) {
        if(!enabled) return
        val entity = event.entity
        if (entity is FallingBlock && entity.persistentDataContainer.has(EGG_KEY, PersistentDataType.BYTE)) {
            val block = entity.location.block
            val world = block.world
            val loc = block.location.add(0.5, 0.0, 0.5)

            val dragon = world.spawn(loc, EnderDragon::class.java)

            // The key joins the world name and the block coordinates, for example world_10_64_-3.
            // A second egg landing in the same block overwrites that record.
            val key = "${world.name}_${loc.blockX}_${loc.blockY}_${loc.blockZ}"
            eggConfig.set("$key.world", world.name)
            eggConfig.set("$key.x", loc.x)
            eggConfig.set("$key.y", loc.y)
            eggConfig.set("$key.z", loc.z)
            saveEggConfig()
            dragon.persistentDataContainer.set(DRAGON_KEY, PersistentDataType.STRING, key)

            // Cancelling keeps the falling block from turning into a placed egg, and the entity is
            // then removed.
            event.isCancelled = true
            entity.remove()
        }
    }

    @EventHandler
    fun onDragonDeath(event: EntityDeathEvent) {
        if(!enabled) return
        val dragon = event.entity
        if (dragon is EnderDragon && dragon.persistentDataContainer.has(DRAGON_KEY, PersistentDataType.STRING)) {
            // Each step returns quietly if the key, the saved world name or the loaded world is
            // missing.
            val key = dragon.persistentDataContainer.get(DRAGON_KEY, PersistentDataType.STRING) ?: return
            val worldName = eggConfig.getString("$key.world") ?: return
            val x = eggConfig.getDouble("$key.x")
            val y = eggConfig.getDouble("$key.y")
            val z = eggConfig.getDouble("$key.z")
            val world = Bukkit.getWorld(worldName) ?: return

            val loc = Location(world, x, y, z)
            // Supports the restored egg: air below the saved spot becomes obsidian before the egg
            // is set.
            val blockBelow = world.getBlockAt(loc.blockX, loc.blockY - 1, loc.blockZ)
            if (blockBelow.type.isAir) {
                blockBelow.type = Material.OBSIDIAN
            }
            loc.block.type = Material.DRAGON_EGG
        }
    }
}
