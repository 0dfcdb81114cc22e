/*
 * Feeds five commands to Console.main through System.in and checks the end of what it prints.
 */
package com.norsalin.deityapi;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import standin.Console;

public class ConsoleTest {
	@Test
	public void consoleRunsEachLineInOrder() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("join Zed 127.0.0.7\nserver\nlookup Console Zed\nsay hi\nfly\n".getBytes()));
		System.setOut(new PrintStream(seen, true));
		try {
			// With port 54322, the server command is expected to report Hub and IDServ2.
			Console.main(new String[] { "54322" });
		} finally {
			// Restoring the streams in finally keeps the real ones for later tests, even when main
			// throws.
			System.setIn(in);
			System.setOut(out);
		}
		// endsWith skips the startup output. say prints true and the unknown fly prints false.
		assertTrue(seen.toString(), seen.toString().endsWith("[Join] Zed from 127.0.0.7\n[Log] [MCBans] Player Zed joined with the Ip 127.0.0.7\nServer Hub, IRC client IDServ2\n"
				+ "[Log] [DeityBan] Player Zed has 0 bans and 10 reputation.\n[Broadcast] [Server] hi\nConsole command ran: true\nConsole command ran: false\n"));
	}
}
