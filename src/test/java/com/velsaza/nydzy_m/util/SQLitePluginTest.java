/*
 * Tests drive SQLitePlugin through the page's Cordova bridge in a Robolectric activity, sending
 * the same JSON argument arrays a page would send and checking each answer. They also open
 * DatabaseHelper directly to check the schema and an upgrade from older versions. openPage runs
 * before each test, so every test gets a fresh activity and PageBridge. call expects exactly one
 * immediate answer, rows also requires success and parses the payload as an array of row objects,
 * and insert wraps the insert action for table t_customer_CB with columns id and countCB.
 */
package com.velsaza.nydzy_m.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The page's local database: SQLitePlugin as config.xml registers it, on DatabaseHelper's schema. */
@RunWith(RobolectricTestRunner.class)
public class SQLitePluginTest {

    /**
     * Rebuilt before each test by openPage, and every plugin call in this class goes through it.
     */
    private PageBridge page;

    @Before
    public void openPage() throws Exception {
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        // This must come before the PageBridge is built, because PageBridge reads the web view's
        // last loaded URL to finish the page load and to start the bridge.
        activity.loadUrl("file:///android_asset/www/index.html");
        page = new PageBridge(activity);
    }

    private PageBridge.Message call(String action, String args) throws Exception {
        List<PageBridge.Message> answers = page.exec("SQLitePlugin", action, args);
        // Only answers that come back at once are read here, so an action that answers later or
        // more than once fails this check, with the action named in the message.
        assertEquals(action + " answers once", 1, answers.size());
        return answers.get(0);
    }

    private JSONArray rows(String action, String args) throws Exception {
        PageBridge.Message answer = call(action, args);
        // The answer's text is the failure message, so a failed query shows its error payload.
        assertTrue(answer.toString(), answer.ok);
        return new JSONArray(answer.payload);
    }

    private void insert(String id, String count) throws Exception {
        // The argument array is the values object followed by the table name: insert("a", "1")
        // sends [{"id":"a","countCB":"1"},"t_customer_CB"].
        PageBridge.Message answer = call("insert",
                "[{\"id\":\"" + id + "\",\"countCB\":\"" + count + "\"},\"t_customer_CB\"]");
        assertTrue(answer.toString(), answer.ok);
    }

    @Test
    public void insertSelectUpdateDelete() throws Exception {
        insert("a", "1");
        insert("b", "2");
        JSONArray all = rows("selectAll", "[\"t_customer_CB\"]");
        assertEquals(2, all.length());
        // Index 0 is expected to be row a, so this assertion expects selectAll to return rows in
        // insertion order.
        assertEquals("1", all.getJSONObject(0).getString("countCB"));

        // Update takes values, table, then the where object, so row a's countCB goes from 1 to 9.
        assertTrue(call("update", "[{\"countCB\":\"9\"},\"t_customer_CB\",{\"id\":\"a\"}]").ok);
        JSONArray a = rows("getByKey", "[{\"id\":\"a\"},\"t_customer_CB\"]");
        assertEquals(1, a.length());
        assertEquals("9", a.getJSONObject(0).getString("countCB"));

        // nothing matched: the values are inserted as a new row
        assertTrue(call("update", "[{\"id\":\"c\",\"countCB\":\"3\"},\"t_customer_CB\",{\"id\":\"c\"}]").ok);
        // Rows a and b plus the new row c make 3.
        assertEquals(3, rows("selectAll", "[\"t_customer_CB\"]").length());

        assertTrue(call("deleteData", "[{\"id\":\"b\"},\"t_customer_CB\"]").ok);
        assertEquals(0, rows("getByKey", "[{\"id\":\"b\"},\"t_customer_CB\"]").length());
        // After b is deleted, a and c remain.
        assertEquals(2, rows("selectAll", "[\"t_customer_CB\"]").length());
    }

    @Test
    public void selectWithIndexByIntervals() throws Exception {
        // This gives rows id1 to id5 with countCB "1" to "5".
        for (int i = 1; i <= 5; i++) {
            insert("id" + i, String.valueOf(i));
        }
        assertEquals(1, rows("selectWithIndex", spec("\"eq\":\"3\"")).length());
        // close keeps both bounds (2, 3, 4 gives 3 rows), and open drops both (only 3 is left).
        assertEquals(3, rows("selectWithIndex", spec("\"min\":\"2\",\"max\":\"4\",\"interval\":\"close\"")).length());
        assertEquals(1, rows("selectWithIndex", spec("\"min\":\"2\",\"max\":\"4\",\"interval\":\"open\"")).length());
        JSONArray left = rows("selectWithIndex", spec("\"min\":\"2\",\"max\":\"4\",\"interval\":\"leftClose\""));
        assertEquals("[2,3]", counts(left));
        JSONArray right = rows("selectWithIndex", spec("\"min\":\"2\",\"max\":\"4\",\"interval\":\"rightClose\""));
        assertEquals("[3,4]", counts(right));
        // With a single bound the test expects it to be excluded: min 3 gives rows 4 and 5, and
        // max 3 gives rows 1 and 2.
        assertEquals(2, rows("selectWithIndex", spec("\"min\":\"3\"")).length());
        assertEquals(2, rows("selectWithIndex", spec("\"max\":\"3\"")).length());
    }

    private static String spec(String bounds) {
        return "[\"t_customer_CB\",{\"indexName\":\"countCB\"," + bounds + "}]";
    }

    /**
     * getInt also reads numeric strings, so a stored "2" becomes 2 and the result can be compared
     * with "[2,3]". Order is kept as returned.
     */
    private static String counts(JSONArray rows) throws Exception {
        JSONArray counts = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            counts.put(rows.getJSONObject(i).getInt("countCB"));
        }
        return counts.toString();
    }

    @Test
    public void missingTableAnswersError() throws Exception {
        // t_missing is never created, and the error payload is expected to carry SQLite's "no such
        // table" text.
        PageBridge.Message answer = call("selectAll", "[\"t_missing\"]");
        assertFalse(answer.ok);
        assertTrue(answer.payload, answer.payload.contains("no such table"));
    }

    @Test
    public void schemaHasFourteenTables() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "nt_sales", null)
                .getReadableDatabase();
        // In LIKE, an underscore matches any one character, so it is escaped to count only names
        // that really begin with "t_".
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name like 't\\_%' escape '\\'", null);
        c.moveToFirst();
        assertEquals(14, c.getInt(0));
        c.close();
        db.close();
    }

    @Test
    public void upgradeFromVersionsThreeAndFourAddsBenefitNoAndTheMissingTables() {
        for (int version = 3; version <= 4; version++) {
            File file = RuntimeEnvironment.getApplication().getDatabasePath("old_sales" + version);
            // Robolectric's database folder may not exist yet, and openOrCreateDatabase does not
            // create parent folders.
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            // The old schema has only this one table, without benefitNo. The version is set next
            // so that the helper finds an existing older database rather than a new file.
            old.execSQL("CREATE TABLE t_scan_cardinfo (fileID TEXT, file_type TEXT, filename TEXT, remark TEXT, isFront TEXT)");
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "old_sales" + version, null)
                    .getWritableDatabase();
            // LIMIT 0 returns no rows but still gives the column names to check.
            Cursor c = db.rawQuery("SELECT * FROM t_scan_cardinfo LIMIT 0", null);
            assertTrue(c.getColumnIndex("benefitNo") >= 0);
            c.close();
            c = db.rawQuery("select count(*) from sqlite_master where type='table' and name like 't\\_%' escape '\\'", null);
            c.moveToFirst();
            assertEquals(14, c.getInt(0));
            c.close();
            assertEquals(5, db.getVersion());
            db.close();
        }
    }
}
