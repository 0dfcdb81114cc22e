/*
 * Reads every row of a ResultSet into maps keyed by column label, so the values stay readable
 * after the connection closes, and returns them by row index and column name.
 */
package com.norsalin.deityapi.records;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of a query, copied out of its ResultSet so that they outlive the connection.
 */
public class DatabaseResults {
	private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	public DatabaseResults(ResultSet results) throws SQLException {
		ResultSetMetaData meta = results.getMetaData();
		while (results.next()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 1; i <= meta.getColumnCount(); i++)
				row.put(meta.getColumnLabel(i), results.getString(i));
			rows.add(row);
		}
	}

	public boolean hasRows() {
		return !rows.isEmpty();
	}

	public String getString(int row, String column) throws SQLDataException {
		// Rows count from 0. An SQL NULL keeps its key and returns null.
		if (row < 0 || row >= rows.size() || !rows.get(row).containsKey(column)) throw new SQLDataException("No column " + column + " in row " + row);
		return rows.get(row).get(column);
	}
}
