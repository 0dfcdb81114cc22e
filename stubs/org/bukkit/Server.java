/* Stand-in for the Bukkit API (no registry here serves it): only the members this plug-in calls. */
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Player[] getOnlinePlayers();

	Player getPlayer(String name);

	Player getPlayerExact(String name);

	int getPort();

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	ConsoleCommandSender getConsoleSender();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	int broadcastMessage(String message);
}
