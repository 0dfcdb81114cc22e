/*
 * Serves as the plug-in's entry point. onEnable publishes the instance in a static field, builds
 * one object per API area and then registers the join and quit listener. Callers reach each area
 * through getAPI() and its getters, which return the objects built during enable.
 */
package com.norsalin.deityapi;

import com.norsalin.deityapi.listeners.PlayerListener;
import com.norsalin.deityapi.object.BanObject;
import com.norsalin.deityapi.object.ChatObject;
import com.norsalin.deityapi.object.DataObject;
import com.norsalin.deityapi.object.PermObject;
import com.norsalin.deityapi.object.ServerObject;
import com.norsalin.deityapi.object.UtilObject;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start. Other plug-ins reach every part of the API through getAPI().
 */
public class DeityAPI extends JavaPlugin {
	public static DeityAPI plugin;

	private DataObject dataAPI;
	private ServerObject serverAPI;
	private ChatObject chatAPI;
	private BanObject banAPI;
	private PermObject permAPI;
	private UtilObject utilAPI;

	/**
	 * Returns null until onEnable has run.
	 */
	public static DeityAPI getAPI() {
		return plugin;
	}

	@Override
	public void onEnable() {
		// Set first, because DataObject's constructor reads the config through DeityAPI.plugin.
		plugin = this;
		// DataObject is built before the other objects because profiles and bans reach MySQL
		// through it.
		this.dataAPI = new DataObject();
		this.serverAPI = new ServerObject();
		this.chatAPI = new ChatObject();
		this.banAPI = new BanObject();
		this.permAPI = new PermObject();
		this.utilAPI = new UtilObject();
		// Registered last, so no join handler runs before the objects above exist.
		this.getServer().getPluginManager().registerEvents(new PlayerListener(), this);
	}

	public DataObject getDataAPI() {
		return dataAPI;
	}

	public ServerObject getServerAPI() {
		return serverAPI;
	}

	public ChatObject getChatAPI() {
		return chatAPI;
	}

	public BanObject getBanAPI() {
		return banAPI;
	}

	public PermObject getPermAPI() {
		return permAPI;
	}

	public UtilObject getUtilAPI() {
		return utilAPI;
	}
}
