/*
 * Drives the plug-in's item challenges with hand-built events and scheduler ticks, then reads back
 * item names, drops, inventory slots, food values and whether items still exist. Each test starts
 * on the fresh server that ServerTest builds, so challenge switches never carry over between
 * tests. Event checks follow one pattern: build the event around a stack or entity the test keeps,
 * pass it through call, then inspect that same object or the returned event's isCancelled. Timed
 * challenges such as moss and powder advance through server.tick, one scheduler run per tick.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Material
import org.bukkit.entity.Enderman
import org.bukkit.entity.Item
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Spider
import org.bukkit.entity.Strider
import org.bukkit.entity.Villager
import org.bukkit.entity.Zombie
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityDropItemEvent
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.inventory.CraftItemEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.Recipe
import org.bukkit.potion.PotionEffectType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ItemChallengesTest : ServerTest() {
    private val player by lazy { server.addPlayer("Steve", at(0.5, 64.0, 0.5)) }

    /**
     * The !! makes a stack without item meta fail the test with an exception rather than a
     * mismatched name.
     */
    private fun name(item: ItemStack) = item.itemMeta!!.displayName

    @Test
    fun breadAndPotatoesAreRenamedUntilSwitchedOff() {
        val crafted = ItemStack(Material.BREAD)
        // The plug-in is expected to rename the crafted result stack in place, which is why the
        // test keeps the reference and reads it after the call.
        call(CraftItemEvent(Recipe(ItemStack(Material.BREAD)), crafted))
        assertEquals("Raw Toast", name(crafted))

        val potato = world.dropItemNaturally(at(1.0, 64.0, 1.0), ItemStack(Material.POTATO))
        call(EntityPickupItemEvent(player, potato))
        assertEquals("Raw Potato", name(potato.itemStack))

        val dropped = world.dropItemNaturally(player.location, ItemStack(Material.BREAD))
        call(PlayerDropItemEvent(player, dropped))
        assertEquals("Raw Toast", name(dropped.itemStack))

        player.inventory.setItem(0, ItemStack(Material.BREAD, 3))
        call(PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR))
        // Slot 0 is the held slot here, so a right click in the air is expected to rename the
        // whole held stack of three.
        assertEquals("Raw Toast", name(player.inventory.getItem(0)!!))

        val sugar = ItemStack(Material.SUGAR)
        call(InventoryClickEvent(sugar))
        // Sugar is neither bread nor potato, so it must come back unrenamed.
        assertEquals("", name(sugar))

        // Once the switch is off, bread seen through an inventory click keeps its plain name.
        command("breadrename off")
        val later = ItemStack(Material.BREAD)
        call(InventoryClickEvent(later))
        assertEquals("", name(later))
    }

    /**
     * Stacks of every Item entity in the world in spawn order; drops from earlier loop rounds
     * stay, so callers take last() for the newest.
     */
    private fun drops() = world.entities.filterIsInstance<Item>().map { it.itemStack }

    @Test
    fun shearsTakeTheirDropFromEachMobAndWear() {
        player.inventory.setItem(0, ItemStack(Material.SHEARS))
        // Infix to groups from the left, so each entry is (mob class to drop material) to amount
        // range, which the loop destructures as mobAndDrop and amounts.
        val expected = listOf(
            Strider::class.java to Material.STRING to 2..5,
            Spider::class.java to Material.SPIDER_EYE to 1..1,
            Enderman::class.java to Material.ENDER_EYE to 1..1,
            Villager::class.java to Material.WHITE_WOOL to 1..3
        )
        for ((mobAndDrop, amounts) in expected) {
            val mob = world.spawn(at(2.5, 64.0, 0.5), mobAndDrop.first)
            // A sheared mob must cancel the interaction and leave one new Item with the listed
            // material and an amount inside its range, for example 2 to 5 string from a strider.
            assertTrue(call(PlayerInteractEntityEvent(player, mob)).isCancelled)
            val drop = drops().last()
            assertEquals(mobAndDrop.second, drop.type)
            assertTrue(drop.amount in amounts, "${drop.amount} ${drop.type}")
        }
        // Four mobs were sheared with one pair of shears, so one damage point per shearing gives
        // 4.
        assertEquals(4, (player.inventory.itemInMainHand.itemMeta as org.bukkit.inventory.meta.Damageable).damage)
    }

    @Test
    fun shearsIgnoreOtherMobsTheOffHandAndOtherItemsAndBreakAtTheirLastPoint() {
        val shears = ItemStack(Material.SHEARS)
        player.inventory.setItem(0, shears)
        val villager = world.spawn(at(2.5, 64.0, 0.5), Villager::class.java)
        // A zombie is not shearable, the off hand is ignored even with shears in the main hand,
        // and string in the main hand does nothing; none of the three may drop an item.
        assertFalse(call(PlayerInteractEntityEvent(player, world.spawn(at(2.5, 64.0, 0.5), Zombie::class.java))).isCancelled)
        assertFalse(call(PlayerInteractEntityEvent(player, villager, EquipmentSlot.OFF_HAND)).isCancelled)
        player.inventory.setItem(0, ItemStack(Material.STRING))
        assertFalse(call(PlayerInteractEntityEvent(player, villager)).isCancelled)
        assertTrue(drops().isEmpty())

        // Damage 237 is one below the 238 maximum of shears, so the next shearing uses the last
        // point and the stack must leave slot 0; it is set again because slot 0 held string.
        shears.itemMeta = shears.itemMeta!!.apply { damage = Material.SHEARS.maxDurability - 1 }
        player.inventory.setItem(0, shears)
        call(PlayerInteractEntityEvent(player, villager))
        assertNull(player.inventory.getItem(0))
    }

    @Test
    fun mossGrowsAtTheComputedPace() {
        player.inventory.setItem(0, ItemStack(Material.MOSS_BLOCK, 8))
        command("moss on")
        // With 8 moss blocks held, the test expects no new block through tick 280 (1 + 7 * 40 - 1)
        // and the ninth block on tick 281.
        server.tick(1 + 7 * 40 - 1)
        assertEquals(8, player.inventory.getItem(0)!!.amount)
        server.tick(1)
        assertEquals(9, player.inventory.getItem(0)!!.amount)
    }

    @Test
    fun mossFillsStacksThenEmptySlotsThenCobblestoneThenFlowers() {
        command("moss on")
        val inventory = player.inventory
        // Filling every slot with string leaves no empty slot, and the two moss stacks of 64 are
        // full, so growth must fall through to the cobblestone and then the poppy.
        for (slot in 0 until inventory.size) inventory.setItem(slot, ItemStack(Material.STRING))
        inventory.setItem(0, ItemStack(Material.MOSS_BLOCK, 64))
        inventory.setItem(1, ItemStack(Material.MOSS_BLOCK, 64))
        inventory.setItem(2, ItemStack(Material.COBBLESTONE, 2))
        inventory.setItem(3, ItemStack(Material.POPPY, 5))
        inventory.setItem(4, ItemStack(Material.STONE_BRICKS, 3))
        // After the first tick the 2 cobblestone turn mossy while the 3 stone bricks keep their
        // type.
        server.tick(1)
        assertEquals(Material.MOSSY_COBBLESTONE, inventory.getItem(2)!!.type)
        assertEquals(Material.STONE_BRICKS, inventory.getItem(4)!!.type, "a stack larger than what is left stays")

        // The next growth, 40 ticks later, replaces the poppy with 2 moss blocks, and the one
        // after brings that stack to 5.
        server.tick(40)
        assertEquals(Material.MOSS_BLOCK, inventory.getItem(3)!!.type)
        assertEquals(2, inventory.getItem(3)!!.amount)

        server.tick(40)
        assertEquals(5, inventory.getItem(3)!!.amount)
        // With the only partial moss stack made full and slot 5 emptied, the following growth must
        // fill the empty slot with 3 blocks.
        inventory.setItem(3, ItemStack(Material.MOSS_BLOCK, 64))
        inventory.setItem(5, null)
        server.tick(40)
        assertEquals(Material.MOSS_BLOCK to 3, inventory.getItem(5)!!.let { it.type to it.amount })
    }

    @Test
    fun eatingMossFeedsAHungryPlayer() {
        player.inventory.setItem(0, ItemStack(Material.MOSS_BLOCK, 2))
        player.foodLevel = 19
        player.saturation = 19.5f
        // At food 19 and saturation 19.5 a right click on a block must eat one moss block instead
        // of placing it, topping both values at 20 and adding regeneration.
        assertTrue(call(PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK)).isCancelled, "eaten, not placed")
        assertEquals(20, player.foodLevel)
        assertEquals(20f, player.saturation)
        assertTrue(player.hasPotionEffect(PotionEffectType.REGENERATION))
        assertEquals(1, player.inventory.getItem(0)!!.amount)

        // Food is now 20, so another right click eats nothing; below, a left click and an off-hand
        // click must not eat even at food 10.
        call(PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR))
        assertEquals(1, player.inventory.getItem(0)!!.amount, "a full player does not eat")
        player.foodLevel = 10
        call(PlayerInteractEvent(player, Action.LEFT_CLICK_AIR))
        call(PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND))
        assertEquals(10, player.foodLevel)
    }

    @Test
    fun powderDissolvesInOrOnWater() {
        // The water block at y 63 has its top at y 64, so sugar at y 64.05 lies on the water;
        // redstone at y 64.3 sits inside the cauldron block at (8, 64, 8).
        world.getBlockAt(5, 63, 5).type = Material.WATER
        world.getBlockAt(8, 64, 8).type = Material.WATER_CAULDRON
        val sugar = world.dropItemNaturally(player.eyeLocation, ItemStack(Material.SUGAR))
        call(PlayerDropItemEvent(player, sugar))
        // The redstone is dropped by a zombie through EntityDropItemEvent, so mob drops are
        // expected to be watched like player drops.
        val zombie: LivingEntity = world.spawn(at(7.5, 64.0, 7.5), Zombie::class.java)
        val redstone = world.dropItemNaturally(zombie.location, ItemStack(Material.REDSTONE))
        call(EntityDropItemEvent(zombie, redstone))
        val string = world.dropItemNaturally(player.eyeLocation, ItemStack(Material.STRING))
        call(PlayerDropItemEvent(player, string))
        // Away from water, both powders must still exist after 10 ticks.
        server.tick(10)
        assertTrue(sugar.isValid && redstone.isValid)

        sugar.location = at(5.5, 64.05, 5.5)
        redstone.location = at(8.5, 64.3, 8.5)
        string.location = at(5.5, 63.5, 5.5)
        // Two ticks after being moved, both powders must be gone; the string in the water block
        // stays because it is not a powder.
        server.tick(2)
        assertFalse(sugar.isValid, "on water")
        assertFalse(redstone.isValid, "in a water cauldron")
        assertTrue(string.isValid)
    }

    @Test
    fun powderThatMeetsNoWaterWithin100TicksStays() {
        world.getBlockAt(5, 63, 5).type = Material.WATER
        val gunpowder = world.dropItemNaturally(player.eyeLocation, ItemStack(Material.GUNPOWDER))
        call(PlayerDropItemEvent(player, gunpowder))
        // The gunpowder reaches water only after 102 ticks, past the 100-tick watch named by the
        // test, so it must survive 10 more ticks in the water block.
        server.tick(102)
        gunpowder.location = at(5.5, 63.5, 5.5)
        server.tick(10)
        assertTrue(gunpowder.isValid)
    }
}
