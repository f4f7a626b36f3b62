/*
 * Holds constants shared by the file code: sentinel ids, chunk size, transfer status codes, intent
 * extra keys, numeric result codes and their ack strings. checkResult maps a result code to an ack
 * string.
 */
package com.lge.p2p.files;

public class Files {
    /**
     * Means no specific queue row; sendQueuedFile then takes the oldest row, and
     * getFirstQueuedFile queries with QUERY_OLDEST.
     */
    public static final long EMPTY_ID = -1;
    /**
     * The request id used when the request carried none. With this id, a failed insert removes no
     * rows, and it is passed to cancel during lifecycle cleanup.
     */
    public static final int ERROR_REQ_ID = -1;

    /**
     * 300 * 1024 = 307200 bytes per chunk; FileInfo divides the file length by this, rounding up.
     */
    public static final int SPLIT_BUFFER_SIZE = 300 * 1024;
    public static final int BIG_FILE_LEN = 10 * 1024 * 1024;

    public static final int FILE_TRANSFER_START = 0xc9;
    public static final int FILE_TRANSFERRING = 0xca;
    public static final int FILE_TRANSFER_SUCCESS = 0xcb;
    public static final int FILE_TRANSFER_FAIL = 0xcc;

    public static final String EXTRA_KEY_RETURN = "com.lge.wman.KEY_RETURN";
    public static final String EXTRA_KEY_RESPONSE = "com.lge.wman.KEY_RESPONSE";
    public static final String EXTRA_KEY_ERROR_CODE = "com.lge.wman.KEY_ERROR_CODE";
    public static final String EXTRA_KEY_ERROR_TEXT = "com.lge.wman.KEY_ERROR_TEXT";
    public static final String EXTRA_KEY_ID = "com.lge.wman.KEY_ID";
    public static final String EXTRA_FILE_RESULT = "extra_file_result";

    public static final String INTENT_KEY_FILE_REQ_ID = "com.lge.wman.KEY_FILE_REQ_ID";
    public static final String INTENT_KEY_FILE_URI_LIST = "com.lge.wman.KEY_FILE_URI_LIST";

    /**
     * Codes 1 and 2 match FileInfo.checkSendData's results, and 4 is what insertQueue returns on
     * failure.
     */
    public static final int RESULT_ERROR_FILEURI = 1;
    public static final int RESULT_ERROR_FILE_DEST = 2;
    public static final int RESULT_ERROR_FIND_A_FILE = 3;
    public static final int RESULT_ERROR_SAVE = 4;
    public static final int RESULT_ERROR_UNKNOWN = 5;

    public static final int RESULT_ERROR_QMEMO_OFF = 10;
    public static final int RESULT_ERROR_RECEIVED_DATA = 100;
    public static final int RESULT_ERROR_DUPLICATED_SAVE = 101;
    public static final int RESULT_ERROR_RECEIVED_NOSPACE = 102;
    public static final int RESULT_ERROR_FILE_DELETED = 103;
    public static final int RESULT_ERROR_CANT_MAKE_FILE = 104;

    /**
     * -1 is the success value, matching insertQueue and checkSendData.
     */
    public static final int RESULT_OK = -1;

    public static final String ACK_RESULT_OK = "ACK_RESULT_OK";
    public static final String ACK_RESULT_ERROR_DATA = "ACK_RESULT_ERROR_DATA";
    public static final String ACK_RESULT_CANT_MAKE_FILE = "ACK_RESULT_CANT_MAKE_FILE";
    public static final String ACK_RESULT_MIXED_FILE = "ACK_RESULT_MIXED_FILE";
    public static final String ACK_RESULT_ERROR_DUPLICATED_SAVE = "ACK_RESULT_ERROR_DUPLICATED_SAVE";
    public static final String ACK_RESULT_NOSPACE = "ACK_RESULT_NOSPACE";
    public static final String ACK_RESULT_FILE_DELETED = "ACK_RESULT_FILE_DELETED";
    public static final String ACK_RESULT_CANT_SAVE = "ACK_RESULT_CANT_SAVE";
    public static final String ACK_RESULT_CONCAT_TIMEOUT = "ACK_RESULT_CONCAT_TIMEOUT";
    public static final String ACK_RESULT_UNKNOWN = "ACK_RESULT_UNKNOWN";

    /**
     * Only the six listed codes map to an error string. Every other value, including RESULT_OK, 1
     * to 4 and RESULT_ERROR_QMEMO_OFF, falls to ACK_RESULT_OK. For example, 102 gives
     * ACK_RESULT_NOSPACE, while 4 gives ACK_RESULT_OK.
     */
    public static String checkResult(final int result) {
        switch (result) {
            // file ack
            case RESULT_ERROR_RECEIVED_DATA:
                return ACK_RESULT_ERROR_DATA;
            case RESULT_ERROR_CANT_MAKE_FILE:
                return ACK_RESULT_CANT_MAKE_FILE;
            case RESULT_ERROR_RECEIVED_NOSPACE:
                return ACK_RESULT_NOSPACE;
            case RESULT_ERROR_DUPLICATED_SAVE:
                return ACK_RESULT_ERROR_DUPLICATED_SAVE;
            case RESULT_ERROR_FILE_DELETED:
                return ACK_RESULT_FILE_DELETED;
            case RESULT_ERROR_UNKNOWN:
                return ACK_RESULT_UNKNOWN;
            default:
                return ACK_RESULT_OK;
        }
    }
}
