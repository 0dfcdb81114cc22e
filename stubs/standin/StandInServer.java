/*
 * Stand-in for the host server (no Bukkit server is served here). It loads the plug-in that
 * plugin.yml names, keeps the online players, fires join and quit events, runs async tasks on one
 * background thread, and prints what players are sent, broadcasts, kicks and the log.
 */
package standin;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler, PluginManager, ConsoleCommandSender {
	/** Every line printed, colour codes removed. */
	public final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
	/** Permission nodes by lower-case player name; they may be given before the player joins. */
	public final Map<String, Set<String>> permissions = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, StandInPlayer> players = new ConcurrentHashMap<String, StandInPlayer>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final ExecutorService async = Executors.newSingleThreadExecutor();
	private final AtomicInteger pending = new AtomicInteger(), taskIds = new AtomicInteger();
	private final int port;
	private JavaPlugin plugin;

	public StandInServer(int port) {
		this.port = port;
	}

	/** Loads the plug-in that plugin.yml names, with its data folder under pluginsFolder, and enables it. */
	public JavaPlugin enable(File pluginsFolder) throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	public void disable() {
		waitForTasks();
		plugin.onDisable();
		async.shutdown();
	}

	public void print(String line) {
		line = line.replaceAll("\u00A7.", "");
		printed.add(line);
		System.out.println(line);
	}

	public Player join(String name, String ip) throws UnknownHostException {
		StandInPlayer player = new StandInPlayer(this, name, new InetSocketAddress(InetAddress.getByName(ip), port));
		players.put(name.toLowerCase(), player);
		print("[Join] " + name + " from " + ip);
		fire(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player) {
		if (player != null && players.remove(player.getName().toLowerCase(), player)) fire(new PlayerQuitEvent(player));
	}

	private void fire(Object event) {
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
	}

	/** Waits until every scheduled task, and each task that those scheduled, has finished. */
	public void waitForTasks() {
		while (pending.get() > 0) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	/** The player with this name, ignoring case, else the one player whose name starts with it. */
	@Override
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) return found;
		for (Player player : players.values()) {
			if (!player.getName().toLowerCase().startsWith(name.toLowerCase())) continue;
			// Two players sharing the prefix give null in this stub, unlike Bukkit, which returns
			// the match with the shortest name.
			if (found != null) return null;
			found = player;
		}
		return found;
	}

	@Override
	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	/** Knows "say <text>" and "kick <player> [reason]". */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// Only say and kick are known here, unlike Bukkit, which runs every registered command,
		// plug-in commands included.
		String[] words = commandLine.trim().split("\\s+", 2);
		if (words.length < 2) return false;
		if (words[0].equalsIgnoreCase("say")) {
			broadcastMessage("[Server] " + words[1]);
			return true;
		}
		if (!words[0].equalsIgnoreCase("kick")) return false;
		String[] kick = words[1].split("\\s+", 2);
		Player player = getPlayer(kick[0]);
		if (player == null) sender.sendMessage("No player " + kick[0] + " is online");
		else player.kickPlayer(kick.length > 1 ? kick[1] : "Kicked by an operator");
		return true;
	}

	@Override
	public int broadcastMessage(String message) {
		print("[Broadcast] " + message);
		return players.size();
	}

	@Override
	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) {
		pending.incrementAndGet();
		// Tasks here run one at a time in order, unlike Bukkit, whose async tasks run on a pool
		// and may overlap.
		async.execute(() -> {
			try {
				task.run();
			} finally {
				pending.decrementAndGet();
			}
		});
		return taskIds.incrementAndGet();
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	@Override
	public void sendMessage(String message) {
		print("[Log] " + message);
	}

	boolean hasPermission(String name, String node) {
		return permissions.getOrDefault(name.toLowerCase(), Set.of()).contains(node);
	}
}
