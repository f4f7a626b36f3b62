/*
 * Lets callers build an Intent later, once a Context exists; the factory returns an anonymous
 * provider whose getIntent opens P2PCallEditDeclineMsg with the captured id and message as extras.
 */
package com.lge.p2pclients.call.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

import com.lge.p2pclients.call.settings.P2PCallEditDeclineMsg;

public abstract class P2PCallIntentProvider {
    public abstract Intent getIntent(Context context);

    public static P2PCallIntentProvider getStartEditQuickMessageIntentProvider(
            final ResourceCursorAdapter adapter, final int position, final int id, final String message) {
        return new P2PCallIntentProvider() {
            public Intent getIntent(Context context) {
                Cursor cursor = adapter.getCursor();

                // Moves the adapter's shared cursor; the extras come from the captured arguments,
                // not from this row.
                cursor.moveToPosition(position);

                Intent intent = new Intent(context, P2PCallEditDeclineMsg.class);

                intent.putExtra("_id", id);
                intent.putExtra("message", message);

                return intent;
            }
        };
    }
}
