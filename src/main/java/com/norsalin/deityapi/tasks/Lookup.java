/*
 * Fetches a player's ban history from the remote service on a background thread and prints it to
 * the requesting admin, or to the console when there is no admin Player. The constructor stores
 * both names and schedules itself as an async Bukkit task. run() sends a "playerLookup" request
 * through JsonHandler.hdl_jobj and reads "total", "reputation" and the "global" and "local" string
 * arrays from the returned object. A missing key and a null response fall into separate catch
 * blocks, which report an error instead of the history.
 */
package com.norsalin.deityapi.tasks;

import com.norsalin.deityapi.DeityAPI;
import org.json.JSONException;
import org.json.JSONObject;
import com.norsalin.deityapi.utils.json.JsonHandler;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class Lookup implements Runnable {

    /**
     * Set in the constructor before scheduling and only read afterwards by run() on the async
     * thread.
     */
    private String adminname, playername;

    public Lookup(final String adminname, final String playername) {

        this.adminname = adminname;
        this.playername = playername;

        // Fields must be assigned before this call, since run() can begin on another thread right
        // after it.
        DeityAPI.getAPI().getServerAPI().getServer().getScheduler().scheduleAsyncDelayedTask(DeityAPI.plugin, this);
    }

    public void run() {
        try {
            Player player = null;
            // Any letter case of "Console" keeps player null, which selects the out() branch
            // below.
            if (!(adminname.equalsIgnoreCase("Console"))) {
                player = DeityAPI.getAPI().getServerAPI().getOnlinePlayer(adminname);
            }

            JsonHandler webHandle = new JsonHandler();
            HashMap<String, String> url_items = new HashMap<String, String>();
            url_items.put("player", playername);
            url_items.put("admin", adminname);
            url_items.put("exec", "playerLookup");
            // When result is null, the first getString below throws a NullPointerException. That
            // is caught at the end and reported as the master server being offline.
            JSONObject result = webHandle.hdl_jobj(url_items);

            try {
                if (player != null) {
                    DeityAPI.getAPI()
                            .getChatAPI()
                            .sendPlayerMessage(player, "DeityBan",
                                    "&fPlayer " + playername + " has &c" + result.getString("total") + " &fbans and &c" + result.getString("reputation") + " &freputation.");
                    // Each section header is printed only when its array has entries, and each
                    // entry is then printed indented under it. For example, two global entries and
                    // an empty local array print "Global Bans:" and two lines, with no "Local
                    // Bans:" header.
                    if (result.getJSONArray("global").length() > 0) {

                        DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "&fGlobal Bans:");
                        for (int v = 0; v < result.getJSONArray("global").length(); v++) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "    &7" + result.getJSONArray("global").getString(v));
                        }
                    }
                    if (result.getJSONArray("local").length() > 0) {

                        DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "&fLocal Bans:");
                        for (int v = 0; v < result.getJSONArray("local").length(); v++) {
                            DeityAPI.getAPI().getChatAPI().sendPlayerMessage(player, "DeityBan", "    &7" + result.getJSONArray("local").getString(v));
                        }
                    }
                } else {
                    // Same output as the player branch, sent to the console with the "[DeityBan]"
                    // prefix.
                    DeityAPI.getAPI().getChatAPI()
                            .out("[DeityBan]",
                                    "&fPlayer " + playername + " has &c" + result.getString("total") + " &fbans and &c" + result.getString("reputation") + " &freputation.");
                    if (result.getJSONArray("global").length() > 0) {

                        DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "&fGlobal Bans:");
                        for (int v = 0; v < result.getJSONArray("global").length(); v++) {

                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "    &7" + result.getJSONArray("global").getString(v));

                        }
                    }
                    if (result.getJSONArray("local").length() > 0) {

                        DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "&fLocal Bans:");
                        for (int v = 0; v < result.getJSONArray("local").length(); v++) {

                            DeityAPI.getAPI().getChatAPI().out("[DeityBan]", "    &7" + result.getJSONArray("local").getString(v));

                        }
                    }
                }
            } catch (JSONException e) {
                // Checks the raw JSON text. Text containing both "error" and "Server Disabled"
                // gives the disabled-key message. Text containing "error" but not "Server
                // Disabled" prints nothing at all.
                if (result.toString().contains("error")) {
                    if (result.toString().contains("Server Disabled")) {
                        DeityAPI.getAPI().getChatAPI().out("[DEITYERR]", "The servers API key was disabled by an MCBans Admin");
                        if (player != null) {
                            DeityAPI.getAPI()
                                    .getChatAPI()
                                    .sendPlayerMessage(DeityAPI.getAPI().getServerAPI().getOnlinePlayer(adminname),
                                            "DeityAPI", "The servers API key was disabled by an MCBans Admin");
                        }

                    }

                } else {
                    // A key missing from a reply with no "error" in it is treated as a format
                    // problem: a stack trace is printed and the admin is told to check the
                    // console.
                    DeityAPI.getAPI().getChatAPI().out("[DEITYERR]", "JSON Error:");
                    e.printStackTrace();
                    if (player != null) {
                        DeityAPI.getAPI().getChatAPI().sendPlayerMessage(DeityAPI.getAPI().getServerAPI().getOnlinePlayer(adminname), "DeityAPI", "Error, see console");
                    }
                }
            } catch (NullPointerException e) {
                // Any NullPointerException in the block above gets this message, not only the one
                // from a null result.
                DeityAPI.getAPI().getChatAPI().out("[DEITYERR]", "MCBans Master Server is offline");
                if (player != null) {
                    DeityAPI.getAPI().getChatAPI()
                            .sendPlayerMessage(DeityAPI.getAPI().getServerAPI().getOnlinePlayer(adminname), "DeityAPI", "MCBans Master Server is offline");
                }
            }
        } catch (Exception e) {
            // Any other exception is only printed.
            e.printStackTrace();
        }

    }
}
