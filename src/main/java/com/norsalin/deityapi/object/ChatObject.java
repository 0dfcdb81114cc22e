package com.norsalin.deityapi.object;

import com.norsalin.deityapi.DeityAPI;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Messages to the log, to players and to everyone. '&' colour codes are translated.
 */
public class ChatObject {
	public String colour(String message) {
		return ChatColor.translateAlternateColorCodes('&', message);
	}

	/**
	 * prefixed("DeityBan", "hi") gives "[DeityBan] hi": brackets dark grey, prefix gold, text
	 * white.
	 */
	private String prefixed(String prefix, String message) {
		return colour("&8[&6" + prefix + "&8] &f" + message);
	}

	public void out(String prefix, String message) {
		// The prefix is joined with one space and is not bracketed, so callers pass their own
		// brackets, as sendPlayerMessage does.
		DeityAPI.plugin.getServer().getConsoleSender().sendMessage(colour(prefix + " " + message));
	}

	/** A null player, such as the console, gets the message in the log. */
	public void sendPlayerMessage(Player player, String prefix, String message) {
		if (player == null) this.out("[" + prefix + "]", message);
		else player.sendMessage(prefixed(prefix, message));
	}

	public void sendGlobalMessage(String prefix, String message) {
		DeityAPI.plugin.getServer().broadcastMessage(prefixed(prefix, message));
	}

	public void sendMessageToOnlineStaff(String message) {
		// Only holders of deityapi.staff receive it, and without a prefix.
		for (Player player : DeityAPI.getAPI().getServerAPI().getOnlinePlayers())
			if (player.hasPermission("deityapi.staff")) player.sendMessage(colour(message));
	}
}
