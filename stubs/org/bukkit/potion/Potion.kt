// Stand-in for the Bukkit API's potion effects; effects do not expire here.
package org.bukkit.potion

enum class PotionEffectType { SPEED, INVISIBILITY, REGENERATION, BLINDNESS }

class PotionEffect(
    val type: PotionEffectType,
    val duration: Int,
    val amplifier: Int,
    val isAmbient: Boolean = false,
    val hasParticles: Boolean = true,
    val hasIcon: Boolean = hasParticles
)
