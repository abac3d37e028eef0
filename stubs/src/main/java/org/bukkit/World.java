// Bukkit API stand-in.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/** Flat: STONE below y 64, AIR above, light 15, until set. */
public class World {
	private final Map<String, Material> types = new HashMap<>();
	private final Map<String, Integer> lights = new HashMap<>();

	/**
	 * Prints instead of showing an effect; data is ignored.
	 */
	public void playEffect(Location location, Effect effect, int data) {
		System.out.println("effect " + effect + " at " + location);
	}

	public Material getType(Block block) {
		return types.getOrDefault(block.toString(), block.getY() < 64 ? Material.STONE : Material.AIR);
	}

	public void setType(Block block, Material type) {
		types.put(block.toString(), type);
		System.out.println("block " + block + " is " + type);
	}

	public int getLight(Block block) {
		return lights.getOrDefault(block.toString(), 15);
	}

	public void setLight(Block block, int light) {
		lights.put(block.toString(), light);
	}
}
