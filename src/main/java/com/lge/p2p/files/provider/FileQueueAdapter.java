/*
 * Static facade over one FileQueueHelper for the file send queue. onCreate opens the database once
 * and publishes the adapter, and getAdapter hands it out (null before onCreate or after
 * onDestory). Each instance method maps an integer type code to one helper call, all through the
 * static sHelper, so onCreate must have run before any of them.
 */
package com.lge.p2p.files.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lge.p2p.files.provider.FileQueue.Columns;
import com.lge.protocols.protobuffer.PeerIntent;

public class FileQueueAdapter {
    public static final int ALL = 0;
    public static final int ALL_ID = 1;
    public static final int DELETE_ID = 10;
    public static final int DELETE_OLD = 11;
    public static final int DELETE_URI = 12;
    public static final int DELETE_ALL = 13;
    public static final int DELETE_FILE_REQ_ID = 14;
    public static final int UPDATE_ID = 20;
    public static final int QUERY_OLDEST = 30;

    /**
     * The two statics are set together in onCreate; sAdapter doubles as the "already opened" flag.
     */
    private static FileQueueAdapter sAdapter = null;
    private static FileQueueHelper sHelper = null;


    public static FileQueueAdapter getAdapter() {
        return sAdapter ;
    }

    /**
     * Repeated calls do nothing while an adapter exists, so the database is opened only once per
     * create/destroy cycle.
     */
    public static void onCreate(Context context) {
        if (sAdapter == null) {
            sHelper = new FileQueueHelper(context);

            sHelper.open();

            sAdapter = new FileQueueAdapter();
        }
    }

    /**
     * sHelper keeps its reference after close, but with sAdapter null the next onCreate builds and
     * opens a new helper.
     */
    public static void onDestory() {
        if (sHelper != null) {
            sHelper.close();
        }
        sAdapter = null ;
    }

    /**
     * Stamps the row with the current time, which getOldestFile and deleteOldQueue order by;
     * returns the new row id from SQLiteDatabase.insert, which is -1 on failure.
     */
    public long insertAll (String fileUri, String fileDest, String intentType, PeerIntent i, PeerIntent callbackIntent, int fileReqId) {
        ContentValues v = getValues(fileUri, fileDest, System.currentTimeMillis(), intentType, i, callbackIntent, fileReqId);

        return sHelper.insert(v);
    }

    /**
     * A null argument, or a requestTime of -1, leaves that column out, so the row stores NULL
     * there; req_id is stored in every case. Intents are stored as their protobuf bytes. The 7
     * only sizes the initial map.
     */
    private ContentValues getValues(String fileUri, String fileDest, long requestTime, String intentType, PeerIntent i, PeerIntent callbackIntent, int fileReqId) {
        ContentValues v = new ContentValues(7);
        if (fileUri != null)
            v.put(Columns.FILE_URI, fileUri);

        if (fileDest != null)
            v.put(Columns.FILE_PATH, fileDest);

        if (requestTime != -1)
            v.put(Columns.REQUEST_TIME, requestTime);

        if (intentType != null)
            v.put(Columns.INTENT_TYPE, intentType);

        if (i != null)
            v.put(Columns.INTENT, i.toByteArray());

        if (callbackIntent != null)
            v.put(Columns.CB_INTENT, callbackIntent.toByteArray());

        v.put(Columns.REQ_ID, fileReqId);

        return v;
    }

    /**
     * where is bound as the single argument for the id, uri and req-id cases and ignored for
     * DELETE_OLD and DELETE_ALL. DELETE_OLD and any unknown code return 0, because deleteOldQueue
     * reports no count.
     */
    public int delete(int deleteType, String where) {
        int result = 0;

        switch(deleteType) {
        case DELETE_ID:
            result = sHelper.deleteQueueById(where);
            break;
        case DELETE_OLD:
            sHelper.deleteOldQueue();
            break;
        case DELETE_URI:
            result = sHelper.deleteQueueByUri(where);
            break;
        case DELETE_FILE_REQ_ID:
            result = sHelper.deleteQueueByFileReqId(where);
            break;
        case DELETE_ALL:
            result = sHelper.deleteAllQueue();
            break;
        }

        return result;
    }

    /**
     * Only UPDATE_ID is handled; any other code updates nothing and returns 0.
     */
    public int update(int updateType, ContentValues values, long id) {
        int count = 0;
        switch(updateType) {
        case UPDATE_ID:
            count = sHelper.updateQueue(id, values);
            break;
        }

        return count;
    }

    /**
     * id is used only by ALL_ID. An unknown code returns null, and the caller owns and must close
     * any returned cursor.
     */
    public Cursor query(int queryType, long id) {
        Cursor c = null;

        switch(queryType) {
        case QUERY_OLDEST:
            c = sHelper.getOldestFile();
            break;
        case ALL:
            c = sHelper.getAllFiles();
            break;
        case ALL_ID:
            c = sHelper.getFileById(id);
            break;
        }

        return c;
    }
}
