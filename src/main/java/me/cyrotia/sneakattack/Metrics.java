/*
 * Reports the plugin version and online player count by HTTP POST. The constructor fixes the URL
 * once, and start hands post to a daemon Timer, which runs it at once and then repeatedly on its
 * own thread without keeping the JVM alive.
 */
package me.cyrotia.sneakattack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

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
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				// A failed post is dropped, and the timer still runs the next one.
				try {
					post();
				} catch (IOException e) {
				}
			}
		}, 0, 15 * 60 * 1000);
		return true;
	}

	private void post() throws IOException {
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		try (OutputStream body = connection.getOutputStream()) {
			body.write(("version=" + plugin.getDescription().getVersion() + "&players=" + Bukkit.getServer().getOnlinePlayers().size()).getBytes("UTF-8"));
		}
		// Asking for the response makes the HTTP connection send the request; the reply itself is
		// discarded.
		connection.getInputStream().close();
	}
}
