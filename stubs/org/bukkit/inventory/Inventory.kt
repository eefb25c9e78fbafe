// Stand-in for the Bukkit API's items and inventories. Slots and the main hand hand out the live
// stack; a stack of AIR or of amount 0 counts as an empty slot, as on a server.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.inventory.meta.ItemMeta

class ItemStack(var type: Material, var amount: Int = 1) {
    private var meta = ItemMeta()
    val maxStackSize get() = type.maxStackSize

    /** A copy, which counts only once set back; AIR has none. */
    var itemMeta: ItemMeta?
        get() = if (type.isAir) null else meta.copy()
        set(value) {
            meta = value?.copy() ?: ItemMeta()
        }
}

class PlayerInventory {
    private val slots = arrayOfNulls<ItemStack>(36)
    var boots: ItemStack? = null
    var heldItemSlot = 0
    val size get() = slots.size
    val contents get() = Array(size, ::getItem)
    val itemInMainHand get() = getItem(heldItemSlot) ?: ItemStack(Material.AIR)

    fun getItem(index: Int) = slots[index]?.takeIf { it.amount > 0 && !it.type.isAir }
    fun setItem(index: Int, item: ItemStack?) {
        slots[index] = item
    }
    fun setItemInMainHand(item: ItemStack?) = setItem(heldItemSlot, item)
    fun firstEmpty() = (0 until size).firstOrNull { getItem(it) == null } ?: -1
    fun first(material: Material) = (0 until size).firstOrNull { getItem(it)?.type == material } ?: -1
}

class EntityEquipment {
    var helmet: ItemStack? = null
    var chestplate: ItemStack? = null
    var leggings: ItemStack? = null
    var boots: ItemStack? = null
    private var mainHand: ItemStack? = null
    val itemInMainHand get() = mainHand ?: ItemStack(Material.AIR)
    var helmetDropChance = 0.085f
    var chestplateDropChance = 0.085f
    var leggingsDropChance = 0.085f
    var bootsDropChance = 0.085f
    var itemInMainHandDropChance = 0.085f

    fun setItemInMainHand(item: ItemStack?) {
        mainHand = item
    }
}

enum class EquipmentSlot { HAND, OFF_HAND }

class Recipe(val result: ItemStack)
