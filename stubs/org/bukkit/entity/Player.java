/* Stand-in for the Bukkit API (no registry here serves it): only the members this plug-in calls. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	InetSocketAddress getAddress();

	boolean isOnline();

	boolean hasPermission(String node);

	void kickPlayer(String message);
}
