// Host stand-in for a provider of the user's own data on a device (contacts, call log, ringtones): a test
// lists what the user has in its query; the app only reads it.
package com.lge.p2p.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

public abstract class DeviceData extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert gives null and delete or update 0, unlike the device's own
     * providers, which store them.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
