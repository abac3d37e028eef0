// Bukkit API stand-in.
package org.bukkit;

public enum Material {
	/**
	 * Only a few of Bukkit's materials.
	 */
	AIR, STONE, LONG_GRASS, DEAD_BUSH, CROPS, SNOW, WHEAT, LEVER, WOOD_BUTTON, STONE_BUTTON, WOODEN_DOOR
}
