/*
 * Checks ServerObject against the test server: the server name and IRC client picked by port,
 * redirect kicks, console commands, profile caching and the rows it writes.
 */
package com.norsalin.deityapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norsalin.deityapi.exception.NotRegisteredException;
import com.norsalin.deityapi.object.DeityProfile;
import com.norsalin.deityapi.object.ServerObject;

import org.junit.Test;

public class ServerObjectTest extends StandInTest {
	private ServerObject api() {
		return DeityAPI.getAPI().getServerAPI();
	}

	@Test
	public void serverNameAndIrcClientFollowThePort() throws Exception {
		// Restarts the plug-in on another port, since both the server name and the IRC client are
		// derived from it.
		start(54323, null);
		assertEquals("Events", api().getCurrentServerName());
		assertEquals("IDServ3", api().getCurrentIRCClient());
		start(40000, null);
		assertEquals("Cloud", api().getCurrentServerName());
		assertEquals("IDServ7", api().getCurrentIRCClient());
	}

	@Test
	public void redirectKicksWithTheServersAddress() throws Exception {
		api().kickPlayerToServer(server.join("Alice", "127.0.0.2"), "events");
		assertTrue(printed("[Kick Alice] [Serverport][Redirect]:203.0.113.10:25570"));
		api().kickPlayerToServer(server.join("Bob", "127.0.0.2"), "Nowhere");
		assertTrue(printed("[Kick Bob] [Serverport][Redirect]:127.0.0.1:54321"));
	}

	@Test
	public void consoleCommandsRunThroughTheServer() throws Exception {
		server.join("Alice", "127.0.0.2");
		assertTrue(api().dispatchConsoleCommand("say hello all"));
		assertTrue(printed("[Broadcast] [Server] hello all"));
		// The partial name "ali" reaches Alice; an unknown command such as fly returns false.
		assertTrue(api().dispatchConsoleCommand("kick ali bye"));
		assertTrue(printed("[Kick Alice] bye"));
		assertFalse(api().dispatchConsoleCommand("fly away"));
	}

	@Test
	public void profilesAreCachedUntilRefreshed() throws Exception {
		api().addDefaultDeityPlayer("Bob", "127.0.0.2");
		DeityProfile bob = api().getDeityPlayer("Bob");
		// The same cached instance comes back until refreshDeityPlayer replaces it.
		assertSame(bob, api().getDeityPlayer("Bob"));
		DeityProfile refreshed = api().refreshDeityPlayer("Bob");
		assertNotSame(bob, refreshed);
		assertSame(refreshed, api().getDeityPlayer("Bob"));
		try {
			api().getDeityPlayer("Nobody");
			throw new AssertionError("an unknown name has no profile");
		} catch (NotRegisteredException expected) {
			// An unknown name throws and leaves no entry in the online map.
			assertFalse(api().getOnlineDeityPlayers().containsKey("Nobody"));
		}
	}

	@Test
	public void playerAndStatsRowsAreWritten() throws Exception {
		api().addDefaultDeityPlayer("Bob", "127.0.0.2");
		api().addDefaultDeityStats("Bob");
		assertEquals("127.0.0.2", value("SELECT `last_ip` AS v FROM `deity_players` WHERE `username` = ?", "Bob"));
		// "0 1" means total_time starts at 0 and first_online equals last_online, since the
		// comparison yields 1.
		assertEquals("0 1", value("SELECT CONCAT(`total_time`, ' ', `first_online` = `last_online`) AS v FROM `deity_stats_online_history` WHERE `username` = ?", "Bob"));
		backdateStats();
		api().updateDeityStatsTimestamps("Bob");
		// After the one-day backdate, the update puts last_online about a day past first_online,
		// well over the one hour that the check needs.
		assertTrue(lastOnlineMovedOn("Bob"));
	}
}
