/* Stand-in for the Bukkit API (no registry here serves it): only the members this plug-in calls. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	/** Runs the task once on another thread; returns its id. */
	int scheduleAsyncDelayedTask(Plugin plugin, Runnable task);
}
