// Stand-in for the Bukkit API's click actions.
package org.bukkit.event.block

enum class Action { LEFT_CLICK_AIR, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
