// Stand-in for the Bukkit API's YAML configuration, through SnakeYAML: dotted paths are nested sections.
package org.bukkit.configuration.file

import java.io.File
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

open class FileConfiguration {
    protected val root = linkedMapOf<String, Any?>()

    private fun get(path: String): Any? =
        path.split('.').fold(root as Any?) { section, key -> (section as? Map<*, *>)?.get(key) }

    fun getBoolean(path: String, default: Boolean = false) = get(path) as? Boolean ?: default
    fun getString(path: String) = get(path)?.toString()
    fun getDouble(path: String) = (get(path) as? Number)?.toDouble() ?: 0.0

    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        @Suppress("UNCHECKED_CAST")
        val section = keys.dropLast(1).fold(root as MutableMap<String, Any?>) { section, key ->
            section[key] as? MutableMap<String, Any?> ?: linkedMapOf<String, Any?>().also { section[key] = it }
        }
        if (value == null) section.remove(keys.last()) else section[keys.last()] = value
    }

    /**
     * Unlike Bukkit, missing parent folders are not created, so the write fails.
     */
    fun save(file: File) {
        val options = DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }
        file.writeText(if (root.isEmpty()) "" else Yaml(options).dump(root))
    }
}

class YamlConfiguration : FileConfiguration() {
    companion object {
        fun loadConfiguration(file: File) = YamlConfiguration().apply {
            // Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
            if (file.exists()) file.reader().use { Yaml().load<Map<String, Any?>>(it) }?.let { root.putAll(it) }
        }
    }
}
