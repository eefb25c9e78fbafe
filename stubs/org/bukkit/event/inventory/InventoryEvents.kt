// Stand-in for the Bukkit API's inventory events: currentItem is the stack in the clicked slot.
package org.bukkit.event.inventory

import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.Recipe

open class InventoryClickEvent(val currentItem: ItemStack?) : Event()
class CraftItemEvent(val recipe: Recipe, currentItem: ItemStack?) : InventoryClickEvent(currentItem)
