// Stand-in for the Bukkit API's item meta: every meta here can take damage.
package org.bukkit.inventory.meta

interface Damageable {
    var damage: Int
}

data class ItemMeta(private var name: String = "", var isUnbreakable: Boolean = false, override var damage: Int = 0) : Damageable {
    val displayName get() = name

    fun setDisplayName(name: String) {
        this.name = name
    }
}
