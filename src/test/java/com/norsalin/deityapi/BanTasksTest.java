/*
 * Runs the GlobalBan, LocalBan, TempBan and Lookup tasks against the test server and ban service.
 * It checks the chat and log lines, the kicks and the deity_bans rows that each task leaves,
 * including refusals and an unreachable service.
 */
package com.norsalin.deityapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsalin.deityapi.object.BanObject.TimeMeasureTypes;
import com.norsalin.deityapi.tasks.GlobalBan;
import com.norsalin.deityapi.tasks.LocalBan;
import com.norsalin.deityapi.tasks.Lookup;
import com.norsalin.deityapi.tasks.TempBan;

import org.junit.Test;

public class BanTasksTest extends StandInTest {
	private String banRow(String player) throws Exception {
		// Gives the admin, type, duration, measure and reason joined by spaces, such as "Alice G
		// -1 PERM griefing"; value reads the first matching row.
		return value("SELECT CONCAT_WS(' ', `admin`, `type`, `duration`, `measure`, `reason`) AS v FROM `deity_bans` WHERE `username` = ?", player);
	}

	@Test
	public void globalBanRecordsKicksAndTellsTheAdminInChat() throws Exception {
		server.join("Alice", "127.0.0.2");
		server.join("Bob", "127.0.0.3");
		new GlobalBan("Alice", "Bob", "griefing");
		assertTrue(printed("[To Alice] [DeityBan] Player Bob is now globally banned"));
		// A global ban is stored with duration -1 and measure PERM.
		assertEquals("Alice G -1 PERM griefing", banRow("Bob"));
		assertNull(server.getPlayerExact("Bob"));
		assertTrue(printed("[Broadcast] [DeityBan] Alice has globally banned Bob with the reason: griefing"));
	}

	@Test
	public void localBanFromTheConsoleIsLogged() throws Exception {
		server.join("Bob", "127.0.0.3");
		new LocalBan("Console", "Bob", "xray");
		// When the console is the admin, the reply goes to the log instead of to a player.
		assertTrue(printed("[Log] [DeityBan] Player Bob is now locally banned"));
		assertEquals("Console L -1 PERM xray", banRow("Bob"));
		assertTrue(printed("[Kick Bob] Kicked by Console: xray"));
	}

	@Test
	public void tempBanKeepsItsDurationAndUnit() throws Exception {
		server.join("Bob", "127.0.0.3");
		new TempBan("Console", "Bob", 30, TimeMeasureTypes.MINUTES, "spam");
		assertTrue(printed("[Broadcast] [DeityBan] Console has temp banned Bob with the reason: spam"));
		assertEquals("Console T 30 MINUTES spam", banRow("Bob"));
	}

	@Test
	public void lookupListsTheBansToTheAdmin() throws Exception {
		server.join("Alice", "127.0.0.2");
		server.join("Bob", "127.0.0.3");
		new GlobalBan("Console", "Bob", "griefing");
		new Lookup("Alice", "Bob");
		// After one global ban the player shows 8 reputation, where a player without bans shows
		// 10. No Local Bans heading is sent when there are none.
		assertTrue(printed("[To Alice] [DeityBan] Player Bob has 1 bans and 8 reputation."));
		assertTrue(printed("[To Alice] [DeityBan] Global Bans:"));
		assertTrue(printed("[To Alice] [DeityBan]     Console: griefing"));
		assertFalse(printed("[To Alice] [DeityBan] Local Bans:"));
	}

	@Test
	public void serviceRefusalsReachTheAdmin() throws Exception {
		server.join("Bob", "127.0.0.3");
		new LocalBan("Console", "Bob", "xray");
		new TempBan("Console", "Bob", 1, TimeMeasureTypes.HOURS, "again");
		// The temp ban is refused because Bob already holds the local ban.
		assertTrue(printed("[Log] [DeityBan] Bob is already banned"));
		new GlobalBan("Console", "Carl", "griefing");
		// Waits for the tasks first, so a late line about Carl would be caught; for an
		// unregistered name the test expects no message at all.
		server.waitForTasks();
		assertFalse(server.printed.stream().anyMatch(line -> line.contains("Carl")));
		DeityAPI.getAPI().getServerAPI().addDefaultDeityPlayer("Carl", "127.0.0.4");
		new GlobalBan("Console", "Carl", "");
		// Carl is registered now, so the service is reached; it refuses the empty reason and then
		// the reason that contains a bad word.
		assertTrue(printed("[Log] [DeityBan] There was an error while banning Carl"));
		new GlobalBan("Console", "Carl", "what a noob");
		assertTrue(printed("[Log] [DeityBan] There was an error while banning Carl reason contained badword: noob"));
		// Only the first local ban was written; none of the refused bans leaves a row.
		assertEquals(1, Integer.parseInt(value("SELECT COUNT(*) AS v FROM `deity_bans`")));
	}

	@Test
	public void playerWithoutIpIsKickedInstead() throws Exception {
		// Dan is registered with an empty address before joining, so the join takes the registered
		// branch, which passes no address.
		DeityAPI.getAPI().getServerAPI().addDefaultDeityPlayer("Dan", "");
		server.join("Dan", "127.0.0.5");
		new LocalBan("Console", "Dan", "xray");
		// Without an address the ban fails, and the task kicks Dan with a broadcast instead.
		assertTrue(printed("[Log] [DeityBan] There was an error while banning Dan. Kicking instead"));
		assertTrue(printed("[Broadcast] [DeityBan] Console has kicked Dan with the reason: xray"));
		assertNull(server.getPlayerExact("Dan"));
	}

	@Test
	public void lookupReportsAnOfflineOrRefusingService() throws Exception {
		// With the service stopped, the lookup logs the offline error.
		service.stop();
		new Lookup("Console", "Bob");
		assertTrue(printed("[Log] [DEITYERR] MCBans Master Server is offline"));
		// Restarts the plug-in and the service, with the service expecting a key other than the
		// one in the config, so the lookup logs the disabled-key error.
		start(25565, "another-key");
		new Lookup("Console", "Bob");
		assertTrue(printed("[Log] [DEITYERR] The servers API key was disabled by an MCBans Admin"));
	}
}
