/*
 * Each instance schedules itself as an async Bukkit task that sends a playerDisconnect request
 * with the player name through JsonHandler; the response and any exception are discarded.
 */
package com.norsalin.deityapi.tasks;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.utils.json.JsonHandler;

import java.util.HashMap;

public class Disconnect implements Runnable {
	private String playername;
	
	public Disconnect(String playername) {
	    this.playername = playername;
	    DeityAPI.getAPI().getServerAPI().getServer().getScheduler().scheduleAsyncDelayedTask(DeityAPI.plugin, this);
	}
	
	@Override
	public void run() {
	    try {
		JsonHandler webhandle = new JsonHandler();
		HashMap<String, String> url_items = new HashMap<String, String>();
		url_items.put("player", playername);
		url_items.put("exec", "playerDisconnect");
		webhandle.mainRequest(url_items);
	    } catch (Exception e) {
	    }
	}
}
