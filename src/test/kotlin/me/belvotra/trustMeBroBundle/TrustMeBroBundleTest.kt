/*
 * Checks the plug-in as a whole: the challenge-status.yml written on first enable, the ten
 * listener switches read by reflection, saved switches restored across a restart over the same
 * folder, each command's on, off and usage replies, and onDisable stopping the near-mobs timer.
 */
package me.belvotra.trustMeBroBundle

import java.io.File
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Zombie
import org.bukkit.event.Listener
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffectType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TrustMeBroBundleTest : ServerTest() {
    private val statusFile get() = File(dir, "plugins/TrustMeBroBundle/challenge-status.yml")
    private val commands = mapOf(
        "extremebabyzombie" to "ExtremeBabyZombie", "shearmobs" to "ShearMobs", "breadrename" to "BreadRename",
        "powderwater" to "PowderWater", "nearmobsbecomeinvis" to "NearMobsBecomeInvis", "moss" to "Moss",
        "sunblind" to "SunBlind", "trowabledragonegg" to "TrowableDragonEgg", "hotsand" to "HotSand",
        "throwingsnowballvillager" to "ThrowingSnowBallVillager"
    )

    /**
     * Reads every declared plug-in field whose type is a Listener and calls its getEnabled by
     * reflection, keyed by the field's declared type name; isAccessible lets it read private
     * fields.
     */
    private fun listenerFlags() = plugin.javaClass.declaredFields
        .filter { Listener::class.java.isAssignableFrom(it.type) }
        .associate { field ->
            field.isAccessible = true
            val listener = field.get(plugin)
            field.type.simpleName to listener.javaClass.getMethod("getEnabled").invoke(listener) as Boolean
        }

    @Test
    fun firstEnableCreatesStatusFileAndSavedFlagsComeBack() {
        assertTrue(statusFile.exists())
        val flags = listenerFlags()
        assertEquals(10, flags.size)
        // On first enable every switch is on except moss.
        assertEquals(setOf("MoosListener"), flags.filterValues { !it }.keys)

        val player = server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        player.inventory.setItem(0, ItemStack(Material.MOSS_BLOCK, 64))
        server.tick(41)
        assertNull(player.inventory.getItem(1), "moss starts off")

        // Rewrites the file with moss alone switched on; after the restart, with slot 0 full at
        // 64, the first tick must put one moss block in the empty slot 1.
        statusFile.writeText("moss: true\n")
        restart()
        val again = server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        again.inventory.setItem(0, ItemStack(Material.MOSS_BLOCK, 64))
        server.tick(1)
        assertEquals(1, again.inventory.getItem(1)?.amount, "saved moss: true is restored")
    }

    @Test
    fun eachCommandTogglesSavesAndAnswersUsage() {
        for ((key, title) in commands) {
            assertEquals(listOf("$title is now enabled."), command("$key on"))
            // The default given to getBoolean is the opposite of the expected value, so a missing
            // key fails the check.
            assertEquals(true, YamlConfiguration.loadConfiguration(statusFile).getBoolean(key, false))
            // Any argument other than on, here nope, is expected to switch the challenge off.
            assertEquals(listOf("$title is now disabled."), command("$key nope"))
            assertEquals(false, YamlConfiguration.loadConfiguration(statusFile).getBoolean(key, true))
            assertEquals(listOf("Usage: /$key on|off"), command(key))
        }
        command("moss ON")
        restart()
        // The loop left every switch saved as off, so only moss, turned on with an upper-case ON,
        // may be enabled after the restart.
        assertEquals(setOf("MoosListener"), listenerFlags().filterValues { it }.keys)
    }

    @Test
    fun disablingThePluginStopsTheNearMobsTimer() {
        server.addPlayer("Steve", at(0.5, 64.0, 0.5))
        // onDisable is called directly while the server keeps ticking, so 40 ticks later a zombie
        // 2 blocks from the player must still lack invisibility.
        plugin.onDisable()
        val zombie = world.spawn(at(2.5, 64.0, 0.5), Zombie::class.java)
        server.tick(40)
        assertFalse(zombie.hasPotionEffect(PotionEffectType.INVISIBILITY))
    }
}
