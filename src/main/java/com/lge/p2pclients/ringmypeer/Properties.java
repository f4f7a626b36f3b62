/*
 * Reads a single peer property from a content provider. getProperty appends the property name to a
 * fixed content URI, queries it, and returns the first column of the first row. It returns null
 * when the query yields no cursor or no rows. Subclasses supply getVersion on top of this.
 */
package com.lge.p2pclients.ringmypeer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public abstract class Properties {
    private Context context = null;

    public abstract int getVersion();

    public Properties(Context context) {
        this.context = context;
    }

    private static final String PEER_QPAIR =
            "content://com.lge.qpair.property/peer/qpair/";

    public String getProperty(String property) {
        String uriString = PEER_QPAIR + property;
        return getPeerProperty(uriString);
    }

    private String getPeerProperty(String uriString) {

        Uri uri = Uri.parse(uriString);
        // query may return null. The finally block closes the cursor only when one exists, so the
        // empty case returns null without leaving a cursor open.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String result = null;
        try {
            if (c != null && c.moveToFirst()) {
                Log.e("Properties", "cursor.getString(0):" + c.getString(0));
                result = c.getString(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

}
