// Stand-in for the Bukkit API's Block: a view of one position, whose type lives in its world.
package org.bukkit.block

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    var type: Material
        get() = world.typeAt(x, y, z)
        set(value) = world.setTypeAt(x, y, z, value)
    val isEmpty get() = type.isAir
    val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())
}
