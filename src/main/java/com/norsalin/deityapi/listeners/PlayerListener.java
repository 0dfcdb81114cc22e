/*
 * Keeps the database rows and the profile cache in step with players who join and leave, then
 * hands each player to the Connect or Disconnect task.
 */
package com.norsalin.deityapi.listeners;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.exception.NotRegisteredException;
import com.norsalin.deityapi.object.ServerObject;
import com.norsalin.deityapi.tasks.Connect;
import com.norsalin.deityapi.tasks.Disconnect;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Records a joining player before Connect checks the player, and lets Disconnect tell the ban
 * service when the player quits.
 */
public class PlayerListener implements Listener {
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		String name = event.getPlayer().getName();
		ServerObject server = DeityAPI.getAPI().getServerAPI();
		try {
			// refreshDeityPlayer throws for an unknown name, so only registered players get their
			// stats timestamps updated; new players get fresh player and stats rows instead.
			server.refreshDeityPlayer(name);
			server.updateDeityStatsTimestamps(name);
		} catch (NotRegisteredException e) {
			server.addDefaultDeityPlayer(name, event.getPlayer().getAddress().getAddress().getHostAddress());
			server.addDefaultDeityStats(name);
			try {
				// Caches the profile that was just written. If the insert failed, the trace is
				// printed and Connect still runs.
				server.refreshDeityPlayer(name);
			} catch (NotRegisteredException notWritten) {
				notWritten.printStackTrace();
			}
		}
		new Connect(name);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// The profile leaves the online map before Disconnect starts.
		DeityAPI.getAPI().getServerAPI().removeOnlineDeityPlayers(event.getPlayer().getName());
		new Disconnect(event.getPlayer().getName());
	}
}
