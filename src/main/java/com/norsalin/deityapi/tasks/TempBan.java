/*
 * Temporarily bans a player by name on a background thread, for a duration in a given unit. The
 * constructor stores the admin, target, reason, duration and unit and schedules itself as an async
 * Bukkit task, so creating the object is what starts the ban. run() reads the target's last known
 * IP from the players table, falls back to a kick when none is found, and otherwise sends the ban
 * to the web service through JsonHandler.mainRequest. Only a "y" result writes a local temp ban
 * with the same duration and unit, kicks the player and announces it. Each outcome is reported to
 * the admin's Player, or to the console when there is none.
 */
package com.norsalin.deityapi.tasks;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.object.BanObject;
import com.norsalin.deityapi.records.DatabaseResults;
import com.norsalin.deityapi.utils.json.JsonHandler;

import java.sql.SQLDataException;
import java.util.HashMap;

import org.bukkit.entity.Player;

public class TempBan implements Runnable {
    
    private String adminname, playername, reason;
    /**
     * The duration and its unit are sent to the service as strings and also stored in the local
     * ban record, so both places hold the same length.
     */
    private int duration;
    private BanObject.TimeMeasureTypes timeValue;
    
    public TempBan(final String adminname, final String playername, final int duration, BanObject.TimeMeasureTypes timeValue, final String reason) {
        
        this.adminname = adminname;
        this.playername = playername;
        this.duration = duration;
        this.timeValue = timeValue;
        this.reason = reason;
        
        // Comes after every field is set, because run() may start on another thread as soon as the
        // task is scheduled.
        DeityAPI.getAPI().getServerAPI().getServer().getScheduler().scheduleAsyncDelayedTask(DeityAPI.plugin, this);
    }
    
    
    
    public void run() {
        
        try {
            DatabaseResults query;

            // The username is bound through the placeholder. The table name comes from tableName
            // with the "deity_" prefix and "players".
            query = DeityAPI
            .getAPI()
            .getDataAPI()
            .getMySQL()
            .readEnhanced(
                    "SELECT `last_ip` FROM " + 
                    DeityAPI.getAPI().getDataAPI().getMySQL().tableName("deity_", "players") +
                            " WHERE `username` = ?", playername);
            // No row or a null result ends run() silently, with no report to the admin.
            if(query != null && query.hasRows()) {
                Player player = null; 
                // Any letter case of "Console" leaves player null, so the reports below use out().
                if (!(adminname.equalsIgnoreCase("Console"))) {
                    player = DeityAPI.getAPI().getServerAPI().getOnlinePlayer(adminname);
                }
                String playerIp = null;
                try {
                    // Only the first row is read. A SQLDataException is printed and leaves
                    // playerIp null, which leads to the kick fallback.
                    playerIp = query.getString(0, "last_ip");
                } catch (SQLDataException e) {
                    e.printStackTrace();
                }
                
                // Without an IP the ban is not sent at all, and the target is only kicked.
                if(playerIp == null || playerIp.isEmpty()) {
                    DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername + ". Kicking instead");
                    DeityAPI.getAPI().getBanAPI().kickPlayer(adminname, playername, reason, true);
                } else {
                JsonHandler webHandle = new JsonHandler();
                HashMap<String, String> url_items = new HashMap<String, String>();
                url_items.put("player", playername);
                url_items.put("playerip", playerIp);
                url_items.put("reason", reason);
                url_items.put("admin", adminname);
                // The int is sent as its decimal text; for example, 30 becomes "30".
                url_items.put("duration", String.valueOf(duration));
                // A null timeValue throws here, and the outer catch logs it and drops the whole
                // ban.
                url_items.put("measure", timeValue.toString());
                // "exec" names the remote action the service runs, here "tempBan".
                url_items.put("exec", "tempBan");
                HashMap<String, String> response = webHandle.mainRequest(url_items);
                try {
                    // When the key is missing, this message is shown, then get("result") returns
                    // null and equals throws. The catch swallows it and skips the closing log
                    // line.
                    if(!response.containsKey("result")) {
                        if(player != null) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername);
                        } else {
                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername);
                        }
                    }
                    // Codes: "y" succeeds, "e" and "s" print the same error, "a" reports already
                    // banned, and anything else prints only the log line.
                    if(response.get("result").equals("y")) {
                        // Type T with the same duration and unit that were sent, written only
                        // after the service has confirmed the ban.
                        DeityAPI.getAPI().getBanAPI().writeNewBan(playername, adminname, BanObject.BanTypes.T, duration, timeValue, reason);
                        if(player != null) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "Player &c" + playername + " &fis now temp banned");
                        } else {
                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "Player &c" + playername + " &fis now temp banned");
                        }
                        DeityAPI.getAPI().getBanAPI().kickPlayer(adminname, playername, reason, false);
                        DeityAPI.getAPI().getChatAPI().sendGlobalMessage("DeityBan", "&a" + adminname + " &fhas temp banned &c" + playername + " &fwith the reason: &7" + reason);
                    } else if(response.get("result").equals("e")) {
                        if(player != null) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername);
                        } else {
                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername);
                        }
                    } else if(response.get("result").equals("s")) {
                        if(player != null) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername);
                        } else {
                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername);
                        }
                    } else if(response.get("result").equals("a")) {
                        if(player != null) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "&c" + playername + " &fis already banned");
                        } else {
                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "&c" + playername + " &fis already banned");
                        }
                    }
                    // Reached for any "result" value that is present, including ones none of the
                    // branches above matched.
                    DeityAPI.getAPI().getChatAPI().out("[DeityBan]", adminname + " attempted to temp ban " + playername);
                } catch (NullPointerException e) {
                    //ignore
                }
                }
            }
        } catch (Exception e) {
            // Database errors, a null timeValue and failures in the chat or ban calls end up here.
            // They are printed with no message to the admin.
            e.printStackTrace();
        }
    }
}
