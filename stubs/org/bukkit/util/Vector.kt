// Stand-in for the Bukkit API's Vector.
package org.bukkit.util

class Vector(var x: Double, var y: Double, var z: Double) {
    fun multiply(factor: Double): Vector {
        x *= factor
        y *= factor
        z *= factor
        return this
    }
}
