package com.norsalin.deityapi.object;

import com.norsalin.deityapi.DeityAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.entity.Player;

/**
 * Kicks, the local record of bans, and the messages kept for players who join.
 */
public class BanObject {
	/** G global, L local, T temporary. */
	public enum BanTypes {
		G, L, T
	}

	/** The units of a temporary ban; PERM with a duration of -1 for a permanent one. */
	public enum TimeMeasureTypes {
		MINUTES, HOURS, DAYS, PERM
	}

	/**
	 * Keyed by player name. The join test shows one message kept for "Mod" after a staff join.
	 */
	public HashMap<String, ArrayList<String>> playerJoinMessages = new HashMap<String, ArrayList<String>>();

	/** Kicks the player when online and, when asked, tells everyone. */
	public void kickPlayer(String adminname, String playername, String reason, boolean announce) {
		Player player = DeityAPI.getAPI().getServerAPI().getOnlinePlayerExact(playername);
		// An offline or unknown name is ignored, with no kick and no announcement.
		if (player == null) return;
		player.kickPlayer(DeityAPI.getAPI().getChatAPI().colour("&fKicked by &a" + adminname + "&f: &7" + reason));
		if (announce) DeityAPI.getAPI().getChatAPI().sendGlobalMessage("DeityBan", "&a" + adminname + " &fhas kicked &c" + playername + " &fwith the reason: &7" + reason);
	}

	public void writeNewBan(String playername, String adminname, BanTypes type, int duration, TimeMeasureTypes measure, String reason) {
		// type and measure are stored by enum name, such as G and PERM, and each BanTypes name
		// fits CHAR(1). `time` comes from the database's NOW(), not the server's clock.
		DeityAPI.getAPI().getDataAPI().getMySQL().write("INSERT INTO `deity_bans` (`username`, `admin`, `type`, `duration`, `measure`, `reason`, `time`) VALUES (?, ?, ?, ?, ?, ?, NOW());", playername, adminname, type.name(), duration, measure.name(), reason);
	}
}
