package com.norsalin.deityapi.records;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * MySQL access with values bound as parameters. Each call takes its own connection, so tasks on
 * other threads can use it at the same time.
 */
public class Database {
	private String url, username, password;

	public Database(String host, String port, String database, String username, String password) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.username = username;
		this.password = password;
	}

	public String tableName(String prefix, String name) {
		// tableName("deity_", "bans") gives "deity_bans".
		return prefix + name;
	}

	public void write(String sql, Object... params) {
		// try-with-resources closes the statement and the connection even when execution throws.
		try (Connection connection = DriverManager.getConnection(url, username, password); PreparedStatement statement = prepare(connection, sql, params)) {
			statement.executeUpdate();
		} catch (SQLException e) {
			// The failure is printed and swallowed, so a caller of write can't tell a failed write
			// from a done one.
			e.printStackTrace();
		}
	}

	/** Returns the rows that the query selects, or null when it fails. */
	public DatabaseResults readEnhanced(String sql, Object... params) {
		try (Connection connection = DriverManager.getConnection(url, username, password); PreparedStatement statement = prepare(connection, sql, params)) {
			// The rows are copied inside the try, because closing the statement closes its
			// ResultSet.
			return new DatabaseResults(statement.executeQuery());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	private PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			statement.setObject(i + 1, params[i]);
		return statement;
	}
}
