// Host stand-in for the phone's MMS store (Android's telephony provider, authority "mms"), which
// Robolectric lacks: messages, their parts and addresses in SQLite, with the columns of
// Telephony.Mms, Mms.Part and Mms.Addr, and the data of a part that is not text in a file, as the
// platform's PduPersister writes and reads them: mms[/inbox|/sent|/drafts|/outbox][/#], mms/#/part,
// mms/#/addr, mms/part/#. Register it with Robolectric.setupContentProvider(HostMmsStore.class, "mms").
package com.lge.p2p.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class HostMmsStore extends ContentProvider {
    private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");
    /** The columns that hold text; the others hold numbers. */
    private static final List<String> TEXT = Arrays.asList("m_id", "sub", "ct_t", "ct_l", "m_cls", "tr_id", "retr_txt",
            "resp_txt", "creator", "ct", "name", "fn", "cd", "cid", "cl", "ctt_s", "ctt_t", "_data", "text", "address");
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE pdu (" + columns(Telephony.BaseMmsColumns.class) + ")");
        mDb.execSQL("CREATE TABLE part (" + columns(Telephony.Mms.Part.class) + ")");
        mDb.execSQL("CREATE TABLE addr (" + columns(Telephony.Mms.Addr.class) + ")");
        return true;
    }

    /** _id and the columns the contract names, typed (and quoted: one is "limit"). */
    private static String columns(Class<?> contract) {
        StringBuilder b = new StringBuilder("_id INTEGER PRIMARY KEY");
        try {
            for (Field f : contract.getFields()) {
                Object name = f.getType() == String.class ? f.get(null) : "_id";
                if (!"_id".equals(name)) {
                    b.append(", \"").append(name).append(TEXT.contains(name) ? "\" TEXT" : "\" INTEGER");
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    /** The table, the condition and its value that the uri names; mms, mms/inbox ... name all or a box's messages. */
    private static String[] target(Uri uri) {
        List<String> p = uri.getPathSegments();
        String last = p.isEmpty() ? "" : p.get(p.size() - 1);
        if (p.size() == 2 && last.equals("part")) return new String[] {"part", "mid=?", p.get(0)};
        if (p.size() == 2 && last.equals("addr")) return new String[] {"addr", "msg_id=?", p.get(0)};
        if (p.size() == 2 && p.get(0).equals("part")) return new String[] {"part", "_id=?", last};
        if (last.matches("\\d+")) return new String[] {"pdu", "_id=?", last};
        int box = BOXES.indexOf(last);
        return box > 0 ? new String[] {"pdu", "msg_box=?", "" + box} : new String[] {"pdu"};
    }

    private static String where(String[] t, String selection) {
        return t.length == 1 ? selection : selection == null ? t[1] : "(" + selection + ") AND " + t[1];
    }

    private static String[] args(String[] t, String[] selectionArgs) {
        if (t.length == 1) return selectionArgs;
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        args = Arrays.copyOf(args, args.length + 1);
        args[args.length - 1] = t[2];
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        return mDb.query(t[0], projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        ContentValues row = new ContentValues(values);
        if (t.length > 1 && !t[0].equals("pdu")) row.put(t[1].substring(0, t[1].indexOf('=')), t[2]);
        if (t.length > 1 && t[1].startsWith("msg_box")) row.put(Telephony.Mms.MESSAGE_BOX, t[2]);
        // No content observers are notified on any change here, unlike Android's provider, which
        // notifies them.
        long id = mDb.insert(t[0], null, row);
        if (t[0].equals("part")) {
            String type = values.getAsString(Telephony.Mms.Part.CONTENT_TYPE);
            if (!"text/plain".equals(type) && !"application/smil".equals(type) && !"text/html".equals(type)) {
                mDb.execSQL("UPDATE part SET _data=? WHERE _id=?",
                        new Object[] {new File(getContext().getDir("parts", 0), "PART_" + id).getPath(), id});
            }
            return Uri.parse("content://mms/part/" + id);
        }
        return Uri.parse(t[0].equals("pdu") ? "content://mms/" + id : uri + "/" + id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        return mDb.update(t[0], values, where(t, selection), args(t, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        // Parts, addresses and part files of a deleted message stay, unlike Android's provider,
        // which removes them too.
        return mDb.delete(t[0], where(t, selection), args(t, selectionArgs));
    }

    /** The data of a part (mms/part/#). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {Telephony.Mms.Part._DATA}, null, null, null)) {
            if (!uri.getPath().startsWith("/part/") || !c.moveToFirst() || c.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, unlike Android's provider, which names the MMS types.
        return null;
    }
}
