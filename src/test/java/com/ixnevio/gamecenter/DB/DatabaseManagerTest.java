/*
 * Robolectric tests for DatabaseManager, a singleton over SQLite with a file-to-hash table and a
 * user-to-server-id table. Each test clears the static instance so that it opens afresh on the
 * test application's context. SelectAll returns a JSON object keyed by file name.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private DatabaseManager db;

    @Before
    public void open() {
        // Without this reset, the manager from an earlier test, possibly closed or with its table
        // dropped, would be returned.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "db", null);
        db = DatabaseManager.getIntence(RuntimeEnvironment.getApplication());
    }

    private static ContentValues row(String key, String a, String key2, String b) {
        ContentValues values = new ContentValues();
        values.put(key, a);
        values.put(key2, b);
        return values;
    }

    @Test
    public void storesAndReadsFileHashes() throws Exception {
        db.insert(row("file", "a.bundle", "hash", "h1"));
        // insert and insert2 both store rows that SelectAll reads back.
        db.insert2(row("file", "b.bundle", "hash", "h2"));
        assertEquals("h1", db.SelectHash("a.bundle"));
        assertEquals("{\"a.bundle\":\"h1\",\"b.bundle\":\"h2\"}", db.SelectAll().toString());
    }

    @Test
    public void fileHashRules() throws Exception {
        assertNull(db.SelectHash("none"));
        db.insert(row("file", "a", "hash", "old"));
        // A second insert for the same file replaces the hash instead of adding a second row.
        db.insert(row("file", "a", "hash", "new"));
        db.insert(row("file", "b", "hash", "hb"));
        assertEquals("new", db.SelectAll().getString("a"));
        db.delete("a");
        assertEquals("{\"b\":\"hb\"}", db.SelectAll().toString());
        db.deleteAll();
        assertEquals(0, db.SelectAll().length());
        // After dropTable, reads throw SQLiteException until the manager is made again.
        db.dropTable();
        try {
            db.SelectAll();
            fail("table still there");
        } catch (SQLiteException expected) {
        }
        db.close();
        // A new singleton on a fresh open makes the table again, so inserts work once more.
        open();
        db.insert(row("file", "c", "hash", "hc"));
        assertEquals("hc", db.SelectHash("c"));
    }

    @Test
    public void storesChangesAndReadsServerIds() {
        db.insertServerId(row("userid", "u1", "serverid", "s1"));
        assertEquals("s1", db.SelectUserId("u1"));
        db.updateServerId("u1", "s2");
        assertEquals("s2", db.SelectUserId("u1"));
        // Updating an unknown user adds no row, so a lookup for that user still gives null.
        db.updateServerId("u9", "s9");
        assertNull(db.SelectUserId("u9"));
    }
}
