package com.custom.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <b>This class is used with {@link SQLiteDB}.java</b>
 * This class allow the user to add the tables & its schema(i.e.fields,dataTypes) used when the database is created
 */

public class SQLiteDBRow {

	// EACH TABLE WITH ITS FOREIGN KEYS DATA
	private List<TableRow> tableRowList = new ArrayList<>();

	/**
	 * Kept apart from the per-table maps that SQLiteDB reads when creating tables.
	 */
	private List<HashMap<String, String>> foreignKeys = new ArrayList<>();

	/**
	 *
	 * @param tableName     :  name of database table
	 * @param fields        : table column fields
	 * @param dataTypes     : table column fields DataTypes
	 * @param foreignKeyMap : list of foreign Keys map consisting with Key & ForeignKeyName(Table(key))
	 */
	public void addTable(String tableName, List<String> fields, List<String> dataTypes, List<HashMap<String, String>> foreignKeyMap) {
		// Tables take positions in insertion order, and that index is the position SQLiteDB's
		// position-based methods use.
		tableRowList.add(new TableRow(tableName, fields, dataTypes, foreignKeyMap));
	}

	public void addTable(String tableName, List<String> fields) {
		addTable(tableName, fields, null, null);
	}

	/**
	 * Each call adds a one-entry map from a key column to a reference such as user(id).
	 */
	public void addForeignKey(String key, String foreignKeyName) {
		HashMap<String, String> map = new HashMap<>();
		map.put(key, foreignKeyName);
		foreignKeys.add(map);
	}

	public List<HashMap<String, String>> getForeignKeys() {
		return foreignKeys;
	}

	public <T extends TableRow> void addTable(T tableRow) {
		tableRowList.add(tableRow);
	}

	public TableRow getTableRow(int position) {
		return tableRowList.get(position);
	}

	public String getTableName(int position) {
		return getTableRow(position).tableName;
	}

	public List<String> getFields(int position) {
		return getTableRow(position).fields;
	}

	public List<String> getDataTypes(int position) {
		return getTableRow(position).dataTypes;
	}

	public List<HashMap<String, String>> getForeignKeysMap(int position) {
		return getTableRow(position).foreignKeys;
	}

	public String getForeignKeys(int position, int fPosition) {
		// Takes the first key of the map at fPosition. With one-entry maps, that is its only key.
		return getForeignKeysMap(position).get(fPosition).keySet().iterator().next();
	}

	public String getForeignKeyValues(int position, int fPosition, String foreignKeyName) {
		return getForeignKeysMap(position).get(fPosition).get(foreignKeyName);
	}

	public int getCount() {
		return tableRowList.size();
	}



}
