// Bukkit API and server stand-in: a main takes the host's actions as typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class here, where Bukkit's Server is an interface; perform and main drive it from typed action
 * lines instead of real clients.
 */
public class Server {
	private final File pluginFolder;
	private final World world = new World();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = message -> System.out.println("console <- " + message);

	public Server(File pluginFolder) {
		this.pluginFolder = pluginFolder;
	}

	public File getPluginFolder() {
		return pluginFolder;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Builds the class named by main in plugin.yml with its no-argument constructor and enables it
	 * at once, with no onLoad step.
	 */
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).newInstance();
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Matches command names ignoring case, with no aliases and no plugin.yml permission check.
	 * When onCommand returns false it sends the usage text raw, without Bukkit's <command>
	 * substitution.
	 */
	private void command(CommandSender sender, String line) {
		String[] words = line.split(" +");
		for (JavaPlugin plugin : plugins) {
			for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
				if (command.getKey().equalsIgnoreCase(words[0])) {
					if (!plugin.onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
						sender.sendMessage((String) command.getValue().get("usage"));
					}
					return;
				}
			}
		}
		sender.sendMessage("Unknown command " + words[0]);
	}

	private Player player(String name) {
		if (players.containsKey(name)) {
			return players.get(name);
		}
		throw new IllegalArgumentException("No player " + name);
	}

	private Block block(String[] words, int at) {
		return new Block(world, Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
	}

	public void perform(String line) {
		String[] words = line.trim().split(" +");
		if (words.length > 1 && words[1].startsWith("/")) {
			command(words[0].equals("console") ? console : player(words[0]), line.substring(line.indexOf('/') + 1));
			return;
		}
		switch (words[0]) {
		case "join":
			Player player = new Player(words[1], new Location(world, 0.5, 64, 0.5), Arrays.asList(words).subList(2, words.length));
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			break;
		case "sneak":
			pluginManager.callEvent(new PlayerToggleSneakEvent(player(words[1])));
			player(words[1]).setSneaking(!player(words[1]).isSneaking());
			break;
		case "move":
			PlayerMoveEvent move = new PlayerMoveEvent(player(words[1]), player(words[1]).getLocation());
			pluginManager.callEvent(move);
			if (!move.isCancelled()) {
				player(words[1]).teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			}
			break;
		case "block":
			block(words, 1).setType(Material.valueOf(words[4]));
			world.setLight(block(words, 1), words.length > 5 ? Integer.parseInt(words[5]) : 15);
			break;
		case "click":
			pluginManager.callEvent(new PlayerInteractEvent(player(words[1]), Action.valueOf(words[2]), words.length > 3 ? block(words, 3) : null));
			break;
		case "damage":
			pluginManager.callEvent(new EntityDamageEvent(player(words[1])));
			break;
		case "target":
			EntityTargetEvent target = new EntityTargetEvent(player(words[1]));
			pluginManager.callEvent(target);
			System.out.println("cancelled: " + target.isCancelled());
			break;
		case "gamemode":
			player(words[1]).setGameMode(GameMode.valueOf(words[2]));
			break;
		case "vehicle":
			player(words[1]).setInsideVehicle(!player(words[1]).isInsideVehicle());
			break;
		case "tick":
			scheduler.tick(Integer.parseInt(words[1]));
			break;
		default:
			throw new IllegalArgumentException("No action " + words[0]);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		Bukkit.setServer(server);
		for (File jar : server.pluginFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		// Lines run until end of input or stop; a failing line prints its message and the loop
		// carries on.
		for (String line; (line = input.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.perform(line);
			} catch (RuntimeException e) {
				System.out.println("Cannot do that: " + e.getMessage());
			}
		}
		for (JavaPlugin plugin : server.plugins) {
			plugin.onDisable();
		}
	}
}
