/*
 * Uses the database helper as a caller would. The first test builds a schema of a city table and a
 * deal table whose city_id refers to city(id). It then inserts, updates, deletes, queries and
 * backs up rows, checking the generated SQL and that a second helper on the same file sees the
 * same schema. The second test writes a database with plain SQLite and copies it in over a helper
 * with an empty schema.
 */
package com.custom.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database helper, as a library's caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDBTest {

	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void tablesFromASchemaWithForeignKeysHoldWhatIsInsertedUpdatedAndDeletedAndBackUp() throws Exception {
		SQLiteDBRow schema = new SQLiteDBRow();
		schema.addTable("city", Arrays.asList("id", "title"), Arrays.asList("INTEGER PRIMARY KEY", "TEXT"), null);
		HashMap<String, String> cityKey = new HashMap<>();
		cityKey.put("city_id", "city(id)");
		schema.addTable("deal", Arrays.asList("id", "city_id", "title"), Arrays.asList("INTEGER PRIMARY KEY", "INTEGER", "TEXT"),
				Collections.singletonList(cityKey));
		SQLiteDB db = new SQLiteDB(app, schema, "deals.db", 1);

		// With an INTEGER PRIMARY KEY column, the returned row id equals the given id, so 38 comes
		// back.
		assertEquals(38, db.insertRow(0, new String[] { "38", "San Francisco" }));
		assertEquals(1001, db.insertRow(1, new String[] { "1001", "38", "Pizza for two" }));
		assertEquals(1002, db.insertRow(1, new String[] { "1002", "38", "Spa day" }));
		// A second city with id 38 breaks the primary key, and insertRow returns -1.
		assertEquals(-1, db.insertRow(0, new String[] { "38", "Again" }));
		// The list's first entry is not one of the schema's tables, so the two tables are checked
		// at positions 1 and 2.
		assertEquals("[city, deal]", db.getTableList().subList(1, 3).toString());
		assertEquals("[id, city_id, title]", db.getTableColumns("deal").toString());
		assertEquals("CREATE TABLE deal(id INTEGER PRIMARY KEY,city_id INTEGER,title TEXT, FOREIGN KEY (city_id) REFERENCES city(id))", db.getTableSchema(1));
		// a new helper on the existing file, as after a restart, has the same schema
		assertEquals(db.getTableSchema(), new SQLiteDB(app, schema, "deals.db", 1).getTableSchema());
		Cursor keys = db.Query("PRAGMA foreign_key_list(deal)", null);
		keys.moveToFirst();
		assertEquals("city city_id id", keys.getString(keys.getColumnIndexOrThrow("table")) + " " + keys.getString(keys.getColumnIndexOrThrow("from"))
				+ " " + keys.getString(keys.getColumnIndexOrThrow("to")));

		assertEquals(1, db.updateRow(1, new String[] { "title" }, new String[] { "Pizza night" }, "id = ?", new String[] { "1001" }));
		db.deleteRow(1, "id = ?", new String[] { "1002" });
		// Values come back as strings in JSON, and only the updated row is left for city 38.
		assertEquals("[{\"id\":\"1001\",\"city_id\":\"38\",\"title\":\"Pizza night\"}]",
				db.getResultSetList(1, "SELECT * FROM deal WHERE city_id = ?", new String[] { "38" }).toString());
		assertEquals("{\"id\":\"38\",\"title\":\"San Francisco\"}", db.fetchRow(0, "SELECT * FROM city WHERE id = ?", new String[] { "38" }).toString());

		// a backup is a copy of the database file
		File backup = File.createTempFile("deals", ".db");
		// The returned bytes have the same length as the database file on disk.
		assertEquals(app.getDatabasePath("deals.db").length(), db.backupDatabase(backup).length);
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor title = copy.rawQuery("SELECT title FROM deal WHERE id = ?", new String[] { "1001" });
		title.moveToFirst();
		assertEquals("Pizza night", title.getString(0));
		copy.close();
	}

	@Test
	public void anExternalDatabaseIsCopiedIn() throws Exception {
		File external = File.createTempFile("stores", ".db");
		// createTempFile leaves an empty file behind; it is removed so SQLite creates the database
		// at that path.
		external.delete();
		SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(external, null);
		made.execSQL("CREATE TABLE store(permalink TEXT, name TEXT)");
		ContentValues store = new ContentValues();
		store.put("permalink", "sunset-spa");
		store.put("name", "Sunset Spa");
		made.insert("store", null, store);
		made.close();

		SQLiteDB db = new SQLiteDB(app, new SQLiteDBRow(), "stores.db", 1);
		db.setExternalDatabasePath(new FileInputStream(external));
		assertEquals("{\"name\":\"Sunset Spa\"}", db.fetchRow("SELECT name FROM store WHERE permalink = ?", new String[] { "sunset-spa" },
				Arrays.asList("name")).toString());
		// The helper's columns for store show that its database is now the copied file.
		assertEquals("[permalink, name]", db.getTableColumns("store").toString());
	}
}
