// Stand-in for the Bukkit API's player events, with the fields that listeners read.
package org.bukkit.event.player

import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

class PlayerDropItemEvent(val player: Player, val itemDrop: Item) : Event()
class PlayerMoveEvent(val player: Player) : Event()
class PlayerQuitEvent(val player: Player) : Event()
class PlayerInteractEntityEvent(val player: Player, val rightClicked: Entity, val hand: EquipmentSlot = EquipmentSlot.HAND) : Event()

class PlayerInteractEvent(val player: Player, val action: Action, val hand: EquipmentSlot = EquipmentSlot.HAND) : Event() {
    /** The stack in the hand that acted, or null when it is empty. */
    val item: ItemStack? = player.inventory.itemInMainHand.takeIf { hand == EquipmentSlot.HAND && !it.type.isAir }
}
