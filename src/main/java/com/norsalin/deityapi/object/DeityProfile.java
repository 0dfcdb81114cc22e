/*
 * Looks a username up in deity_players and keeps it only when a row exists, so each profile that
 * is built stands for a registered player.
 */
package com.norsalin.deityapi.object;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.exception.NotRegisteredException;
import com.norsalin.deityapi.records.DatabaseResults;

/**
 * A player's stored profile, read from deity_players when it is built.
 */
public class DeityProfile {
	private String username;

	public DeityProfile(String username) throws NotRegisteredException {
		DatabaseResults query = DeityAPI.getAPI().getDataAPI().getMySQL().readEnhanced("SELECT `username` FROM `deity_players` WHERE `username` = ?;", username);
		// A failed query returns null and is treated the same as no match.
		if (query == null || !query.hasRows()) throw new NotRegisteredException(username);
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
