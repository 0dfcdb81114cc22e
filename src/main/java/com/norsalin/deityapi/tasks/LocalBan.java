/*
 * Temporarily... no, permanently and locally bans a player by name on a background thread. The
 * constructor stores the admin, target and reason and at once hands itself to the Bukkit scheduler
 * as an async task, so creating the object is what starts the ban. run() reads the target's last
 * known IP from the players table, falls back to a kick when none is found, and otherwise sends
 * the ban to the web service through JsonHandler.mainRequest. Only a "y" result writes a permanent
 * local ban, kicks the player and announces it; each outcome is reported to the admin's Player, or
 * to the console when there is none.
 */
package com.norsalin.deityapi.tasks;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.object.BanObject;
import com.norsalin.deityapi.records.DatabaseResults;
import com.norsalin.deityapi.utils.json.JsonHandler;

import java.sql.SQLDataException;
import java.util.HashMap;

import org.bukkit.entity.Player;

public class LocalBan implements Runnable {
    
    /**
     * Set once by the constructor and then read by run() on the scheduler's async thread.
     */
    private String adminname, playername, reason;
    
    public LocalBan(final String adminname, final String playername, final String reason) {
        
        this.adminname = adminname;
        this.playername = playername;
        this.reason = reason;
        System.out.println("admin: "+adminname+", player: "+playername+", reason: "+reason);
        
        // Scheduling comes after the fields are set because run() may start on another thread. A
        // field assigned below this line might not be seen by run().
        DeityAPI.getAPI().getServerAPI().getServer().getScheduler().scheduleAsyncDelayedTask(DeityAPI.plugin, this);
    }
    
    
    
    public void run() {
        
        try {
            
            DatabaseResults query;
            // The username is bound through the placeholder rather than joined into the SQL. The
            // table name is built by tableName from the "deity_" prefix and "players".
            query = DeityAPI
            .getAPI()
            .getDataAPI()
            .getMySQL()
            .readEnhanced(
                    "SELECT `last_ip` FROM " + 
                    DeityAPI.getAPI().getDataAPI().getMySQL().tableName("deity_", "players") +
                            " WHERE `username` = ?", playername);
            // A null result or no matching row ends run() with no message to anyone.
            if(query != null && query.hasRows()) {
                Player player = null; 
                // The name "Console" in any letter case leaves player null, so every report below
                // goes through out() instead of a player message.
                if (!(adminname.equalsIgnoreCase("Console"))) {
                    player = DeityAPI.getAPI().getServerAPI().getOnlinePlayer(adminname);
                }
                String playerIp = null;
                // Only the first row is read. A SQLDataException is printed and leaves playerIp
                // null, which sends control to the kick path below.
                try {
                    playerIp = query.getString(0, "last_ip");
                } catch (SQLDataException e) {
                    e.printStackTrace();
                }
                
                // A null or empty IP means the ban cannot be sent, so the target is kicked instead
                // of banned.
                if(playerIp == null || playerIp.isEmpty()) {
                    DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername + ". Kicking instead");
                    DeityAPI.getAPI().getBanAPI().kickPlayer(adminname, playername, reason, true);
                } else {
                JsonHandler webHandle = new JsonHandler();
                // These pairs become the request parameters. "exec" selects the remote action,
                // here "localBan".
                HashMap<String, String> url_items = new HashMap<String, String>();
                url_items.put("player", playername);
                url_items.put("playerip", playerIp);
                url_items.put("reason", reason);
                url_items.put("admin", adminname);
                url_items.put("exec", "localBan");
                HashMap<String, String> response = webHandle.mainRequest(url_items);
                try {
                    // When "result" is missing, the error is reported here, then get("result")
                    // below returns null and equals throws. The catch below swallows that, so the
                    // closing log line is skipped.
                    if(!response.containsKey("result")) {
                        if(player != null) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "There was an error while banning &c" + playername);
                        } else {
                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "There was an error while banning &c" + playername);
                        }
                    }
                    // Result codes: "y" is success, "e" and "s" both give the same error text, and
                    // "a" means already banned. Any other value prints nothing except the log line
                    // below.
                    if(response.get("result").equals("y")) {
                        // The local record is written only after the service confirms. An amount
                        // of -1 with PERM and type L stores a permanent local ban.
                        DeityAPI.getAPI().getBanAPI().writeNewBan(playername, adminname, BanObject.BanTypes.L, -1, BanObject.TimeMeasureTypes.PERM, reason);
                        if(player != null) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "Player &c" + playername + " &fis now locally banned");
                        } else {
                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "Player &c" + playername + " &fis now locally banned");
                        }
                        DeityAPI.getAPI().getBanAPI().kickPlayer(adminname, playername, reason, false);
                        DeityAPI.getAPI().getChatAPI().sendGlobalMessage("DeityBan", "&a" + adminname + " &fhas locally banned &c" + playername + " &fwith the reason: &7" + reason);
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
                    // Logged after any present "result" value, whether or not it matched one of
                    // the codes above.
                    DeityAPI.getAPI().getChatAPI().out("[DeityBan]", adminname + " attempted to locally ban " + playername);
                } catch (NullPointerException e) {
                    //ignore
                }
                }
            }
        } catch (Exception e) {
            // Database failures and exceptions from the chat or ban calls land here. They are only
            // printed, and the admin gets no message.
            e.printStackTrace();
        }
        
        
    }
}
