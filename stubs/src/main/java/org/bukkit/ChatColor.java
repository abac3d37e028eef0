// Bukkit API stand-in.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only two of Bukkit's many colors.
	 */
	RED, YELLOW;

	@Override
	public String toString() {
		return this == RED ? "\u00a7c" : "\u00a7e";
	}
}
