/*
 * Drives joins and quits through the test server. It checks the database rows, the online profile
 * map, the service's list of online players, kicks on a banned join and the staff notices about
 * alternate accounts.
 */
package com.norsalin.deityapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsalin.deityapi.tasks.Connect;
import com.norsalin.deityapi.tasks.LocalBan;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class JoinQuitTest extends StandInTest {
	@Test
	public void joinRecordsThePlayerAndRunsConnect() throws Exception {
		server.join("Bob", "127.0.0.3");
		assertTrue(printed("[Log] [MCBans] Player Bob joined with the Ip 127.0.0.3"));
		assertEquals("127.0.0.3", value("SELECT `last_ip` AS v FROM `deity_players` WHERE `username` = ?", "Bob"));
		assertTrue(DeityAPI.getAPI().getServerAPI().getOnlineDeityPlayers().containsKey("Bob"));
		// Both timestamps are moved back a day, so the rejoin's update shows as last_online more
		// than an hour past first_online.
		backdateStats();
		server.quit(server.getPlayerExact("Bob"));
		server.join("Bob", "127.0.0.3");
		assertTrue(lastOnlineMovedOn("Bob"));
	}

	@Test
	public void quitDropsTheProfileAndTellsTheService() throws Exception {
		server.join("Bob", "127.0.0.3");
		// Waits for the join tasks, so the service already lists Bob before the quit.
		server.waitForTasks();
		assertTrue(service.online.contains("Bob"));
		server.quit(server.getPlayerExact("Bob"));
		server.waitForTasks();
		assertFalse(DeityAPI.getAPI().getServerAPI().getOnlineDeityPlayers().containsKey("Bob"));
		assertFalse(service.online.contains("Bob"));
	}

	@Test
	public void bannedPlayerIsKickedOnJoin() throws Exception {
		server.join("Bob", "127.0.0.3");
		new LocalBan("Console", "Bob", "xray");
		// The ban must reach the service before Bob joins again.
		server.waitForTasks();
		server.join("Bob", "127.0.0.3");
		assertTrue(printed("[Kick Bob] You have been Banned: xray"));
		assertTrue(printed("[Log] [MCBans] Player Bob is banned and cannot connect"));
		assertNull(server.getPlayerExact("Bob"));
		server.join("Bobby", "127.0.0.4");
		// Bobby must stay online: the kick meant for an offline Bob must not reach a name that
		// only begins with Bob.
		new Connect("Bob");
		server.waitForTasks();
		assertNotNull(server.getPlayerExact("Bobby"));
	}

	@Test
	public void staffSeeAlternateAccountsAndServiceStaff() throws Exception {
		// Only Alice holds deityapi.staff, so only she is expected to get the notices.
		server.permissions.put("alice", new HashSet<String>(Arrays.asList("deityapi.staff")));
		server.join("Alice", "127.0.0.2");
		server.join("Bob", "127.0.0.3");
		server.join("Carl", "127.0.0.3");
		assertTrue(printed("[To Alice] Carl has connected [10.0 Rep, 1 Alts]"));
		assertTrue(printed("[To Alice] Alternate Accounts: Bob"));
		server.join("Mod", "127.0.0.6");
		assertTrue(printed("[To Alice] Mod is an MCBans.com Staff member"));
		// The notice about Mod is also stored as one join message under Mod.
		assertEquals(1, DeityAPI.getAPI().getBanAPI().playerJoinMessages.get("Mod").size());
	}
}
