package com.norsalin.deityapi;

import com.norsalin.deityapi.records.Database;

import java.io.File;
import java.net.URI;
import java.sql.SQLDataException;

import org.junit.After;
import org.junit.Before;

import standin.BanService;
import standin.StandInServer;

/**
 * Enables the plug-in in the stand-in server against MariaDB, with empty tables and a fresh
 * ban-service stand-in that treats "Mod" as its staff.
 */
public abstract class StandInTest {
	protected StandInServer server;
	protected BanService service;

	@Before
	public void start() throws Exception {
		start(25565, null);
	}

	/** Restarts with the server on this port and, when key is not null, the service on another key. */
	protected void start(int port, String key) throws Exception {
		// start may be called again within a test, so the running server and service are stopped
		// first.
		if (server != null) stop();
		server = new StandInServer(port);
		server.enable(new File("target/plugins"));
		// Emptied after enabling, because DataObject creates the tables on enable.
		for (String table : new String[] { "players", "stats_online_history", "bans" })
			db().write("DELETE FROM `deity_" + table + "`;");
		String url = DeityAPI.plugin.getConfig().getString("banservice.url");
		// The service listens on banservice.url's port so the plug-in reaches it. A non-null key
		// makes it expect a key other than the one the plug-in sends.
		service = new BanService(URI.create(url).getPort(), key != null ? key : DeityAPI.plugin.getConfig().getString("banservice.key"), "Mod");
	}

	@After
	public void stop() {
		server.disable();
		service.stop();
	}

	protected Database db() {
		return DeityAPI.getAPI().getDataAPI().getMySQL();
	}

	/** Column v of the first row that the query selects. */
	protected String value(String sql, Object... params) throws SQLDataException {
		// Throws SQLDataException when the query selects no row.
		return db().readEnhanced(sql, params).getString(0, "v");
	}

	/** Moves every stats row a day into the past. */
	protected void backdateStats() {
		db().write("UPDATE `deity_stats_online_history` SET `first_online` = `first_online` - INTERVAL 1 DAY, `last_online` = `last_online` - INTERVAL 1 DAY;");
	}

	/** Whether last_online was set again after backdateStats. */
	protected boolean lastOnlineMovedOn(String player) throws SQLDataException {
		// MySQL returns a true comparison as "1". The one-hour margin ignores the seconds between
		// backdating and update.
		return value("SELECT `last_online` > `first_online` + INTERVAL 1 HOUR AS v FROM `deity_stats_online_history` WHERE `username` = ?", player).equals("1");
	}

	protected boolean printed(String line) {
		// Waiting first lets lines printed by tasks be seen.
		server.waitForTasks();
		return server.printed.contains(line);
	}
}
