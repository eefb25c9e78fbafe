/*
 * Renames bread and potato item stacks to fixed display names when they are crafted, picked up,
 * dropped, clicked in an inventory or used, as long as the shared enabled flag is on. Each event
 * handler checks the flag and then passes the affected stack to one private helper, which edits
 * the stack's meta and writes it back.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.inventory.CraftItemEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.ItemStack

class BreadRenameListener : Listener {
    var enabled: Boolean = true

    /**
     * A null stack and any other item type are left alone. The meta is written back only when the
     * name differs, so later events on an already renamed stack change nothing.
     */
    private fun renameIfBreadOrPotato(item: ItemStack?) {
        if (item == null) return
        val meta = item.itemMeta
        when (item.type) {
            Material.BREAD -> if (meta != null && meta.displayName != "Raw Toast") {
                meta.setDisplayName("Raw Toast")
                item.itemMeta = meta
            }
            Material.POTATO -> if (meta != null && meta.displayName != "Raw Potato") {
                meta.setDisplayName("Raw Potato")
                item.itemMeta = meta
            }
            else -> {}
        }
    }

    @EventHandler
    fun onCraft(event: CraftItemEvent) {
        if (!enabled) return
        // Crafting is filtered on the recipe's result type, and the helper then checks the type
        // again on the current item.
        if (event.recipe.result.type == Material.BREAD || event.recipe.result.type == Material.POTATO) {
            renameIfBreadOrPotato(event.currentItem)
        }
    }

    @EventHandler
    fun onPickup(event: EntityPickupItemEvent) {
        if (!enabled) return
        renameIfBreadOrPotato(event.item.itemStack)
    }

    @EventHandler
    fun onDrop(event: PlayerDropItemEvent) {
        if (!enabled) return
        renameIfBreadOrPotato(event.itemDrop.itemStack)
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        if (!enabled) return
        renameIfBreadOrPotato(event.currentItem)
    }

    @EventHandler
    fun onInteract(event: PlayerInteractEvent) {
        if (!enabled) return
        renameIfBreadOrPotato(event.item)
    }
}
