package com.lge.p2pclients.call.settings;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lge.p2pclients.call.R;
import com.lge.p2pclients.call.db.P2PCallSettingsProvider;
import com.lge.p2pclients.call.utils.P2PCallIntentProvider;

/**
 * The messages a call can be declined with, kept in P2PCallSettingsProvider as rows named
 * "decline_message". Started without "_id" it lists them, and a tap opens the one picked here
 * (extras "_id" and "message") for editing; Save writes it back.
 */
public class P2PCallEditDeclineMsg extends Activity {

    private static final String NAME = "decline_message";

    private ResourceCursorAdapter mAdapter;

    /** The messages as _id and message; the defaults are stored on first use. */
    public static Cursor query(Context context) {
        String[] projection = {"_id", "value_str AS message"};
        String[] args = {NAME};
        Cursor c = context.getContentResolver().query(P2PCallSettingsProvider.CONTENT_URI, projection, "name=?", args, null);
        if (c != null && c.getCount() == 0) {
            c.close();
            for (String message : context.getResources().getStringArray(R.array.p2pcall_decline_message_list)) {
                ContentValues values = new ContentValues();
                values.put(P2PCallSettingsProvider.KEY_NAME, NAME);
                values.put(P2PCallSettingsProvider.KEY_VALUE_STR, message);
                context.getContentResolver().insert(P2PCallSettingsProvider.CONTENT_URI, values);
            }
            c = context.getContentResolver().query(P2PCallSettingsProvider.CONTENT_URI, projection, "name=?", args, null);
        }
        return c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int id = getIntent().getIntExtra("_id", -1);
        if (id == -1) {
            ListView list = new ListView(this);
            mAdapter = new ResourceCursorAdapter(this, android.R.layout.simple_list_item_1, query(this), 0) {
                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    ((TextView) view).setText(cursor.getString(1));
                }
            };
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    startActivity(P2PCallIntentProvider.getStartEditQuickMessageIntentProvider(mAdapter, position,
                            (int) rowId, ((TextView) view).getText().toString()).getIntent(P2PCallEditDeclineMsg.this));
                }
            });
            setContentView(list);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText message = new EditText(this);
        message.setText(getIntent().getStringExtra("message"));
        Button save = new Button(this);
        save.setText(R.string.p2pcall_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put(P2PCallSettingsProvider.KEY_VALUE_STR, message.getText().toString());
                getContentResolver().update(ContentUris.withAppendedId(P2PCallSettingsProvider.CONTENT_URI, id),
                        values, null, null);
                finish();
            }
        });
        layout.addView(message);
        layout.addView(save);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.changeCursor(query(this));
        }
    }
}
