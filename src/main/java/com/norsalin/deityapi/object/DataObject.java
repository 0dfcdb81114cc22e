/*
 * Connects to MySQL with the mysql.* settings of config.yml and creates the players,
 * online-history and bans tables when they are missing. Callers then share this one Database
 * through getMySQL().
 */
package com.norsalin.deityapi.object;

import com.norsalin.deityapi.DeityAPI;
import com.norsalin.deityapi.records.Database;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Opens MySQL with the settings of config.yml and creates the plug-in's tables when missing.
 */
public class DataObject {
	private Database mysql;

	public DataObject() {
		// Needs DeityAPI.plugin to be set already, as onEnable does before it builds this object.
		FileConfiguration config = DeityAPI.plugin.getConfig();
		this.mysql = new Database(config.getString("mysql.host"), config.getString("mysql.port"), config.getString("mysql.database"), config.getString("mysql.username"), config.getString("mysql.password"));
		// write only prints a failed CREATE, so construction still succeeds without the table.
		mysql.write("CREATE TABLE IF NOT EXISTS `deity_players` (`id` INT AUTO_INCREMENT PRIMARY KEY, `username` VARCHAR(16) NOT NULL UNIQUE, `last_ip` VARCHAR(45));");
		mysql.write("CREATE TABLE IF NOT EXISTS `deity_stats_online_history` (`username` VARCHAR(16) PRIMARY KEY, `total_time` INT NOT NULL, `first_online` DATETIME NOT NULL, `last_online` DATETIME NOT NULL);");
		// A username can have many ban rows; type holds one BanTypes letter, and time is set by
		// NOW() when the ban is written.
		mysql.write("CREATE TABLE IF NOT EXISTS `deity_bans` (`id` INT AUTO_INCREMENT PRIMARY KEY, `username` VARCHAR(16) NOT NULL, `admin` VARCHAR(16) NOT NULL, `type` CHAR(1) NOT NULL, `duration` INT NOT NULL, `measure` VARCHAR(16) NOT NULL, `reason` VARCHAR(255) NOT NULL, `time` DATETIME NOT NULL);");
	}

	public Database getMySQL() {
		return mysql;
	}
}
