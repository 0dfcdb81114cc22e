/*
 * Stand-in for the remote ban service, which can't be reached here: a small HTTP server on
 * loopback that keeps players, IPs and bans in memory and computes each answer from them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BanService {
	private static final List<String> BLOCKED_WORDS = Arrays.asList("idiot", "stupid", "noob");

	/** type is g, l or t; until is when the ban ends, in milliseconds. */
	private record Ban(String player, String type, String admin, String reason, long until) {
	}

	private final HttpServer http;
	private final String key;
	private final Set<String> staff;
	private final Map<String, String> ips = new HashMap<String, String>();
	private final List<Ban> bans = new ArrayList<Ban>();
	public final Set<String> online = new HashSet<String>();

	/** Listens on the loopback port, answers requests that carry the key, and treats staff as its staff. */
	public BanService(int port, String key, String... staff) throws IOException {
		this.key = key;
		this.staff = new HashSet<String>(Arrays.asList(staff));
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] item = pair.split("=", 2);
			if (item.length == 2) form.put(URLDecoder.decode(item[0], StandardCharsets.UTF_8), URLDecoder.decode(item[1], StandardCharsets.UTF_8));
		}
		JSONObject answer = key.equals(form.get("key")) ? answer(form) : new JSONObject().put("error", "Server Disabled");
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject answer(Map<String, String> form) {
		String exec = form.getOrDefault("exec", ""), player = form.getOrDefault("player", ""), reason = form.getOrDefault("reason", "").trim();
		JSONObject answer = new JSONObject();
		Ban active = null;
		int globalBans = 0;
		JSONArray global = new JSONArray(), local = new JSONArray();
		for (Ban ban : bans) {
			if (!ban.player().equalsIgnoreCase(player)) continue;
			if (ban.until() > System.currentTimeMillis()) active = ban;
			if (ban.type().equals("g")) globalBans++;
			(ban.type().equals("g") ? global : local).put(ban.admin() + ": " + ban.reason());
		}
		String reputation = String.valueOf(Math.max(0, 10 - 2 * globalBans));
		switch (exec) {
			case "playerConnect":
				String ip = form.getOrDefault("playerip", "");
				ips.put(player, ip);
				online.add(player);
				List<String> alts = new ArrayList<String>();
				for (Map.Entry<String, String> seen : ips.entrySet())
					if (!seen.getKey().equalsIgnoreCase(player) && seen.getValue().equals(ip)) alts.add(seen.getKey());
				answer.put("banStatus", active == null ? "n" : active.type()).put("playerRep", reputation).put("altCount", String.valueOf(alts.size())).put("altList", String.join(",", alts)).put("is_mcbans_mod", staff.contains(player) ? "y" : "n");
				return active == null ? answer : answer.put("banReason", active.reason());
			case "playerDisconnect":
				online.remove(player);
				return answer.put("result", "y");
			case "playerLookup":
				return answer.put("total", String.valueOf(global.length() + local.length())).put("reputation", reputation).put("global", global).put("local", local);
			case "globalBan":
			case "localBan":
			case "tempBan":
				long until = Long.MAX_VALUE;
				try {
					if (exec.equals("tempBan")) until = System.currentTimeMillis() + TimeUnit.valueOf(form.get("measure")).toMillis(Long.parseLong(form.get("duration")));
				} catch (RuntimeException unknownMeasure) {
					return answer.put("result", "e");
				}
				if (player.isEmpty() || reason.isEmpty()) return answer.put("result", "e");
				if (active != null) return answer.put("result", "a");
				for (String word : BLOCKED_WORDS)
					if (exec.equals("globalBan") && reason.toLowerCase().contains(word)) return answer.put("result", "w").put("word", word);
				bans.add(new Ban(player, exec.substring(0, 1), form.getOrDefault("admin", ""), reason, until));
				return answer.put("result", "y");
			default:
				return answer.put("result", "e");
		}
	}
}
