// Stand-in for the Bukkit API's entity events, with the fields that listeners read.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.entity.LivingEntity
import org.bukkit.event.Event

class CreatureSpawnEvent(val entity: LivingEntity) : Event()
class EntityPickupItemEvent(val entity: LivingEntity, val item: Item) : Event()
class EntityDropItemEvent(val entity: Entity, val itemDrop: Item) : Event()
class EntityChangeBlockEvent(val entity: Entity) : Event()
class EntityDeathEvent(val entity: LivingEntity) : Event()
class EntityDamageByEntityEvent(val damager: Entity, val entity: Entity) : Event()
