// Bukkit API stand-in.
package org.bukkit.scheduler;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
	private long tick;

	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new SimpleEntry<>(tick + delay, task));
	}

	public long getTick() {
		return tick;
	}

	/**
	 * Time moves only here; each step runs the tasks that are due by then.
	 */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			tick++;
			for (Map.Entry<Long, Runnable> task : new ArrayList<>(tasks)) {
				if (task.getKey() <= tick) {
					tasks.remove(task);
					task.getValue().run();
				}
			}
		}
	}
}
