// Stand-in for the Bukkit API's persistent data: values stored by key with their type.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

class PersistentDataType<T> private constructor() {
    companion object {
        val BYTE = PersistentDataType<Byte>()
        val STRING = PersistentDataType<String>()
    }
}

class PersistentDataContainer {
    private val values = mutableMapOf<NamespacedKey, Pair<PersistentDataType<*>, Any>>()

    fun <T : Any> set(key: NamespacedKey, type: PersistentDataType<T>, value: T) {
        values[key] = type to value
    }

    /**
     * Matches only the very type stored; Bukkit compares the underlying primitive type.
     */
    fun has(key: NamespacedKey, type: PersistentDataType<*>) = values[key]?.first === type

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(key: NamespacedKey, type: PersistentDataType<T>): T? =
        values[key]?.takeIf { it.first === type }?.second as T?
}
