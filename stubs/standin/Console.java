/*
 * The stand-in server's console: starts the stand-in server with the plug-in and the ban-service
 * stand-in, then reads lines on standard input. Some do the host's part (players and permissions),
 * the others call the plug-in's API as another plug-in would. Arguments: [port] [service staff...].
 */
package standin;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.object.BanObject;
import com.norsalin.deityapi.object.ServerObject;
import com.norsalin.deityapi.tasks.GlobalBan;
import com.norsalin.deityapi.tasks.LocalBan;
import com.norsalin.deityapi.tasks.Lookup;
import com.norsalin.deityapi.tasks.TempBan;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;

public class Console {
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 25565);
		server.enable(new File("plugins"));
		BanService service = new BanService(URI.create(DeityAPI.plugin.getConfig().getString("banservice.url")).getPort(), DeityAPI.plugin.getConfig().getString("banservice.key"), Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		ServerObject api = DeityAPI.getAPI().getServerAPI();
		for (String line; (line = in.readLine()) != null; server.waitForTasks()) {
			String[] a = line.trim().split("\\s+");
			try {
				switch (a[0]) {
					case "join" -> server.join(a[1], a[2]);
					case "quit" -> server.quit(server.getPlayerExact(a[1]));
					case "perm" -> server.permissions.computeIfAbsent(a[1].toLowerCase(), name -> new HashSet<String>()).add(a[2]);
					case "globalban" -> new GlobalBan(a[1], a[2], reason(a, 3));
					case "localban" -> new LocalBan(a[1], a[2], reason(a, 3));
					case "tempban" -> new TempBan(a[1], a[2], Integer.parseInt(a[3]), BanObject.TimeMeasureTypes.valueOf(a[4].toUpperCase()), reason(a, 5));
					case "lookup" -> new Lookup(a[1], a[2]);
					case "server" -> System.out.println("Server " + api.getCurrentServerName() + ", IRC client " + api.getCurrentIRCClient());
					case "redirect" -> api.kickPlayerToServer(api.getOnlinePlayer(a[1]), a[2]);
					default -> System.out.println("Console command ran: " + api.dispatchConsoleCommand(line));
				}
			} catch (Exception e) {
				System.out.println("Could not run '" + line + "': " + e);
			}
		}
		server.disable();
		service.stop();
	}

	private static String reason(String[] words, int from) {
		return String.join(" ", Arrays.copyOfRange(words, Math.min(from, words.length), words.length));
	}
}
