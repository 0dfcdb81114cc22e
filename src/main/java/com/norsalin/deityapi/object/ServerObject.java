/*
 * Keeps a static username-to-DeityProfile map that every instance shares and that each
 * construction replaces with an empty one, so profiles cached before a new ServerObject is built
 * are dropped. Profile lookups fill this map on demand. Other methods wrap Bukkit server lookups
 * and console dispatch, and write default rows to the player and online-history tables through the
 * MySQL helper. The listening port is matched against three parallel arrays to give a server name
 * and an IRC client label. kickPlayerToServer kicks a player with a message holding a redirect
 * marker and a host:port chosen from the target name.
 */
package com.norsalin.deityapi.object;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.exception.NotRegisteredException;

import java.util.HashMap;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class ServerObject {
	/**
	 * Null until the first constructor call, so the map getters return null before any instance
	 * exists.
	 */
	private static HashMap<String, DeityProfile> onlineDeityPlayers = null;
	/**
	 * Entry i of serverPorts pairs with entry i of serverName and serverIRC, so all three arrays
	 * must keep the same length and order; port 54323 gives "Events" and "IDServ3".
	 */
	private int[] serverPorts = new int[] { 54321, 54322, 54323, 54324, 54325, 54326, 25565 };
	private String[] serverName = new String[] { "Main", "Hub", "Events", "Games", "Mining", "PvP", "Cloud" };
	private String[] serverIRC = new String[] { "IDServ1", "IDServ2", "IDServ3", "IDServ4", "IDServ5", "IDServ6", "IDServ7" };

	public ServerObject() {
		ServerObject.onlineDeityPlayers = new HashMap<String, DeityProfile>();
	}

	public void addDefaultDeityPlayer(String username, String lastIp) {
		DeityAPI.getAPI().getDataAPI().getMySQL().write("INSERT INTO `deity_players` (`username`, `last_ip`) VALUES (?, ?);", username, lastIp);
	}

	public void addDefaultDeityStats(String username) {
		DeityAPI.getAPI().getDataAPI().getMySQL().write("INSERT INTO `deity_stats_online_history` (`username`, `total_time`, `first_online`, `last_online`) VALUES(?, 0, NOW(), NOW());", username);
	}

	public void addOnlineDeityPlayers(DeityProfile player) {
		this.getOnlineDeityPlayers().put(player.getUsername(), player);
	}

	public boolean dispatchConsoleCommand(String command) {
		return this.getServer().dispatchCommand(this.getServer().getConsoleSender(), command);
	}

	/**
	 * On a cache miss the DeityProfile constructor may throw NotRegisteredException, and then
	 * nothing is added to the map.
	 */
	public DeityProfile getDeityPlayer(String username) throws NotRegisteredException {
		if (this.getOnlineDeityPlayers().containsKey(username))
			return this.getOnlineDeityPlayers().get(username);
		else {
			DeityProfile dp = new DeityProfile(username);
			this.addOnlineDeityPlayers(dp);
			return dp;
		}
	}

	public HashMap<String, DeityProfile> getOnlineDeityPlayers() {
		return ServerObject.onlineDeityPlayers;
	}

	public Player getOnlinePlayer(String username) {
		return this.getServer().getPlayer(username);
	}

	public Player getOnlinePlayerExact(String username) {
		return this.getServer().getPlayerExact(username);
	}

	public Player[] getOnlinePlayers() {
		return this.getServer().getOnlinePlayers();
	}

	public Server getServer() {
		return DeityAPI.plugin.getServer();
	}

	/**
	 * The old entry is removed before the new profile is built, so if the constructor throws, the
	 * username is left with no cached profile at all.
	 */
	public DeityProfile refreshDeityPlayer(String username) throws NotRegisteredException {
		if (this.getOnlineDeityPlayers().containsKey(username)) {
			this.removeOnlineDeityPlayers(username);
		}
		DeityProfile player = new DeityProfile(username);
		this.addOnlineDeityPlayers(player);
		return player;
	}

	public void removeOnlineDeityPlayers(String username) {
		this.getOnlineDeityPlayers().remove(username);
	}

	public void updateDeityStatsTimestamps(String username) {
		DeityAPI.getAPI().getDataAPI().getMySQL().write("UPDATE `deity_stats_online_history` SET `last_online` = NOW() WHERE `username` = ?;", username);
	}

	/**
	 * Linear scan over the ports; any unlisted port falls back to "Cloud", the same name that port
	 * 25565 maps to.
	 */
	public String getCurrentServerName() {
		for (int i = 0; i < serverPorts.length; i++) {
			if (this.getServer().getPort() == serverPorts[i]) return serverName[i];
		}
		return "Cloud";
	}

	/**
	 * The fallback "IDServ7" matches the label paired with port 25565.
	 */
	public String getCurrentIRCClient() {
		for (int i = 0; i < serverPorts.length; i++) {
			if (this.getServer().getPort() == serverPorts[i]) return serverIRC[i];
		}
		return "IDServ7";
	}

	public void kickPlayerToServer(Player player, String serverToName) {
		// Null or offline players are ignored, so no kick is attempted.
		if (player == null || !player.isOnline()) return;
		String ip = "[Serverport][Redirect]:";
		// Names match case-insensitively, and "Mine" and "Mining" share one target; any other
		// name, including "Main", gets the local default.
		if (serverToName.equalsIgnoreCase("Mine") || serverToName.equalsIgnoreCase("Mining")) ip += "203.0.113.10:25590";
		else if (serverToName.equalsIgnoreCase("Hub")) ip += "203.0.113.10:25565";
		else if (serverToName.equalsIgnoreCase("Events")) ip += "203.0.113.10:25570";
		else if (serverToName.equalsIgnoreCase("Games")) ip += "203.0.113.10:25580";
		else if (serverToName.equalsIgnoreCase("Pvp")) ip += "203.0.113.10:25600";
		else ip += "127.0.0.1:54321";
		// The kick message carries the redirect marker and the chosen host:port.
		player.kickPlayer(ip);
	}
}
