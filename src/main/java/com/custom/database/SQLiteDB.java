package com.custom.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.custom.Configs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its tables from an SQLiteDBRow on first creation. If an external path is set before first
 * access, it copies a prebuilt database from that stream instead. Most fetch, insert, update and
 * delete helpers close the database after each call.
 */
public class SQLiteDB extends SQLiteOpenHelper {

	private Context context;

	private SQLiteDBRow dbRow;

	private List<String> tableSchema = null;

	private InputStream externalDatabase;

	private String DATABASE_NAME = "";

	private boolean isExternalDB = false;

	/**
	 * The database name is both the helper's file name and the name used to find the file for
	 * copying and backups.
	 */
	public SQLiteDB(Context context, SQLiteDBRow dbRow, String database, int version) {
		// null factory: use the default cursor
		super(context, database, null, version);
		this.context = context;
		this.dbRow = dbRow;
		this.DATABASE_NAME = database;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Configs.log("oncreate", "database created");
		// An external database arrives already built by copyDatabase, so no tables are created
		// here and tableSchema stays null until getTableSchema reads it back.
		if (!isExternalDB) {
			tableSchema = new ArrayList<>();
			try {
				int totalTables = dbRow.getCount();
				for (int i = 0; i < totalTables; i++) {
					// For table user with fields id and name and types INTEGER and TEXT, this
					// builds CREATE TABLE user(id INTEGER,name TEXT).
					String myTableSchema = "CREATE TABLE " + dbRow.getTableName(i);
					int totalFields = dbRow.getFields(i).size();
					myTableSchema += "(";
					for (int j = 0; j < totalFields; j++) {
						//SCHEMA-NAME
						myTableSchema += dbRow.getFields(i).get(j);
						//SCHEMA-TYPE
						myTableSchema += " " + dbRow.getDataTypes(i).get(j);
						// Puts a comma between columns but none after the last one.
						if (j < totalFields - 1 && totalFields > 1)
							myTableSchema += ",";
					}
					// Each foreign key map adds a constraint after the columns. For example,
					// {user_id: user(id)} adds , FOREIGN KEY (user_id) REFERENCES user(id).
					if (dbRow.getForeignKeysMap(i) != null) {
						int totalForeignKeys = dbRow.getForeignKeysMap(i).size();
						for (int j = 0; j < totalForeignKeys; j++) {
							String fKey = dbRow.getForeignKeys(i, j);
							myTableSchema += ", FOREIGN KEY (" + fKey + ")";
							myTableSchema += " REFERENCES " + dbRow.getForeignKeyValues(i, j, fKey);
						}
					}
					myTableSchema += ")";
					db.execSQL(myTableSchema);
					// A statement is recorded only after execSQL returns, so the list holds only
					// tables that were created.
					tableSchema.add(myTableSchema);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only tables listed in dbRow are dropped and rebuilt, and their data is lost. With a null
	 * dbRow, nothing changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//DELETES ALL TABLES
		if (dbRow != null) {
			int totalTables = dbRow.getCount();
			for (int i = 0; i < totalTables; i++) {
				db.execSQL("DROP TABLE IF EXISTS " + dbRow.getTableName(i));
			}
			onCreate(db);
		}
	}

	/**
	 * Must be called before the first getDB, because the stream is read only when the database
	 * file does not exist yet.
	 */
	public void setExternalDatabasePath(InputStream database) {
		isExternalDB = true;
		this.externalDatabase = database;
	}

	public void closeDatabase() {
		// getDB opens the database, and may create it, even when the call is only to close it.
		if (getDB() != null && getDB().isOpen())
			getDB().close();
	}

	public int getTotalSchemaCount() {
		return getTableSchema().size();
	}

	public List<String> getTableSchema() {
		// onCreate fills the list only when this instance creates the file; otherwise each table's
		// CREATE statement is read back from sqlite_master, which keeps it as it was run.
		if (tableSchema == null) {
			List<String> schema = new ArrayList<>();
			for (int i = 0; dbRow != null && i < dbRow.getCount(); i++) {
				Cursor c = Query("SELECT sql FROM sqlite_master WHERE type='table' AND name=?", new String[] { dbRow.getTableName(i) });
				if (c.moveToFirst())
					schema.add(c.getString(0));
				c.close();
			}
			tableSchema = schema;
		}
		return tableSchema;
	}

	public String getTableSchema(int position) {
		return getTableSchema().get(position);
	}

	public String getTableSchema(String tableName) {
		Cursor c = Query("PRAGMA table_info(" + tableName + ")", null);
		String data = "";
		if (c.moveToFirst()) {
			do {
				for (int i = 0; i < 6; i++)
					data += c.getString(i) + " ";
				data += ", ";
			} while (c.moveToNext());
		}
		c.close();
		return data;
	}

	public SQLiteDatabase getDB() {
		// getReadableDatabase makes the file exist, running onCreate, before copyDatabase writes
		// an external database into it.
		if (!isDatabaseCreated()) {
			this.getReadableDatabase();
			if (isExternalDB)
				copyDatabase();
		}
		return this.getWritableDatabase();
	}

	// Copies the external database stream into the app's database path
	private void copyDatabase() {
		try {
			OutputStream outDatabase = new FileOutputStream(context.getDatabasePath(DATABASE_NAME));
			// Copies with a 1024 * 2 = 2048 byte buffer.
			Configs.CopyStream(1024 * 2, externalDatabase, outDatabase);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns what Configs.CopyStream returns, or null when either file cannot be opened.
	 */
	public byte[] backupDatabase(String databaseName, File filePath) {
		byte[] copied = null;
		try (InputStream inputStream = new FileInputStream(context.getDatabasePath(databaseName));
				OutputStream outDatabase = new FileOutputStream(filePath)) {
			copied = Configs.CopyStream(1024 * 2, inputStream, outDatabase);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copied;
	}

	public byte[] backupDatabase(File filePath) {
		return backupDatabase(DATABASE_NAME, filePath);
	}

	@SuppressLint("NewApi")
	public boolean deleteDatabase(String databaseName) {
		File file = context.getDatabasePath(databaseName);
		return SQLiteDatabase.deleteDatabase(file);
	}

	private boolean isDatabaseCreated() {
		boolean check = false;
		try {
			// Only checks whether the file exists, not whether it holds valid tables.
			File file = context.getDatabasePath(DATABASE_NAME);
			check = file.exists();
		} catch (SQLiteException e) {
			Configs.log("isDatabaseCreated", "Database doesn't exists");
		}
		return check;
	}

	public Cursor Query(String query, String[] selectionArgs) {
		return getDB().rawQuery(query, selectionArgs);
	}

	/**
	 *
	 * @param query
	 *            : Query to execute
	 * @param selectionArgs
	 *            : Where Field values
	 * @param fields
	 *            :List of database table columns
	 * @return : List of columns with database row values
	 * @description: After passing all fields & its query it returns list of
	 *               values as per your passes field parameter
	 */

	public List<JSONObject> getResultSetList(String query, String[] selectionArgs, List<String> fields) {
		// Builds one object per cursor row with string values. The list is empty when fields is
		// null or empty or no row matches. A missing column, or an SQL NULL, leaves that key out.
		List<JSONObject> rows = new ArrayList<>();
		if (fields != null) {
			Cursor c = Query(query, selectionArgs);
			if (c.moveToFirst()) {
				if (fields.size() > 0) {
					do {
						JSONObject fieldObj = new JSONObject();
						for (String fieldName : fields) {
							try {
								fieldObj.put(fieldName, c.getString(c.getColumnIndexOrThrow(fieldName)));
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						rows.add(fieldObj);
					} while (c.moveToNext());
				}
			}
			c.close();
			closeDatabase();
		}
		return rows;
	}

	/**
	 *
	 * @param position
	 *            : position of your table in the mapper
	 * @param query
	 *            : Query to execute
	 * @param selectionArgs
	 *            : Where Field values
	 * @return : List of columns with database row values
	 * @description: After passing all fields & its query it returns list of
	 *               values automatically choosed as per the user passes
	 *               position.
	 */

	public List<JSONObject> getResultSetList(int position, String query, String[] selectionArgs) {
		return getResultSetList(query, selectionArgs, dbRow.getFields(position));
	}

	/**
	 * Reads only the first matching row. Returns null when fields is null and an empty object when
	 * nothing matches.
	 */
	public JSONObject fetchRow(String query, String[] selectionArgs, List<String> fields) {
		JSONObject row = null;
		if (fields != null) {
			row = new JSONObject();
			Cursor c = Query(query, selectionArgs);
			if (c.moveToFirst()) {
				if (fields.size() > 0) {
					for (String fieldName : fields) {
						try {
							row.put(fieldName, c.getString(c.getColumnIndexOrThrow(fieldName)));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			c.close();
			closeDatabase();
		}
		return row;
	}

	/**
	 *
	 * @param position
	 *            : position of your table in the mapper
	 * @param query
	 *            : Query to execute
	 * @param selectionArgs
	 *            : Where Field values
	 * @return : Columns with the database row values
	 * @description: After passing all fields & its query it returns
	 *               values automatically as per the user passed position.
	 */

	public JSONObject fetchRow(int position, String query, String[] selectionArgs) {
		return fetchRow(query, selectionArgs, dbRow.getFields(position));
	}

	public long insertRow(String tableName, List<String> fields, String[] value) {
		// Values pair with fields by index, so value needs at least fields.size() entries. Returns
		// the new row id, or -1 on null input or a SQLite error.
		long insertId = -1;
		if (fields != null && value != null)
			try {
				ContentValues values = new ContentValues();
				int totalFields = fields.size();

				for (int i = 0; i < totalFields; i++) {
					values.put(fields.get(i), value[i].toString());
				}
				insertId = getDB().insertOrThrow(tableName, null, values);
				closeDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		return insertId;
	}

	public long insertRow(int position, String[] value) {
		return insertRow(dbRow.getTableName(position), dbRow.getFields(position), value);
	}

	public int updateRow(String tableName, String[] fields, String[] values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed, or -1 when fields or values is null.
		int updatedCount = -1;
		if (fields != null&& values!=null) {
			ContentValues cValues = new ContentValues();
			int totalKeys = fields.length;
			for (int i = 0; i < totalKeys; i++) {
				cValues.put(fields[i], values[i]);
			}
			updatedCount = getDB().update(tableName, cValues, whereClause, whereArgs);
			closeDatabase();
		}
		return updatedCount;
	}

	public int updateRow(int position, String[] fields, String[] values, String whereClause, String[] whereArgs) {
		return updateRow(dbRow.getTableName(position), fields, values, whereClause, whereArgs);
	}

	public void deleteRow(String tableName, String whereClause, String[] whereArgs) {
		getDB().delete(tableName, whereClause, whereArgs);
		closeDatabase();
	}

	public void deleteRow(int position, String whereClause, String[] whereArgs) {
		deleteRow(dbRow.getTableName(position), whereClause, whereArgs);
	}

	public List<String> getTableList() {
		List<String> tableNames = new ArrayList<>();
		// Also lists internal tables such as android_metadata or sqlite_sequence when they exist.
		Cursor c = Query("SELECT name FROM sqlite_master WHERE type='table'", null);
		if (c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				tableNames.add(c.getString(c.getColumnIndexOrThrow("name")));
				c.moveToNext();
			}
		}
		c.close();
		return tableNames;
	}

	/**
	 * Column names are collected only when the table has a row, so an empty table gives an empty
	 * list. Returns null on error.
	 */
	public List<String> getTableColumns(String tableName) {
		List<String> columns = null;
		try {
			Cursor c = getDB().query(tableName, null, null, null, null, null, null);
			columns = new ArrayList<String>();
			if (c.moveToFirst()) {
				String[] cols = c.getColumnNames();
				int totalColumns = cols.length;
				for (int i = 0; i < totalColumns; i++) {
					columns.add(cols[i]);
				}
			}
			c.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			columns = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			columns = null;
		}
		return columns;
	}
}
