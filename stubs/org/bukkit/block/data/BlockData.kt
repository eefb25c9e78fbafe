// Stand-in for the Bukkit API's BlockData: only the material.
package org.bukkit.block.data

import org.bukkit.Material

class BlockData(val material: Material)
