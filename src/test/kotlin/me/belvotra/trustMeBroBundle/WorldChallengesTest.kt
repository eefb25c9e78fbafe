/*
 * Exercises the plug-in's world challenges: extreme baby zombies on spawn, invisibility for mobs
 * near players, blindness from staring at the sun, burns on hot sand, a prank broadcast when a
 * player's snowball hits a villager, and a thrown dragon egg that becomes a dragon. Worlds, blocks
 * and player positions are set by hand, each challenge is triggered by calling an event or by
 * ticking the scheduler, and the outcome is read back from effects, messages, entities or the
 * plug-in's files.
 */
package me.belvotra.trustMeBroBundle

import java.io.File
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.FallingBlock
import org.bukkit.entity.Player
import org.bukkit.entity.Snowball
import org.bukkit.entity.Spider
import org.bukkit.entity.Villager
import org.bukkit.entity.Zombie
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffectType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WorldChallengesTest : ServerTest() {
    /**
     * Classifies a zombie by its speed effect, then asserts the whole matching profile, so a
     * zombie that is only partly extreme fails instead of counting either way.
     */
    private fun isExtreme(zombie: Zombie): Boolean {
        val gear = with(zombie.equipment) { listOf(helmet, chestplate, leggings, boots, itemInMainHand) }
        val extreme = zombie.hasPotionEffect(PotionEffectType.SPEED)
        if (extreme) {
            // An extreme zombie must have endless speed, 40 health and max health, attack damage
            // 6, and unbreakable netherite armour and sword, none of which may drop.
            assertEquals(Int.MAX_VALUE, zombie.getPotionEffect(PotionEffectType.SPEED)!!.duration)
            assertEquals(40.0, zombie.health)
            assertEquals(40.0, zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH)!!.baseValue)
            assertEquals(6.0, zombie.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE)!!.baseValue)
            assertEquals(
                listOf(Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE, Material.NETHERITE_LEGGINGS,
                    Material.NETHERITE_BOOTS, Material.NETHERITE_SWORD),
                gear.map { it?.type })
            assertTrue(gear.all { it!!.itemMeta!!.isUnbreakable })
            with(zombie.equipment) {
                assertEquals(listOf(0f, 0f, 0f, 0f, 0f), listOf(helmetDropChance, chestplateDropChance,
                    leggingsDropChance, bootsDropChance, itemInMainHandDropChance))
            }
        } else {
            // A normal zombie keeps 20 health, attack damage 3 and no gear.
            assertEquals(20.0, zombie.health)
            assertEquals(3.0, zombie.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE)!!.baseValue)
            assertTrue(gear.all { it == null || it.type == Material.AIR })
        }
        return extreme
    }

    @Test
    fun babyZombiesSpawnExtreme() {
        // The setup lambda runs before CreatureSpawnEvent in World.spawn, so the listener already
        // sees a baby.
        val baby = world.spawn(at(3.0, 64.0, 3.0), Zombie::class.java) { it.isBaby = true }
        assertTrue(isExtreme(baby))
    }

    @Test
    fun aboutHalfOfTheAdultZombiesBecomeExtremeBabiesAndOtherMobsStayAsTheyAre() {
        // Of 60 adults, every extreme one must have become a baby and no other may be one; the
        // band 10 to 50 around the expected 30 lets a random outcome fail only in rare runs.
        val zombies = List(60) { world.spawn(at(3.0, 64.0, 3.0), Zombie::class.java) }
        val extreme = zombies.filter { isExtreme(it) }
        assertTrue(extreme.all { it.isBaby })
        assertTrue(zombies.filter { it !in extreme }.none { it.isBaby })
        assertTrue(extreme.size in 10..50, "${extreme.size} of 60")

        val spider = world.spawn(at(3.0, 64.0, 3.0), Spider::class.java)
        assertFalse(spider.hasPotionEffect(PotionEffectType.SPEED))
        // With the challenge off even a baby zombie spawns normal.
        command("extremebabyzombie off")
        assertFalse(isExtreme(world.spawn(at(3.0, 64.0, 3.0), Zombie::class.java) { it.isBaby = true }))
    }

    @Test
    fun mobsNearAPlayerTurnInvisibleUntilNoPlayerIsNear() {
        val player = server.addPlayer("Steve", at(0.0, 64.0, 0.0))
        // The zombie is 8 blocks from the player and the villager 8.5, so the reach must include 8
        // but stay under 8.5; the player itself never turns invisible.
        val near = world.spawn(at(0.0, 64.0, 8.0), Zombie::class.java)
        val far = world.spawn(at(0.0, 64.0, 8.5), Villager::class.java)
        server.tick(1)
        assertTrue(near.hasPotionEffect(PotionEffectType.INVISIBILITY))
        assertFalse(far.hasPotionEffect(PotionEffectType.INVISIBILITY))
        assertFalse(player.hasPotionEffect(PotionEffectType.INVISIBILITY))

        // At z -5 the zombie is 13 blocks away, and within 20 ticks its invisibility must be gone.
        player.location = at(0.0, 64.0, -5.0)
        server.tick(20)
        assertFalse(near.hasPotionEffect(PotionEffectType.INVISIBILITY))

        command("nearmobsbecomeinvis off")
        player.location = at(0.0, 64.0, 8.0)
        // With the challenge off its timer must not run, even with the player back 8 blocks away
        // for 40 ticks; switching it on again must act within one tick.
        server.tick(40)
        assertFalse(near.hasPotionEffect(PotionEffectType.INVISIBILITY), "the timer is stopped")
        command("nearmobsbecomeinvis on")
        server.tick(1)
        assertTrue(near.hasPotionEffect(PotionEffectType.INVISIBILITY))
    }

    @Test
    fun staringAtTheSunForSevenSecondsBlindsOnceUntilLookingAway() {
        // Night time 13000 in one world and a storm in another must not blind, while the main
        // world is at noon, time 6000; the obsidian at (20, 100, 0) roofs the player at x 20.5.
        val night = server.createWorld("night").apply { time = 13000 }
        val stormy = server.createWorld("stormy").apply { storm = true }
        world.time = 6000
        world.getBlockAt(20, 100, 0).type = Material.OBSIDIAN
        val staring = server.addPlayer("Staring", at(0.5, 64.0, 0.5, pitch = -60f))
        // Pitch -37 must blind while -36 on the Level player must not, which pins the threshold
        // between them; a negative pitch looks up, and adventure players can be blinded while
        // creative ones cannot.
        val adventure = server.addPlayer("Adventure", at(10.5, 64.0, 0.5, pitch = -37f))
        adventure.gameMode = GameMode.ADVENTURE
        val others = listOf(
            server.addPlayer("Level", at(5.5, 64.0, 0.5, pitch = -36f)),
            server.addPlayer("Roofed", at(20.5, 64.0, 0.5, pitch = -60f)),
            server.addPlayer("Creative", at(30.5, 64.0, 0.5, pitch = -60f)).apply { gameMode = GameMode.CREATIVE },
            server.addPlayer("Night", org.bukkit.Location(night, 0.5, 64.0, 0.5, 0f, -60f)),
            server.addPlayer("Storm", org.bukkit.Location(stormy, 0.5, 64.0, 0.5, 0f, -60f))
        )
        fun blind(player: Player) = player.hasPotionEffect(PotionEffectType.BLINDNESS)

        server.tick(1)
        assertFalse(blind(staring))
        // Only ten ticks follow the seven-second sleep, so the stare is expected to be timed by
        // the clock rather than by ticks.
        Thread.sleep(7000)
        server.tick(10)
        assertTrue(blind(staring) && blind(adventure))
        val effect = staring.getPotionEffect(PotionEffectType.BLINDNESS)!!
        // 1200 ticks is 60 seconds at 20 ticks a second, with amplifier 1.
        assertEquals(1200 to 1, effect.duration to effect.amplifier)
        assertTrue(others.none { blind(it) })

        // With the effect removed and the player still staring, 20 more ticks must not blind
        // again.
        staring.removePotionEffect(PotionEffectType.BLINDNESS)
        server.tick(20)
        assertFalse(blind(staring), "once per gaze")
        // Looking level for 10 ticks ends the gaze, so looking up again starts a new seven seconds
        // and does not blind at once.
        staring.location = at(0.5, 64.0, 0.5)
        server.tick(10)
        staring.location = at(0.5, 64.0, 0.5, pitch = -60f)
        server.tick(10)
        assertFalse(blind(staring), "looking away restarts the gaze")
    }

    @Test
    fun hotSandBurnsBareFeetEverySecond() {
        // Sand at y 63 lies under the player's feet at y 64, with red sand one block along x.
        world.getBlockAt(0, 63, 0).type = Material.SAND
        world.getBlockAt(1, 63, 0).type = Material.RED_SAND
        val player = server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        val hot = "<Steve> ohh ow! Wow that’s hot!"
        // The first burn message comes one tick after the move with health still 20; the next
        // comes 20 ticks later with one point of damage, even though the player now sneaks on red
        // sand.
        call(PlayerMoveEvent(player))
        server.tick(1)
        assertEquals(listOf(hot), player.messages)
        assertEquals(20.0, player.health)
        player.isSneaking = true
        player.location = at(1.5, 64.0, 0.5)
        call(PlayerMoveEvent(player))
        server.tick(20)
        assertEquals(listOf(hot, hot), player.messages)
        assertEquals(19.0, player.health)

        // Netherite boots must end the burning within 40 ticks without any new move event.
        player.inventory.boots = ItemStack(Material.NETHERITE_BOOTS)
        server.tick(40)
        assertEquals(2, player.messages.size, "boots stop it with no further move")
    }

    @Test
    fun hotSandStopsOffTheSandAndAtOrBelowZero() {
        world.getBlockAt(0, 63, 0).type = Material.SAND
        world.getBlockAt(0, -1, 0).type = Material.SAND
        val player = server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        call(PlayerMoveEvent(player))
        server.tick(1)
        // The player leaves the sand with no move event, so the repeating check must notice the
        // new position itself and send nothing in 40 ticks.
        player.location = at(3.5, 64.0, 0.5)
        server.tick(40)
        assertEquals(1, player.messages.size)

        // Feet at y 0 over sand at y -1 are at or below zero, so even a move event must start no
        // burning.
        player.location = at(0.5, 0.0, 0.5)
        call(PlayerMoveEvent(player))
        server.tick(40)
        assertEquals(1, player.messages.size)
    }

    @Test
    fun aSnowballFromAPlayerOnAVillagerIsAPrank() {
        val thrower = server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        val other = server.addPlayer("Alex", at(9.5, 64.0, 0.5))
        val villager = world.spawn(at(3.5, 64.0, 0.5), Villager::class.java)
        // A snowball with no shooter on a villager and a player's snowball on a spider must both
        // go unannounced.
        call(EntityDamageByEntityEvent(Snowball(), villager))
        call(EntityDamageByEntityEvent(Snowball().apply { shooter = thrower }, world.spawn(at(3.5, 64.0, 0.5), Spider::class.java)))
        assertTrue(other.messages.isEmpty())

        call(EntityDamageByEntityEvent(Snowball().apply { shooter = thrower }, villager))
        // The prank is broadcast as a fake advancement, with §a being the text of ChatColor.GREEN,
        // and the thrower gets it like every other player.
        assertEquals(listOf("Steve has made the advancement §a[It's just a Prank bro, chill]"), other.messages)
        assertEquals(other.messages, thrower.messages)
    }

    @Test
    fun aThrownDragonEggLandsAsADragonThatGivesTheEggBack() {
        val player = server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        player.inventory.setItem(0, ItemStack(Material.DRAGON_EGG, 2))
        // From a stack of two, a right click in the air must throw one egg as a single falling
        // dragon egg block and cancel the click.
        assertTrue(call(PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR)).isCancelled)
        assertEquals(1, player.inventory.getItem(0)!!.amount)
        val egg = world.entities.filterIsInstance<FallingBlock>().single()
        assertEquals(Material.DRAGON_EGG, egg.blockData.material)

        // When the falling egg would land at (0.5, 64, 6.5) the block change is cancelled, the egg
        // removed and an ender dragon spawned at that exact point.
        egg.location = at(0.5, 64.0, 6.5)
        assertTrue(call(EntityChangeBlockEvent(egg)).isCancelled)
        assertFalse(egg.isValid)
        val dragon = world.entities.filterIsInstance<EnderDragon>().single()
        assertEquals(listOf(0.5, 64.0, 6.5), dragon.location.let { listOf(it.x, it.y, it.z) })
        val eggs = YamlConfiguration.loadConfiguration(File(dir, "plugins/TrustMeBroBundle/eggs.yml"))
        // The eggs.yml key joins the world name with block coordinates 0, 64 and 6 (the floor of
        // 6.5), while the entry keeps the exact z 6.5.
        assertEquals("world", eggs.getString("world_0_64_6.world"))
        assertEquals(6.5, eggs.getDouble("world_0_64_6.z"))

        // The dragon's death must put the egg back at block (0, 64, 6) on obsidian placed below
        // it.
        call(EntityDeathEvent(dragon))
        assertEquals(Material.DRAGON_EGG, world.getBlockAt(0, 64, 6).type)
        assertEquals(Material.OBSIDIAN, world.getBlockAt(0, 63, 6).type)
    }

    @Test
    fun aDragonEggAimedAtANearBlockAndOtherFallingBlocksAreLeftAlone() {
        // The obsidian stands 5 blocks ahead on +z, the way yaw 0 faces, so an egg aimed there
        // must not be thrown and stays in the stack.
        world.getBlockAt(0, 65, 5).type = Material.OBSIDIAN
        val player = server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        player.inventory.setItem(0, ItemStack(Material.DRAGON_EGG))
        assertFalse(call(PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR)).isCancelled)
        assertEquals(1, player.inventory.getItem(0)!!.amount)

        // A falling block that is not a dragon egg must land normally and bring no dragon.
        val sand = world.spawnFallingBlock(at(0.5, 70.0, 0.5), Material.SAND.createBlockData())
        assertFalse(call(EntityChangeBlockEvent(sand)).isCancelled)
        assertTrue(world.entities.none { it is EnderDragon })
    }
}
