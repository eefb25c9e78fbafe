/*
 * Strengthens zombies as they spawn. Each adult zombie has a one-in-two chance of becoming a baby.
 * Every baby zombie, whether it spawned as one or was just converted, gets permanent speed,
 * doubled max health and attack damage, and unbreakable netherite gear that it never drops. The
 * only entry point is the spawn handler, which is guarded by the enabled flag.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.entity.EntityType
import org.bukkit.entity.Zombie
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.CreatureSpawnEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.Damageable
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import kotlin.random.Random

class ExtremeBabyZombiesListener : Listener {
    var enabled: Boolean = true
    @EventHandler
    fun onCreatureSpawn(event: CreatureSpawnEvent) {
        if (!enabled) return
        val entity = event.entity
        // The EntityType check leaves out zombie variants such as husks or drowned, even though
        // their entities also implement Zombie.
        if (entity.type == EntityType.ZOMBIE && entity is Zombie) {
            // Random.nextDouble() returns a value in [0, 1), so the comparison with 0.5 succeeds
            // half the time; zombies that are already babies skip the roll.
            if (!entity.isBaby && Random.nextDouble() < 0.5) {
                entity.isBaby = true
            }
            // The speed effect lasts Int.MAX_VALUE ticks, which makes it effectively permanent.
            // Amplifier 0 is the first speed level, and the two false flags hide the ambient state
            // and the particles.
            if (entity.isBaby) {
                // Add speed effect
                entity.addPotionEffect(PotionEffect(PotionEffectType.SPEED, Int.MAX_VALUE, 0, false, false))
                // Double max health and fill it up
                val healthAttribute = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH)
                healthAttribute?.let {
                    it.baseValue = it.baseValue * 2
                    // Health is set only after the base is doubled, because health may not exceed
                    // the maximum; for example, a base of 20 becomes 40 and health is then set to
                    // 40.
                    entity.health = it.baseValue
                }
                // Set attack damage to double
                val attackAttribute = entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE)
                attackAttribute?.let {
                    it.baseValue = it.baseValue * 2
                }
                // Set unbreakable netherite armor and held item, and prevent drops
                val helmet = ItemStack(Material.NETHERITE_HELMET)
                val chest = ItemStack(Material.NETHERITE_CHESTPLATE)
                val legs = ItemStack(Material.NETHERITE_LEGGINGS)
                val boots = ItemStack(Material.NETHERITE_BOOTS)
                val sword = ItemStack(Material.NETHERITE_SWORD)
                // Only stacks whose meta is Damageable get the unbreakable flag, and the edited
                // meta is stored back on the stack before the stack is equipped.
                listOf(helmet, chest, legs, boots, sword).forEach { item ->
                    val meta = item.itemMeta
                    if (meta is Damageable) {
                        meta.isUnbreakable = true
                        item.itemMeta = meta
                    }
                }
                entity.equipment?.let {
                    it.helmet = helmet
                    it.chestplate = chest
                    it.leggings = legs
                    it.boots = boots
                    it.setItemInMainHand(sword)
                    // Setting every drop chance to zero means none of this gear is dropped when
                    // the zombie dies.
                    it.helmetDropChance = 0.0f
                    it.chestplateDropChance = 0.0f
                    it.leggingsDropChance = 0.0f
                    it.bootsDropChance = 0.0f
                    it.itemInMainHandDropChance = 0.0f
                }
            }
        }
    }
}
