// Stand-in for the Bukkit API's world types: worlds keep their blocks and entities in memory.
// Physics, particles and the daylight cycle are not simulated; time and storm are set by the host.
package org.bukkit

import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Entity
import org.bukkit.entity.FallingBlock
import org.bukkit.entity.Item
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.entity.CreatureSpawnEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.bukkit.util.Vector

class World(val name: String, private val server: Server) {
    var time = 0L
    var storm = false
    /** One above the highest block y, as in an overworld. */
    val maxHeight = 320
    private val blocks = mutableMapOf<List<Int>, Material>()
    val entities = mutableListOf<Entity>()
    val players get() = entities.filterIsInstance<Player>()
    val livingEntities get() = entities.filterIsInstance<LivingEntity>()

    fun hasStorm() = storm
    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)
    internal fun typeAt(x: Int, y: Int, z: Int) = blocks[listOf(x, y, z)] ?: Material.AIR
    internal fun setTypeAt(x: Int, y: Int, z: Int, type: Material) {
        if (type.isAir) blocks.remove(listOf(x, y, z)) else blocks[listOf(x, y, z)] = type
    }

    /** Adds the entity, lets setup shape it, then fires CreatureSpawnEvent for living ones. */
    fun <T : Entity> spawn(location: Location, clazz: Class<T>, setup: (T) -> Unit = {}): T {
        val entity = add(clazz.getDeclaredConstructor().newInstance(), location)
        setup(entity)
        // The event's cancelled state is not checked, so a cancelled spawn keeps the entity in the
        // world, unlike Bukkit, where cancelling CreatureSpawnEvent stops the spawn.
        if (entity is LivingEntity) server.pluginManager.callEvent(CreatureSpawnEvent(entity))
        return entity
    }

    fun spawnFallingBlock(location: Location, blockData: BlockData) = add(FallingBlock(blockData), location)
    /**
     * The item lands exactly at location, unlike Bukkit, whose dropItemNaturally adds a random
     * offset.
     */
    fun dropItemNaturally(location: Location, item: ItemStack) = add(Item(item), location)

    fun spawnParticle(particle: Particle, location: Location, count: Int, offsetX: Double, offsetY: Double, offsetZ: Double, extra: Double) {}

    fun <T : Entity> add(entity: T, location: Location): T {
        entity.location = location
        entities += entity
        return entity
    }
}

class Location(val world: World, var x: Double, var y: Double, var z: Double, var yaw: Float = 0f, var pitch: Float = 0f) {
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()
    val block get() = world.getBlockAt(blockX, blockY, blockZ)

    /** The unit vector of the look: yaw 0 faces +z, yaw 90 faces -x, a negative pitch looks up. */
    val direction: Vector
        get() {
            val yawRad = Math.toRadians(yaw.toDouble())
            val pitchRad = Math.toRadians(pitch.toDouble())
            return Vector(-sin(yawRad) * cos(pitchRad), -sin(pitchRad), cos(yawRad) * cos(pitchRad))
        }

    fun clone() = Location(world, x, y, z, yaw, pitch)

    fun add(x: Double, y: Double, z: Double): Location {
        this.x += x
        this.y += y
        this.z += z
        return this
    }

    fun add(vector: Vector) = add(vector.x, vector.y, vector.z)
    fun subtract(x: Double, y: Double, z: Double) = add(-x, -y, -z)
    /**
     * Worlds are not compared here, unlike Bukkit, which throws IllegalArgumentException when
     * measuring between different worlds.
     */
    fun distance(other: Location) = sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z))
}

data class NamespacedKey(val namespace: String, val key: String) {
    constructor(plugin: Plugin, key: String) : this(plugin.name.lowercase(), key)
}

enum class Material(val maxStackSize: Int = 64, val maxDurability: Int = 0) {
    AIR, WATER, WATER_CAULDRON, SAND, RED_SAND, OBSIDIAN, DRAGON_EGG, MOSS_BLOCK,
    COBBLESTONE, MOSSY_COBBLESTONE, COBBLESTONE_WALL, MOSSY_COBBLESTONE_WALL,
    STONE_BRICKS, MOSSY_STONE_BRICKS, STONE_BRICK_SLAB, MOSSY_STONE_BRICK_SLAB,
    STONE_BRICK_STAIRS, MOSSY_STONE_BRICK_STAIRS, STONE_BRICK_WALL, MOSSY_STONE_BRICK_WALL,
    DANDELION, POPPY, BLUE_ORCHID, ALLIUM, AZURE_BLUET, RED_TULIP, ORANGE_TULIP, WHITE_TULIP,
    PINK_TULIP, OXEYE_DAISY, CORNFLOWER, LILY_OF_THE_VALLEY, SUNFLOWER, LILAC, ROSE_BUSH, PEONY,
    OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING,
    FERN, LARGE_FERN, DEAD_BUSH, SEAGRASS, TALL_GRASS,
    BREAD, POTATO, REDSTONE, GLOWSTONE_DUST, SUGAR, GUNPOWDER, STRING, SPIDER_EYE, ENDER_EYE, WHITE_WOOL,
    SHEARS(1, 238), NETHERITE_HELMET(1, 407), NETHERITE_CHESTPLATE(1, 592), NETHERITE_LEGGINGS(1, 555),
    NETHERITE_BOOTS(1, 481), NETHERITE_SWORD(1, 2031);

    val isAir get() = this == AIR
    fun createBlockData() = BlockData(this)
}

enum class Particle { CLOUD }

enum class Sound { ENTITY_ITEM_BREAK }

enum class GameMode { SURVIVAL, ADVENTURE, CREATIVE }

enum class ChatColor(private val code: Char) {
    GREEN('a');

    override fun toString() = "§$code"
}
