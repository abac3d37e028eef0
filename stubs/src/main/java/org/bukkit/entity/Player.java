// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final Collection<String> permissions;
	private final Map<PotionEffectType, Long> effectEnds = new HashMap<>();
	private Location location;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean sneaking, insideVehicle;

	public Player(String name, Location location, Collection<String> permissions) {
		this.name = name;
		this.location = location;
		this.permissions = permissions;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public boolean isInsideVehicle() {
		return insideVehicle;
	}

	public void setInsideVehicle(boolean insideVehicle) {
		this.insideVehicle = insideVehicle;
	}

	/**
	 * Only the listed names pass; there are no op or default permissions as in Bukkit.
	 */
	public boolean hasPermission(Permission permission) {
		return permissions.contains(permission.getName());
	}

	/**
	 * Ignores force and prints; the effect ends at the scheduler's tick plus its duration.
	 */
	public void addPotionEffect(PotionEffect effect, boolean force) {
		effectEnds.put(effect.getType(), Bukkit.getServer().getScheduler().getTick() + effect.getDuration());
		System.out.println(name + " gets " + effect.getType() + " for " + effect.getDuration() + " ticks");
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effectEnds.getOrDefault(type, 0L) > Bukkit.getServer().getScheduler().getTick();
	}

	/**
	 * Prints even when no such effect is active.
	 */
	public void removePotionEffect(PotionEffectType type) {
		effectEnds.remove(type);
		System.out.println(name + " loses " + type);
	}

	public void sendMessage(String message) {
		System.out.println(name + " <- " + message);
	}
}
