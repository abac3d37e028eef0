package me.cyrotia.sneakattack;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Compares the newest file that the update server at updater.url lists with the plugin's version.
 */
public class Updater {
	public enum UpdateType { NO_DOWNLOAD }

	public enum UpdateResult { UPDATE_AVAILABLE, NO_UPDATE, FAIL_BADID, FAIL_DBO }

	private UpdateResult result;

	public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce) {
		try (InputStreamReader reader = new InputStreamReader(new URL(System.getProperty("updater.url", "https://servermods.forgesvc.net/servermods/files") + "?projectIds=" + id).openStream(), "UTF-8")) {
			JsonArray files = JsonParser.parseReader(reader).getAsJsonArray();
			if (files.size() == 0) {
				result = UpdateResult.FAIL_BADID;
			} else {
				// The last file is the newest, named as in "SneakAttack v1.4".
				String name = files.get(files.size() - 1).getAsJsonObject().get("name").getAsString();
				result = isNewer(name.substring(name.lastIndexOf(" v") + 2).split("\\."), plugin.getDescription().getVersion().split("\\.")) ? UpdateResult.UPDATE_AVAILABLE : UpdateResult.NO_UPDATE;
			}
		} catch (Exception e) {
			result = UpdateResult.FAIL_DBO;
		}
		if (announce) {
			Logger.getLogger("Minecraft").info("[" + plugin.getDescription().getName() + "] Update check: " + result);
		}
	}

	public UpdateResult getResult() {
		return result;
	}

	private static boolean isNewer(String[] latest, String[] current) {
		for (int i = 0; i < latest.length; i++) {
			int part = Integer.parseInt(latest[i]), currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
			if (part != currentPart) {
				return part > currentPart;
			}
		}
		return false;
	}
}
