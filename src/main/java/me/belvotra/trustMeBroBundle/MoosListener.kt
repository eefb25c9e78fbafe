/*
 * Grows moss blocks in players' inventories on a timer and lets a player eat moss for food.
 * Calling start() once schedules a repeating task. While enabled is true, that task passes every
 * online player to handlePlayerMoss. handlePlayerMoss counts runs per player in mossCounters and
 * calls addMossToInventory once enough runs have passed; fuller moss stacks mean fewer runs.
 * addMossToInventory spends its budget in stages: topping up moss stacks, new stacks, mossy
 * conversions, then overwriting plants. onPlayerInteract works independently of the timer and
 * consumes one held block per right-click when the player is hungry.
 */
package me.belvotra.trustMeBroBundle

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType

class MoosListener(private val plugin: JavaPlugin) : Listener {
    /**
     * Starts false, so the timer does nothing until this is switched on.
     */
    var enabled: Boolean = false
    /**
     * Holds runs counted since the player's last growth; it is reset to 0 after each growth and
     * removed when the player carries no moss.
     */
    private val mossCounters = mutableMapOf<UUID, Int>()
    /**
     * At 20 ticks per second, a run happens every 2 seconds.
     */
    private val checkIntervalTicks = 40L

    fun start() {
        startGlobalCheckTask()
    }

    private fun startGlobalCheckTask() {
        // Delay 0 and period checkIntervalTicks; each start() call schedules another timer, so
        // call it only once.
        plugin.server.scheduler.runTaskTimer(plugin, Runnable {
            // The timer keeps firing while disabled and only skips the work, so counters are kept
            // across a toggle.
            if (!enabled) return@Runnable
            for (player in Bukkit.getOnlinePlayers()) {
                handlePlayerMoss(player)
            }
        }, 0L, checkIntervalTicks)
    }

    private fun handlePlayerMoss(player: Player) {
        if (!enabled) return
        val mossType = Material.MOSS_BLOCK
        val inv = player.inventory
        // A null slot compares unequal to MOSS_BLOCK, so the list holds only non-null moss stacks,
        // which is why the later !! is safe.
        val mossStacks = inv.contents.filter { it?.type == mossType }
        val totalMoss = mossStacks.sumOf { it?.amount ?: 0 }
        if (totalMoss == 0) {
            mossCounters.remove(player.uniqueId)
            return
        }
        val stackCount = mossStacks.size
        if (stackCount == 0) {
            mossCounters.remove(player.uniqueId)
            return
        }
        // Averages each stack's fill ratio. For example, stacks of 32 and 16 (max 64) give 0.5 and
        // 0.25, averaging 0.375.
        val avgStackFraction = mossStacks.map { it!!.amount.toDouble() / it.maxStackSize.toDouble() }.average()
        if (avgStackFraction == 0.0) {
            mossCounters.remove(player.uniqueId)
            return
        }
        val playerId = player.uniqueId
        // 0.625 gives 1 run; a single stack of 8 gives 0.125, so 8 runs (16 s).
        val neededRuns = (1.0 / avgStackFraction).toInt().coerceAtLeast(1)
        // neededRuns is recomputed every run, so if stacks grow, a counter already at or above the
        // new target triggers on the next run.
        val counter = (mossCounters.getOrDefault(playerId, 0) + 1)
        if (counter >= neededRuns) {
            // Adds one block per moss stack held, not per block.
            addMossToInventory(player, stackCount)
            mossCounters[playerId] = 0
        } else {
            mossCounters[playerId] = counter
        }
    }

    private fun addMossToInventory(player: Player, amount: Int) {
        val inv = player.inventory
        val mossType = Material.MOSS_BLOCK
        var left = amount
        // Fill existing moss stacks
        for (i in 0 until inv.size) {
            val item = inv.getItem(i)
            if (item != null && item.type == mossType && item.amount < item.maxStackSize) {
                val add = (item.maxStackSize - item.amount).coerceAtMost(left)
                item.amount += add
                left -= add
                // Returning here skips every later stage once the budget is spent.
                if (left <= 0) return
            }
        }
        // Add new stacks
        while (left > 0) {
            val slot = inv.firstEmpty()
            // With no empty slot, the rest of the budget moves on to the conversion stages below.
            if (slot == -1) break
            val add = left.coerceAtMost(64)
            inv.setItem(slot, ItemStack(mossType, add))
            left -= add
        }

        // Replace cobblestone-family blocks with their mossy counterparts
        val mossyPairs = listOf(
            Material.COBBLESTONE to Material.MOSSY_COBBLESTONE,
            Material.COBBLESTONE_WALL to Material.MOSSY_COBBLESTONE_WALL,
            Material.STONE_BRICKS to Material.MOSSY_STONE_BRICKS,
            Material.STONE_BRICK_SLAB to Material.MOSSY_STONE_BRICK_SLAB,
            Material.STONE_BRICK_STAIRS to Material.MOSSY_STONE_BRICK_STAIRS,
            Material.STONE_BRICK_WALL to Material.MOSSY_STONE_BRICK_WALL
        )
        val mossyBases = mossyPairs.map { it.first }
        var replaced = true
        // Each pass converts at most one whole stack, and only if the remaining budget covers its
        // size. Passes repeat until one converts nothing. For example, with left = 3, a
        // cobblestone stack of 2 converts (left 1), while a first stone-brick stack of 5 is
        // skipped. Only the first slot of each base material is examined.
        while (left > 0 && replaced) {
            replaced = false
            for ((base, mossy) in mossyPairs) {
                val slot = inv.first(base)
                if (slot != -1) {
                    val stack = inv.getItem(slot)
                    if (stack != null && stack.amount > 0 && left >= stack.amount) {
                        inv.setItem(slot, ItemStack(mossy, stack.amount))
                        left -= stack.amount
                        replaced = true
                        break
                    }
                }
            }
        }

        // If moss is still left, replace plant/flower items (but not base types handled above)
        if (left > 0) {
            val replaceOrder = listOf(
                Material.DANDELION,
                Material.POPPY,
                Material.BLUE_ORCHID,
                Material.ALLIUM,
                Material.AZURE_BLUET,
                Material.RED_TULIP,
                Material.ORANGE_TULIP,
                Material.WHITE_TULIP,
                Material.PINK_TULIP,
                Material.OXEYE_DAISY,
                Material.CORNFLOWER,
                Material.LILY_OF_THE_VALLEY,
                Material.SUNFLOWER,
                Material.LILAC,
                Material.ROSE_BUSH,
                Material.PEONY,
                Material.OAK_SAPLING,
                Material.SPRUCE_SAPLING,
                Material.BIRCH_SAPLING,
                Material.JUNGLE_SAPLING,
                Material.ACACIA_SAPLING,
                Material.DARK_OAK_SAPLING,
                Material.FERN,
                Material.LARGE_FERN,
                Material.DEAD_BUSH,
                Material.SEAGRASS,
                Material.TALL_GRASS
            )
            // Each plant material is tried once, on its first slot only.
            for (mat in replaceOrder) {
                // Do not try to replace base blocks that are part of our mossy pairs
                if (mossyBases.contains(mat)) continue

                val slot = inv.first(mat)
                if (slot >= 0) {
                    // The plant stack is replaced regardless of its size, so 10 poppies become up
                    // to 64 moss blocks.
                    val add = left.coerceAtMost(64)
                    inv.setItem(slot, ItemStack(mossType, add))
                    left -= add
                    if (left <= 0) return
                }
            }
        }
    }

    @EventHandler
    fun onPlayerInteract(event: PlayerInteractEvent) {
        // The interact event fires once per hand; only the main hand's event eats.
        if (event.hand != EquipmentSlot.HAND) return
        val player = event.player
        val item = player.inventory.itemInMainHand
        if (item.type == Material.MOSS_BLOCK &&
            (event.action == Action.RIGHT_CLICK_AIR || event.action == Action.RIGHT_CLICK_BLOCK) &&
            player.foodLevel < 20
        ) {
            val eatAmount = 1
            // Eating needs at least one block in the held stack.
            if (item.amount >= eatAmount) {
                // Cancelled so that the eaten moss is not placed as well.
                event.isCancelled = true
                item.amount -= eatAmount
                // Adds 2 food points, capped at the full bar of 20.
                player.foodLevel = (player.foodLevel + 2).coerceAtMost(20)
                player.saturation = (player.saturation + 1f).coerceAtMost(20f)
                player.addPotionEffect(PotionEffect(PotionEffectType.REGENERATION, 40, 0, false, false, false))
            }
        }
    }
}
