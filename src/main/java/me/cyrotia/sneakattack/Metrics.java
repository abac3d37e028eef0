package me.cyrotia.sneakattack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Posts the version and the players online to metrics.url and the plugin's name, every 15 minutes.
 */
public class Metrics {
	private final Plugin plugin;
	private final URL url;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
		url = new URL(System.getProperty("metrics.url", "https://report.mcstats.org/plugin/") + plugin.getDescription().getName());
	}

	public boolean start() {
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					post();
				} catch (IOException e) {
					Logger.getLogger("Minecraft").info("[" + plugin.getDescription().getName() + "] Metrics could not be sent: " + e);
				}
				try {
					Thread.sleep(15 * 60 * 1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	private void post() throws IOException {
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		try (OutputStream body = connection.getOutputStream()) {
			body.write(("version=" + plugin.getDescription().getVersion() + "&players=" + Bukkit.getServer().getOnlinePlayers().size()).getBytes("UTF-8"));
		}
		connection.getInputStream().close();
	}
}
