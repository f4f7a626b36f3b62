package com.lge.p2p.msg.mms.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content queries that report a refused permission instead of throwing; hands on to the
 * platform's MMS library.
 */
public final class SqliteWrapper {
    /**
     * Static methods only; never instantiated.
     */
    private SqliteWrapper() {
    }

    public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return com.google.android.mms.util.SqliteWrapper.query(context, resolver, uri, projection, selection,
                selectionArgs, sortOrder);
    }
}
