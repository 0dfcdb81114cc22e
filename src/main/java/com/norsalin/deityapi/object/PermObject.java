/*
 * Checks whether a player holds the deityapi.seniormod permission node.
 */
package com.norsalin.deityapi.object;

import org.bukkit.entity.Player;

public class PermObject {
	public boolean isLeastSeniorMod(Player player) {
		return player.hasPermission("deityapi.seniormod");
	}
}
