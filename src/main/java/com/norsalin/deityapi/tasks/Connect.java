/*
 * Each instance schedules itself as an async Bukkit task to check a connecting player. run reads
 * the player's last IP from the players table and kicks the player if no row exists. With an IP,
 * it sends a playerConnect request through JsonHandler, and the returned banStatus decides what
 * happens next. Ban statuses kick the player, log the ban and stop. Statuses B and N collect join
 * messages and report reputation and alternate accounts to online staff. Any collected messages
 * are stored in the ban API's playerJoinMessages map under the player's name.
 */
package com.norsalin.deityapi.tasks;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.records.DatabaseResults;
import com.norsalin.deityapi.utils.ConnectStatus;
import com.norsalin.deityapi.utils.json.JsonHandler;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Connect implements Runnable {
	private String playerName;

	public Connect(String playerName) {
		this.playerName = playerName;
		// run starts on another thread after this call, so playerName must be assigned first, as
		// it is above.
		DeityAPI.getAPI().getServerAPI().getServer().getScheduler().scheduleAsyncDelayedTask(DeityAPI.plugin, this);
	}

	@Override
	public void run() {
		try {
			String banReason = null;
			ArrayList<String> joinMessages = new ArrayList<String>();
			// The table name comes from tableName("deity_", "players"), and the username is bound
			// as a parameter.
			DatabaseResults query = DeityAPI.getAPI().getDataAPI().getMySQL().readEnhanced("SELECT `last_ip` FROM " + DeityAPI.getAPI().getDataAPI().getMySQL().tableName("deity_", "players") + " WHERE `username` = ?", playerName);
			if (query != null && query.hasRows()) {
				String playerIp = null;
				try {
					// If this read fails, the error is printed and playerIp stays null, which
					// skips the web request but still logs the join line with "null".
					playerIp = query.getString(0, "last_ip");
				} catch (SQLDataException e) {
					e.printStackTrace();
				}
				if (playerIp != null && !playerIp.isEmpty()) {
					JsonHandler webHandle = new JsonHandler();
					HashMap<String, String> url_items = new HashMap<String, String>();
					url_items.put("player", playerName);
					url_items.put("playerip", playerIp);
					url_items.put("exec", "playerConnect");
					// The keys read below are banStatus, banReason, is_mcbans_mod, disputeCount,
					// playerRep, altCount and altList.
					HashMap<String, String> response = webHandle.mainRequest(url_items);
					try {
						if (response.containsKey("banStatus")) {
							// An unknown status string makes valueOf throw. The outer catch
							// logs it, and no join messages are stored.
							switch (ConnectStatus.valueOf(response.get("banStatus").toUpperCase())) {
								// Statuses L, I, T, S and G are handled as banned and return
								// early, so no join messages are stored and the join line is not
								// logged.
								case L:
								case I:
								case T:
								case S:
								case G:
									banReason = "You have been Banned: " + response.get("banReason");
									// The player may not be on the server at this moment, so the
									// kick happens only when an exact-name match is found.
									Player player = DeityAPI.getAPI().getServerAPI().getOnlinePlayerExact(playerName);
									if (player != null) player.kickPlayer(banReason);

									DeityAPI.getAPI().getChatAPI().out("[MCBans]", "Player " + playerName + " is banned and cannot connect");

									return;
								// Statuses B and N let the player stay and fall through to the
								// staff notices.
								case B:
								case N:
									if (response.containsKey("is_mcbans_mod") && response.get("is_mcbans_mod").equals("y")) {
										DeityAPI.getAPI().getChatAPI().sendMessageToOnlineStaff("&c" + playerName + " &fis an &aMCBans.com Staff member");
										joinMessages.add("&fWelcome &aMCBans Staff member&f. Use &b/who &fto see a list of online staff!");
									}
									// The dispute count is shown only to players who pass
									// isLeastSeniorMod, and an empty count string adds nothing.
									if (DeityAPI.getAPI().getServerAPI().getOnlinePlayerExact(playerName) != null && DeityAPI.getAPI().getPermAPI().isLeastSeniorMod(DeityAPI.getAPI().getServerAPI().getOnlinePlayerExact(playerName))) {
										if (response.containsKey("disputeCount") && !response.get("disputeCount").equals("")) 
											joinMessages.add("&c" + response.get("disputeCount") + " &fopen MCBans disputes");
									}
									if (response.containsKey("playerRep")) {
										// With rep 5.5 (at or below 6.0) only banReason is set and
										// staff get no notice. With 6.5, staff always get the rep
										// line, plus the alt count and list when altCount is
										// nonzero. With 8.0, staff hear only when altCount is
										// nonzero. An absent altCount makes trim throw once rep is
										// above 6.0.
										if (Float.parseFloat(response.get("playerRep").trim()) <= 6.0) banReason = "You have been Banned: Your reputation is below the server threshold";
										else if (Float.parseFloat(response.get("playerRep").trim()) < 7.0) if (Integer.valueOf(response.get("altCount").trim()) != 0) {
											DeityAPI.getAPI().getChatAPI().sendMessageToOnlineStaff("&c" + playerName + " &fhas connected &8[&7" + Float.parseFloat(response.get("playerRep").trim()) + " Rep" + ChatColor.RED + "&8, &7" + Integer.valueOf(response.get("altCount").trim()) + " Alts&8]");
											DeityAPI.getAPI().getChatAPI().sendMessageToOnlineStaff("&fAlternate Accounts: &7" + DeityAPI.getAPI().getUtilAPI().getStringUtils().join(response.get("altList").split(","), "&8, &7"));
										} else DeityAPI.getAPI().getChatAPI().sendMessageToOnlineStaff("&c" + playerName + " &fhas connected &8[&7" + Float.parseFloat(response.get("playerRep").trim()) + " Rep" + ChatColor.RED + "&8]");
										else if (Integer.valueOf(response.get("altCount").trim()) != 0) {
											DeityAPI.getAPI().getChatAPI().sendMessageToOnlineStaff("&c" + playerName + " &fhas connected &8[&7" + Float.parseFloat(response.get("playerRep").trim()) + " Rep" + ChatColor.RED + "&8, &7" + Integer.valueOf(response.get("altCount").trim()) + " Alts&8]");
											DeityAPI.getAPI().getChatAPI().sendMessageToOnlineStaff("&fAlternate Accounts: &7" + DeityAPI.getAPI().getUtilAPI().getStringUtils().join(response.get("altList").split(","), "&8, &7"));
										}
									}
									break;
								default:
									break;
							}
						}
						// A map entry is created only when there is at least one message to show.
						if (!joinMessages.isEmpty()) DeityAPI.getAPI().getBanAPI().playerJoinMessages.put(playerName, joinMessages);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				DeityAPI.getAPI().getChatAPI().out("[MCBans]", "Player " + playerName + " joined with the Ip " + playerIp);
			} else {
				// No players row for this name means the player is kicked with a generic message.
				Player player = DeityAPI.getAPI().getServerAPI().getOnlinePlayerExact(playerName);
				if (player != null) player.kickPlayer("Something went wrong");
			}
		} catch (Exception e) {
			// Any other exception, including a failed number parse or an unknown status, is
			// printed and the task ends.
			e.printStackTrace();
		}
	}
}
