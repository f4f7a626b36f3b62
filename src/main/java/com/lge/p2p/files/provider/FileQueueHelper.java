/*
 * Wraps the SQLite database "sync.db" that holds the queue table. open builds a SQLiteOpenHelper
 * and keeps a writable database, and each public method then runs one query, insert, update or
 * delete on it. The database handle and the context are static and shared by every instance, while
 * the open helper belongs to the instance. deleteOldQueue trims the table to roughly
 * MAX_QUEUE_SIZE rows by request time, and a version change drops and recreates the table.
 */
package com.lge.p2p.files.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.p2p.files.provider.FileQueue.Columns;
import com.lge.p2p.utils.Logging;

class FileQueueHelper {
    private static final String DATABASE_NAME = "sync.db";
    private static final int DATABASE_VERSION = 2;
    private static final String QUEUE_TABLE = "queue";
    private static final int MAX_QUEUE_SIZE = 10000;

    /**
     * Static, so opening a second instance replaces the handle that the first one uses.
     */
    private static SQLiteDatabase mDatabase = null;
    private static Context sContext = null;
    private DatabaseHelper mHelper = null;

    public FileQueueHelper(Context context) {
        sContext = context;
    }

    /**
     * Only the first call, or the first after close, creates the helper and opens the database;
     * getWritableDatabase runs onCreate or onUpgrade when needed.
     */
    public FileQueueHelper open() throws SQLException {
        if(mHelper == null) {
            mHelper = new DatabaseHelper(sContext);
            mDatabase = mHelper.getWritableDatabase();
        }

        return this;
    }

    /**
     * mDatabase keeps pointing at the closed database until the next open replaces it.
     */
    public void close() {
        if(mDatabase!=null)
            mDatabase.close();
        mHelper = null;
    }

    /**
     * Newest first; deleteOldQueue depends on this order to find the cutoff row.
     */
    public Cursor getAllFiles() {
        return mDatabase.query(false, QUEUE_TABLE, Columns.QUERY_COLUMNS, null, null, null, null,
                Columns.REQUEST_TIME + " DESC", null);
    }

    public Cursor getFileById(long id) {
        return mDatabase.query(false, QUEUE_TABLE, Columns.QUERY_COLUMNS, Columns._ID+"=?", new String[]{String.valueOf(id)}, null, null,
                null, null);
    }

    /**
     * Ascending time with a limit of "1" yields at most one row, the earliest request.
     */
    public Cursor getOldestFile() {
        return mDatabase.query(false, QUEUE_TABLE, Columns.QUERY_COLUMNS, null, null, null, null,
                Columns.REQUEST_TIME + " ASC", "1");
    }

    public long insert(ContentValues v) {
        // Passing FILE_URI as the null column hack lets an empty ContentValues still insert a row.
        return mDatabase.insert(QUEUE_TABLE, Columns.FILE_URI, v);
    }

    public int updateQueue(long id, ContentValues v) {
        // id is a long, so concatenating it into the where clause needs no quoting.
        return mDatabase.update(QUEUE_TABLE, v, Columns._ID+"="+id, null);
    }

    public int deleteQueueById(String id) {
        return mDatabase.delete(QUEUE_TABLE, Columns._ID+"=?", new String[]{id});
    }

    /**
     * Strictly less than: rows whose request_time equals time are kept.
     */
    public int deleteQueueByTime(long time) {
        return mDatabase.delete(QUEUE_TABLE, Columns.REQUEST_TIME+"<?", new String[]{String.valueOf(time)});
    }

    public int deleteQueueByFileReqId(String id) {
        return mDatabase.delete(QUEUE_TABLE, Columns.REQ_ID+"=?", new String[]{id});
    }

    public int deleteAllQueue() {
        return mDatabase.delete(QUEUE_TABLE, null, null);
    }

    /**
     * With 10005 rows sorted newest first, count is 5, position 9999 is the 10000th newest row,
     * and every row older than its time is deleted. Rows sharing that exact time survive, so ties
     * can leave more than 10000 rows. At or below 10000 rows nothing is deleted.
     */
    public void deleteOldQueue() {
        Cursor c = null;
        try {
            c = getAllFiles();
            int count = c.getCount()-MAX_QUEUE_SIZE;
            if (count > 0) {
                c.moveToPosition(MAX_QUEUE_SIZE-1);
                deleteQueueByTime(c.getLong(FileQueue.COLUMN_REQUEST_TIME));
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    public int deleteQueueByUri(String uri) {
        return mDatabase.delete(QUEUE_TABLE, Columns.FILE_URI+"=?", new String[]{uri});
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Raising DATABASE_VERSION makes the next open call onUpgrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createQueueTable(db);
        }

        /**
         * An upgrade discards every queued row; a lower new version leaves the table untouched.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // if the version higher
            if (newVersion > oldVersion) {
                Logging.w("FileQueueHelper", "Upgrading database from version "
                        + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + QUEUE_TABLE);
                onCreate(db);
            }
        }

        /**
         * Column order here differs from QUERY_COLUMNS; reads go through that projection, so only
         * its order matters for cursor indexes.
         */
        private void createQueueTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + QUEUE_TABLE +" ("
                    + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Columns.FILE_URI + " TEXT,"
                    + Columns.FILE_PATH + " TEXT,"
                    + Columns.REQUEST_TIME + " INTEGER,"
                    + Columns.INTENT + " TEXT,"
                    + Columns.CB_INTENT + " BLOB,"
                    + Columns.REQ_ID + " INTEGER,"
                    + Columns.INTENT_TYPE + " BLOB"
                    + ");");
        }
    }
}
