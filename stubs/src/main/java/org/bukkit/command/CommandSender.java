// Bukkit API stand-in.
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
	void sendMessage(String message);

	/** The console has every permission. */
	default boolean hasPermission(Permission permission) {
		return true;
	}
}
