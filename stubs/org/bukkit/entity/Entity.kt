// Stand-in for the Bukkit API's entities: plain classes holding what the game would keep.
// Mob AI, movement and combat are not simulated; the host sets locations and fires events.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Sound
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.command.CommandSender
import org.bukkit.inventory.EntityEquipment
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

enum class EntityType { PLAYER, ZOMBIE, VILLAGER, SPIDER, ENDERMAN, STRIDER, ENDER_DRAGON, FALLING_BLOCK, DROPPED_ITEM, SNOWBALL }

open class Entity(val type: EntityType) {
    val uniqueId: UUID = UUID.randomUUID()
    private lateinit var current: Location
    /** Reads hand out a copy; setting it moves the entity within its world. */
    var location: Location
        get() = current.clone()
        set(value) {
            current = value.clone()
        }
    val world: World get() = current.world
    var velocity = Vector(0.0, 0.0, 0.0)
    var isDead = false
        private set
    val isValid get() = !isDead
    val persistentDataContainer = PersistentDataContainer()

    fun remove() {
        isDead = true
        world.entities.remove(this)
    }
}

open class LivingEntity(type: EntityType, maxHealth: Double = 20.0, attackDamage: Double? = null) : Entity(type) {
    private val attributes = mutableMapOf(Attribute.GENERIC_MAX_HEALTH to AttributeInstance(maxHealth))
    private val effects = mutableMapOf<PotionEffectType, PotionEffect>()
    /**
     * Setting this neither checks the range nor kills at 0, while Bukkit's setHealth throws
     * outside 0 to the max health and kills at 0.
     */
    var health = maxHealth
    val equipment = EntityEquipment()

    init {
        if (attackDamage != null) attributes[Attribute.GENERIC_ATTACK_DAMAGE] = AttributeInstance(attackDamage)
    }

    fun getAttribute(attribute: Attribute) = attributes[attribute]
    fun addPotionEffect(effect: PotionEffect): Boolean {
        effects[effect.type] = effect
        return true
    }
    fun hasPotionEffect(type: PotionEffectType) = type in effects
    fun getPotionEffect(type: PotionEffectType) = effects[type]
    fun removePotionEffect(type: PotionEffectType) {
        effects.remove(type)
    }
}

class Player(val name: String) : LivingEntity(EntityType.PLAYER), CommandSender {
    val inventory = PlayerInventory()
    var gameMode = GameMode.SURVIVAL
    var isSneaking = false
    var foodLevel = 20
    var saturation = 5f
    /** What this player's chat has shown. */
    val messages = mutableListOf<String>()
    val eyeLocation get() = location.add(0.0, 1.62, 0.0)

    override fun sendMessage(message: String) {
        messages += message
    }

    /**
     * Empty here; Bukkit plays the sound to this player.
     */
    fun playSound(location: Location, sound: Sound, volume: Float, pitch: Float) {}

    /** Walks from the eyes along the look in small steps; the first block that is not air, or null. */
    fun getTargetBlockExact(maxDistance: Int): Block? {
        val eye = eyeLocation
        val step = eye.direction.multiply(0.05)
        repeat(maxDistance * 20) {
            eye.add(step)
            val block = eye.block
            // Any block whose type is not air stops the walk, unlike Bukkit's default, which
            // passes through fluids.
            if (!block.type.isAir) return block
        }
        return null
    }
}

class Zombie : LivingEntity(EntityType.ZOMBIE, 20.0, 3.0) {
    var isBaby = false
}

class Villager : LivingEntity(EntityType.VILLAGER)
class Spider : LivingEntity(EntityType.SPIDER)
class Enderman : LivingEntity(EntityType.ENDERMAN)
class Strider : LivingEntity(EntityType.STRIDER)
class EnderDragon : LivingEntity(EntityType.ENDER_DRAGON)
class FallingBlock(val blockData: BlockData) : Entity(EntityType.FALLING_BLOCK)
class Item(val itemStack: ItemStack) : Entity(EntityType.DROPPED_ITEM)

class Snowball : Entity(EntityType.SNOWBALL) {
    var shooter: Any? = null
}
