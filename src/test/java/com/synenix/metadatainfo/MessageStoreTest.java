/*
 * Checks the metadata library's settings and outgoing-message queries against its process-wide
 * SQLite database. Rows are written with raw SQL and then read through SelectQueries and
 * UpdateQueries. One test covers the empty-string default of a missing setting. The other follows
 * NEW messages as they are marked INPROCESS under batch 5, and then one of them as it is put back
 * to NEW.
 */
package com.synenix.metadatainfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.synenix.metadatainfo.db.DBAdapter_MetadataLib;
import com.synenix.metadatainfo.entities.MsgTextEntity;
import com.synenix.metadatainfo.enums.MsgType;
import com.synenix.metadatainfo.enums.Settings;
import com.synenix.metadatainfo.enums.Status;
import com.synenix.metadatainfo.queries.SelectQueries;
import com.synenix.metadatainfo.queries.UpdateQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    /**
     * Both tables are emptied before each test, so rows left by an earlier test cannot change
     * counts or ids.
     */
    @Before
    public void emptyTables() {
        // the library keeps one database for the whole process
        db = DBAdapter_MetadataLib.getInstance(context).open().getDB();
        db.execSQL("delete from MSGS_TBL");
        db.execSQL("delete from SETTINGS_TBL");
    }

    @Test
    public void aMissingSettingReadsEmptyAndCanThenBeUpdated() {
        // A missing setting reads as "", not null.
        assertEquals("", SelectQueries.getSetting(context, Settings.APP_NAME));
        // The table was just emptied, yet the update is expected to report 1 row and the value to
        // read back afterwards.
        assertEquals(1, UpdateQueries.updateSetting(context, Settings.APP_NAME, "gavi"));
        assertEquals("gavi", SelectQueries.getSetting(context, Settings.APP_NAME));
        assertEquals("", SelectQueries.getSetting(context, Settings.DB_NAME));
    }

    @Test
    public void newMessagesGoIntoABatchAsInprocessAndOneComesBack() {
        assertNull(SelectQueries.getLatestLDR(context));
        // Message fields are joined by "@^": the id, the type, then further fields; the LDR text
        // carries five more fields after the numbers, a to e.
        insert(1, "1@^ERROR@^h1@^t1", Status.NEW);
        insert(2, "2@^LDR@^h2@^t2@^4@^5@^6@^7@^8@^9@^10@^11@^12@^13@^a@^b@^c@^d@^e", Status.NEW);
        insert(3, "3@^ERROR@^h3@^t3", Status.SENT);
        // Before any batch id has been assigned, batch 5 is empty even though NEW messages exist.
        assertEquals(0, SelectQueries.getOutgoingMsgs(context, 5).length);

        // Of the three messages only ids 1 and 2 are NEW, so 2 rows take batch 5; message 3 is
        // SENT and stays out.
        assertEquals(2, UpdateQueries.updateOutgoingMsgBatchId(context, 5, new Status[]{Status.NEW}));
        MsgTextEntity[] batch = SelectQueries.getOutgoingMsgs(context, 5);
        assertEquals(2, batch.length);
        // In this batch the LDR message, id 2, comes first and the ERROR message, id 1, second.
        assertEquals(2, batch[0].id);
        assertEquals(MsgType.LDR, batch[0].type);
        assertEquals(Status.INPROCESS, batch[0].status);
        assertEquals(MsgType.ERROR, batch[1].type);
        assertEquals(2, SelectQueries.getOutgoingMsgs(context).length);

        // After message 1 is put back to NEW, batch 5 is expected to return only message 2.
        assertEquals(1, UpdateQueries.updateOutgoingMsgStatus(context, 1, Status.NEW));
        batch = SelectQueries.getOutgoingMsgs(context, 5);
        assertEquals(1, batch.length);
        assertEquals(2, batch[0].id);
        // getLatestLDR gives the five trailing fields of the LDR text, a to e, in order; with no
        // LDR message stored it gives null.
        assertArrayEquals(new String[]{"a", "b", "c", "d", "e"}, SelectQueries.getLatestLDR(context).toArray());
    }

    /**
     * The status is stored as the enum's toString text, and the values go in as bound arguments.
     */
    private void insert(long id, String text, Status status) {
        db.execSQL("insert into MSGS_TBL (MSG_ID, MSG_TXT, MSG_STATUS) values (?, ?, ?)",
                new Object[]{id, text, status.toString()});
    }
}
