/* Stand-in for a player connected to the stand-in server. */
package standin;

import java.net.InetSocketAddress;

import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private final InetSocketAddress address;

	StandInPlayer(StandInServer server, String name, InetSocketAddress address) {
		this.server = server;
		this.name = name;
		this.address = address;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InetSocketAddress getAddress() {
		return address;
	}

	@Override
	public boolean isOnline() {
		return server.getPlayerExact(name) == this;
	}

	@Override
	public boolean hasPermission(String node) {
		return server.hasPermission(name, node);
	}

	@Override
	public void sendMessage(String message) {
		server.print("[To " + name + "] " + message);
	}

	/** Disconnects the player, which fires the quit event. */
	@Override
	public void kickPlayer(String message) {
		// Bukkit fires a PlayerKickEvent before the quit, but this stub fires only the quit event.
		server.print("[Kick " + name + "] " + message);
		server.quit(this);
	}
}
