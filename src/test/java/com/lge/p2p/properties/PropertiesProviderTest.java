package com.lge.p2p.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lge.p2p.AppTestCase;

import org.junit.Before;
import org.junit.Test;

/** C7: outside clients read both devices' properties through content://com.lge.qpair.property and write only local ones. */
public class PropertiesProviderTest extends AppTestCase {
    /**
     * The provider is reached through the resolver, as an outside client would reach it, not
     * through Properties.
     */
    ContentResolver client;

    @Before
    public void client() {
        client = app.getContentResolver();
    }

    static Uri uri(String path) {
        return Uri.parse("content://com.lge.qpair.property/" + path);
    }

    static ContentValues value(Object v) { // as the tree's clients put it: one value, any column name
        ContentValues cv = new ContentValues();
        // Only Boolean is stored as a boolean. Any other type than Boolean or String fails the
        // String cast here.
        if (v instanceof Boolean) cv.put("", (Boolean) v);
        else cv.put("", (String) v);
        return cv;
    }

    String read(String path) {
        try (Cursor c = client.query(uri(path), null, null, null, null)) {
            // A key with no value gives an empty cursor, which reads as null. The query must
            // return a cursor even for an unknown key.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void clientsReadAndWriteLocalProperties() {
        assertEquals("10400", read("local/qpair/version")); // collected at the app's start
        assertNull(read("local/qpair/no_such_key"));
        // A local write reports one row changed and is at once visible through Properties.
        assertEquals(1, client.update(uri("local/call/enabled"), value(true), null, null));
        assertTrue(Properties.fromLocalClient(app).getBoolean(Properties.CALL_ENABLED, false));
        assertEquals("true", read("local/call/enabled"));
        // An accepted insert returns the same uri it was given.
        assertEquals(uri("local/qpair/softphone_log_on"), client.insert(uri("local/qpair/softphone_log_on"), value("x")));
        assertEquals("x", Properties.fromLocal(app).getString(Properties.SOFTPHONE_IS_LOG_ON, null));
        // keys keep their case, as the app stores them
        Properties.fromLocalClient(app).edit().putString(Properties.QMEMO_FIRST_USE, "already_used").commit();
        assertEquals("already_used", read("local/qmemo/firstUse"));
    }

    @Test
    public void clientsReadButCannotWriteThePeersProperties() {
        Properties.fromPeer(app).edit().putString(Properties.DEVICE_NAME, "Tab").commit(); // synced from the peer
        Properties.fromPeerClient(app).edit().putBoolean(Properties.TICKER_ENABLED, true).commit();
        assertEquals("Tab", read("peer/qpair/device_name"));
        assertEquals("true", read("peer/ticker/enabled"));
        // Writes to the peer's side are refused: insert gives null.
        assertNull(client.insert(uri("peer/qpair/device_name"), value("Mine")));
        // The refusal holds whatever the case of the first segment. Update and delete then report
        // 0 rows.
        assertEquals(0, client.update(uri("PEER/qpair/device_name"), value("Mine"), null, null));
        assertEquals(0, client.delete(uri("Peer/ticker/enabled"), null, null));
        // The refused writes left the peer's values as they were.
        assertEquals("Tab", Properties.getPeerName(app, null));
        assertTrue(Properties.fromPeerClient(app).getBoolean(Properties.TICKER_ENABLED, false));
    }
}
