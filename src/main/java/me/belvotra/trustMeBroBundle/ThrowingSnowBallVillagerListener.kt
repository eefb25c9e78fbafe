/*
 * Broadcasts a fake green advancement message to the whole server when a player's snowball damages
 * a villager. Snowballs whose shooter is not a player are ignored.
 */
package me.belvotra.trustMeBroBundle

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import org.bukkit.entity.Snowball
import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent

class ThrowingSnowBallVillagerListener : Listener {
    var enabled: Boolean = true

    @EventHandler
    fun onVillagerHitBySnowball(event: EntityDamageByEntityEvent) {
        if(!enabled) return
        val villager = event.entity
        val damager = event.damager

        if (villager !is Villager || damager !is Snowball) return

        val player = damager.shooter
        if (player !is Player) return

        // Only announces the hit; the damage event itself is neither changed nor cancelled.
        val message = "${player.name} has made the advancement ${ChatColor.GREEN}[It's just a Prank bro, chill]"

        Bukkit.getServer().broadcastMessage(message)
    }
}
