/*
 * Carries one table's name, columns, column types and foreign keys, from which SQLiteDB's onCreate
 * builds a CREATE TABLE statement.
 */
package com.custom.database;

import java.util.HashMap;
import java.util.List;

public class TableRow {
	public final String tableName;
	public final List<String> fields;
	/**
	 * Read by index alongside fields, so onCreate needs one type for each field.
	 */
	public final List<String> dataTypes;
	public final List<HashMap<String, String>> foreignKeys;

	public TableRow(String tableName, List<String> fields, List<String> dataTypes, List<HashMap<String, String>> foreignKeyMap) {
		this.tableName = tableName;
		this.fields = fields;
		this.dataTypes = dataTypes;
		this.foreignKeys = foreignKeyMap;
	}
}
