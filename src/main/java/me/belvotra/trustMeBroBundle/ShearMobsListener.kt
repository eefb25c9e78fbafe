/*
 * Lets shears in the main hand harvest items from four mob types. On a strider, spider, enderman
 * or villager, the listener drops an item at the mob's location and wears the shears by one point.
 * It also cancels the event so the mob's normal right-click interaction does not run as well. Any
 * other entity is left untouched, with no drop, no wear and no cancel. damageShears writes the
 * added damage back into the item meta and removes the shears once damage reaches the material's
 * maximum durability.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.entity.Enderman
import org.bukkit.entity.Player
import org.bukkit.entity.Spider
import org.bukkit.entity.Strider
import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.Damageable

class ShearMobsListener : Listener {

    var enabled: Boolean = true // Modül ON/OFF için

    @EventHandler
    fun onPlayerInteractEntity(event: PlayerInteractEntityEvent) {
        if (!enabled) return
        // Only the main-hand event is handled, so one click gives one drop even though the
        // interaction can fire per hand.
        if (event.hand != EquipmentSlot.HAND) return
        val player = event.player
        val item = player.inventory.itemInMainHand
        if (item.type != Material.SHEARS) return

        val entity = event.rightClicked
        // Bukkit's CaveSpider extends Spider, so cave spiders also give a spider eye.
        when (entity) {
            is Strider -> {
                // Kotlin ranges are inclusive, so this drops 2 to 5 string.
                entity.world.dropItemNaturally(entity.location, ItemStack(Material.STRING, (2..5).random()))
                damageShears(item, player)
                event.isCancelled = true
            }
            is Spider -> {
                entity.world.dropItemNaturally(entity.location, ItemStack(Material.SPIDER_EYE, 1))
                damageShears(item, player)
                event.isCancelled = true
            }
            is Enderman -> {
                entity.world.dropItemNaturally(entity.location, ItemStack(Material.ENDER_EYE, 1))
                damageShears(item, player)
                event.isCancelled = true
            }
            is Villager -> {
                entity.world.dropItemNaturally(entity.location, ItemStack(Material.WHITE_WOOL, (1..3).random()))
                damageShears(item, player)
                event.isCancelled = true
            }
        }
    }

    private fun damageShears(item: ItemStack, player: Player) {
        val meta = item.itemMeta
        if (meta is Damageable) {
            // The meta is a copy, so the new damage only takes effect once it is set back on the
            // item.
            meta.damage += 1
            item.itemMeta = meta
            // For shears with a maximum durability of 238, the use that raises damage from 237 to
            // 238 breaks them.
            if (meta.damage >= item.type.maxDurability) {
                // Replacing the hand item with AIR empties the slot; the sound is played for this
                // player only.
                player.inventory.setItemInMainHand(ItemStack(Material.AIR))
                player.playSound(player.location, Sound.ENTITY_ITEM_BREAK, 1f, 1f)
            }
        }
    }
}
