// Stand-in for the Bukkit API's attributes: a base value each.
package org.bukkit.attribute

enum class Attribute { GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE }

class AttributeInstance(var baseValue: Double)
