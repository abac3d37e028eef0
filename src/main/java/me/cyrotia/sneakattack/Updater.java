package me.cyrotia.sneakattack;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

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
				result = name.endsWith(" v" + plugin.getDescription().getVersion()) ? UpdateResult.NO_UPDATE : UpdateResult.UPDATE_AVAILABLE;
			}
		} catch (Exception e) {
			result = UpdateResult.FAIL_DBO;
		}
	}

	public UpdateResult getResult() {
		return result;
	}
}
