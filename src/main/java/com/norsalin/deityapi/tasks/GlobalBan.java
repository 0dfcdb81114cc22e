/*
 * Each instance schedules itself as an async Bukkit task that bans a player through the global web
 * service on behalf of an admin. run reads the player's last IP, and does nothing if the players
 * table has no row. With no stored IP, it kicks the player instead. Otherwise it sends a globalBan
 * request with player, IP, reason and admin, and the one-letter result decides the outcome: y
 * records a permanent G ban, kicks the player and broadcasts it, while e, w, s and a report
 * failure or an existing ban. Replies go to the admin when found online, otherwise to the console
 * log.
 */
package com.norsalin.deityapi.tasks;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.object.BanObject;
import com.norsalin.deityapi.records.DatabaseResults;
import com.norsalin.deityapi.utils.json.JsonHandler;

import java.sql.SQLDataException;
import java.util.HashMap;

import org.bukkit.entity.Player;

public class GlobalBan implements Runnable {
    /**
     * These defaults are always overwritten, since the constructor assigns all three fields before
     * scheduling the task.
     */
    private String adminname = "";
    private String playername = "";
    private String reason = "";
    
    public GlobalBan(String adminname, String playername, String reason) {
        this.adminname = adminname;
        this.playername = playername;
        this.reason = reason;
        DeityAPI.getAPI().getServerAPI().getServer().getScheduler().scheduleAsyncDelayedTask(DeityAPI.plugin, this);
    }
    
    @Override
    public void run() {
        try {
            DeityAPI API = DeityAPI.getAPI();
            DatabaseResults query = DeityAPI.getAPI().getDataAPI().getMySQL().readEnhanced("SELECT `last_ip` FROM " + DeityAPI.getAPI().getDataAPI().getMySQL().tableName("deity_", "players") + " WHERE `username` = ?", playername);
            if (query != null && query.hasRows()) {
                Player player = null; 
                // An admin named "Console" (any case) is never looked up, and an admin who is
                // offline also leaves player null; either way the outcome messages below go to the
                // log.
                if (!adminname.equalsIgnoreCase("Console")) {
                    player = API.getServerAPI().getOnlinePlayer(adminname);
                }
                String playerIp = null;
                try {
                    // If this read fails, the error is printed and playerIp stays null, which
                    // takes the kick-instead branch.
                    playerIp = query.getString(0, "last_ip");
                    
                } catch (SQLDataException e) {
                    e.printStackTrace();
                }
                // With no usable IP the ban request cannot be built, so the player is kicked with
                // the given reason.
                if (playerIp == null || playerIp.isEmpty()) {
                    API.getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername + ". Kicking instead");
                    API.getBanAPI().kickPlayer(adminname, playername, reason, true);
                } else {
                    JsonHandler webHandle = new JsonHandler();
                    HashMap<String, String> url_items = new HashMap<String, String>();
                    url_items.put("player", playername);
                    url_items.put("playerip", playerIp);
                    url_items.put("reason", reason);
                    url_items.put("admin", adminname);
                    url_items.put("exec", "globalBan");
                    // The response is expected to carry a single-letter result, plus a word entry
                    // when the result is w.
                    HashMap<String, String> response = webHandle.mainRequest(url_items);
                    try {
                        // When result is absent the error is reported here; the result lookup
                        // below then throws a NullPointerException that the empty catch absorbs,
                        // so the attempt line is not logged.
                        if (!response.containsKey("result")) {
                            if (player != null) {
                                API.getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername);
                            } else {
                                API.getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername);
                            }
                        }
                        // The local ban record is written before the kick and the broadcast; -1
                        // with PERM records it as permanent and type G marks it as global.
                        if (response.get("result").equals("y")) {
                            API.getBanAPI().writeNewBan(playername, adminname, BanObject.BanTypes.G, -1, BanObject.TimeMeasureTypes.PERM, reason);
                            if (player != null) {
                                API.getChatAPI().sendPlayerMessage(player, "DeityBan", "Player &c" + playername + " &fis now globally banned");
                            } else {
                                API.getChatAPI().out("[DeityBan]", "Player &c" + playername + " &fis now globally banned");
                            }
                            API.getBanAPI().kickPlayer(adminname, playername, reason, false);
                            API.getChatAPI().sendGlobalMessage("DeityBan", "&a" + adminname + " &fhas globally banned &c" + playername + " &fwith the reason: &7" + reason);
                        } else if (response.get("result").equals("e")) {
                            if (player != null) {
                                API.getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername);
                            } else {
                                API.getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername);
                            }
                        } else if (response.get("result").equals("w")) {
                            // Result w means the reason was refused, and the offending word is
                            // passed back to the admin.
                            String badWord = response.get("word");
                            if (player != null) {
                                API.getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername + " &freason contained badword: " + badWord);
                            } else {
                                API.getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername + " &freason contained badword: " + badWord);
                            }
                        } else if (response.get("result").equals("s")) {
                            if (player != null) {
                                API.getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername);
                            } else {
                                API.getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername);
                            }
                        } else if (response.get("result").equals("a")) {
                            if (player != null) {
                                API.getChatAPI().sendPlayerMessage(player, "DeityBan", "&c" + playername + " &fis already banned");
                            } else {
                                API.getChatAPI().out("[DeityBan]", "&c" + playername + " &fis already banned");
                            }
                        }
                        // This line is logged for every result value that reaches this point,
                        // including unrecognised ones.
                        API.getChatAPI().out("[DeityBan]", adminname + " attempted to globally ban " + playername);
                    } catch (NullPointerException e) {
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception from the query or request is printed, and no outcome message
            // reaches the admin.
            e.printStackTrace();
        }
    }
}
