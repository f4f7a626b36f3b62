/*
 * Names the columns of the file queue table and gives each a fixed cursor index. The COLUMN_
 * constants are positions in QUERY_COLUMNS, so a cursor queried with that projection reads
 * request_time at index 3 because it is the fourth entry.
 */
package com.lge.p2p.files.provider;

import android.provider.BaseColumns;

public class FileQueue {
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_FILE_URI = 1;
    public static final int COLUMN_FILE_PATH = 2;
    public static final int COLUMN_REQUEST_TIME = 3;
    public static final int COLUMN_INTENT = 4;
    public static final int COLUMN_CB_INTENT = 5;
    public static final int COLUMN_INTENT_TYPE = 6;
    public static final int COLUMN_REQ_ID = 7;

    public static final class Columns implements BaseColumns {
        public static final String FILE_URI = "file_uri";
        public static final String FILE_PATH = "file_path";
        public static final String REQUEST_TIME = "request_time";
        public static final String INTENT = "intent";
        public static final String CB_INTENT = "cb_intent";
        public static final String REQ_ID = "req_id";
        public static final String INTENT_TYPE = "intent_type";

        /**
         * This order sets the cursor indexes, not the table's column order: the table declares
         * req_id before intent_type, but in this projection intent_type is 6 and req_id is 7,
         * matching COLUMN_INTENT_TYPE and COLUMN_REQ_ID.
         */
        static final String[] QUERY_COLUMNS = new String[] {
                _ID,
                FILE_URI,
                FILE_PATH,
                REQUEST_TIME,
                INTENT,
                CB_INTENT,
                INTENT_TYPE,
                REQ_ID,
         };
    }
}
