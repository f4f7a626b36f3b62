package com.lge.p2p.properties;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import com.lge.p2p.module.Policies;
import com.lge.p2p.utils.Logging;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertiesProvider extends ContentProvider {

    /**
     * Behaves exactly like its parent and only adds a second class name under which the same
     * provider can be declared.
     */
    public static class OldProvider extends PropertiesProvider {}

    public PropertiesProvider() {
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare; every call opens its preferences through getContext().
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriSegmenter uriSegmenter = new UriSegmenter(uri);
        SharedPreferences preferences = getContext().getSharedPreferences(uriSegmenter.getSharedPreferenceFileName(), Context.MODE_PRIVATE);

        // Looking the key up in getAll returns a stored value of any type without knowing which
        // typed getter to use.
        Object value = preferences.getAll().get(uriSegmenter.getSharedPreferenceKey());
        // One column named VALUE; the cursor has no rows when the key is absent and one row
        // otherwise.
        MatrixCursor cursor = new MatrixCursor(new String[] {"VALUE"}, 1);
        if (value != null) {
            cursor.addRow(new Object[] {value});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // An item type, since each URI names a single value; the authority comes from
        // PropertyAuthorityPolicy.
        return "vnd.android.cursor.item/vnd." + Policies.getAnyPolicy(getContext(), PropertyAuthorityPolicy.class).getPropertyAuthority();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the same URI when written, or null when refused for a peer URI, null values or
        // an unsupported value type.
        return insertOrUpdate(uri, values) ? uri : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logging.d("delete uri : " + uri);
        boolean isTransact = false;
        UriSegmenter uriSegmenter = new UriSegmenter(uri);
        // Peer URIs are left untouched and yield 0.
        if (!uriSegmenter.isForPeer()) {
            ContentValues values = new ContentValues();
            // The key is overwritten with an empty string rather than removed, so only the String
            // branch below can run and the result is 1; a later query returns a row holding an
            // empty string, not an empty cursor.
            values.put(uriSegmenter.getSharedPreferenceKey(), "");
            SharedPreferences preferences = getContext().getSharedPreferences(uriSegmenter.getSharedPreferenceFileName(), Context.MODE_PRIVATE);
            Object value = values.valueSet().iterator().next().getValue();
            if (value instanceof Boolean) {
                preferences.edit().putBoolean(uriSegmenter.getSharedPreferenceKey(), (Boolean)value).commit();
                isTransact = true;
            } else if (value instanceof String) {
                preferences.edit().putString(uriSegmenter.getSharedPreferenceKey(), (String)value).commit();
                isTransact = true;
            } else if (value instanceof Integer) {
                preferences.edit().putInt(uriSegmenter.getSharedPreferenceKey(), (Integer)value).commit();
                isTransact = true;
            } else if (value instanceof Long) {
                preferences.edit().putLong(uriSegmenter.getSharedPreferenceKey(), (Long)value).commit();
                isTransact = true;
            } else if (value instanceof Float) {
                preferences.edit().putFloat(uriSegmenter.getSharedPreferenceKey(), (Float)value).commit();
                isTransact = true;
            }
        }
        return isTransact ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Logs the calling package, looked up from the binder's calling uid.
        Logging.d("update property from client package : " + this.getContext().getPackageManager().getNameForUid(Binder.getCallingUid()));
        return insertOrUpdate(uri, values) ? 1 : 0;
    }

    /**
     * Shared write path for insert and update: the key comes from the URI and the ContentValues
     * key is ignored, as is every entry after the first. For example, local/qpair/is_on with
     * values {x: true} stores is_on = true in qpair_pref.
     */
    boolean insertOrUpdate(Uri uri, ContentValues values) {
        Logging.d("insertOrUpdate uri : " + uri + " values : " + values);
        boolean isTransact = false;
        UriSegmenter uriSegmenter = new UriSegmenter(uri);
        if (uriSegmenter.isForPeer()) {
            return isTransact;
        }

        if (values == null) {
            return isTransact;
        }

        SharedPreferences preferences = getContext().getSharedPreferences(uriSegmenter.getSharedPreferenceFileName(), Context.MODE_PRIVATE);
        // A non-null but empty ContentValues makes next() throw NoSuchElementException.
        Object value = values.valueSet().iterator().next().getValue();
        // Only Boolean, String, Integer, Long and Float are stored; any other type, such as Double
        // or byte[], writes nothing and returns false.
        if (value instanceof Boolean) {
            preferences.edit().putBoolean(uriSegmenter.getSharedPreferenceKey(), (Boolean)value).commit();
            isTransact = true;
        } else if (value instanceof String) {
            preferences.edit().putString(uriSegmenter.getSharedPreferenceKey(), (String)value).commit();
            isTransact = true;
        } else if (value instanceof Integer) {
            preferences.edit().putInt(uriSegmenter.getSharedPreferenceKey(), (Integer)value).commit();
            isTransact = true;
        } else if (value instanceof Long) {
            preferences.edit().putLong(uriSegmenter.getSharedPreferenceKey(), (Long)value).commit();
            isTransact = true;
        } else if (value instanceof Float) {
            preferences.edit().putFloat(uriSegmenter.getSharedPreferenceKey(), (Float)value).commit();
            isTransact = true;
        }
        return isTransact;
    }

    /**
     * Splits a provider path into file and key: segment 0 picks local or peer, a segment 1 equal
     * to qpair picks the qpair file, and what remains is the key.
     */
    static class UriSegmenter {

        private final Uri mUri;

        private final List<String> mSegments;

        /**
         * Maps path prefixes to file names; buildUri reads it in reverse. The notification file
         * has no entry, so it cannot be reached through the provider.
         */
        static final Map<String, String> PREFERENCE_NAMES = Collections.unmodifiableMap(new HashMap<String, String>(4) {private static final long serialVersionUID = 0L;{
            put("local/qpair/", Properties.LOCAL_PREFERENCES);
            put("peer/qpair/", Properties.PEER_PREFERENCES);
            put("local/", Properties.LOCAL_CLIENT_PREFERENCES);
            put("peer/", Properties.PEER_CLIENT_PREFERENCES);
        }});

        UriSegmenter(Uri uri) {
            this.mUri = uri;
            this.mSegments = uri.getPathSegments();
            checkPath();
        }

        /**
         * Rejects a path of more than three segments and a first segment other than local or peer
         * in any letter case; the constructor calls this, so every instance has a valid first
         * segment.
         */
        private void checkPath() {
            if (3 < mSegments.size()) {
                throw new IllegalArgumentException("uri should have at least 3 path segments");
            }
            if (!"local".equalsIgnoreCase(mSegments.get(0)) && !"peer".equalsIgnoreCase(mSegments.get(0))) {
                throw new IllegalArgumentException("uri path should start with \"local/\" or \"peer/\"");
            }
        }

        boolean isForPeer() {
            // Drops the trailing underscore of "peer_" and compares the rest, "peer", with the
            // first segment.
            return Properties.PEER_PREFIX.substring(0, Properties.PEER_PREFIX.length() - 1).equalsIgnoreCase(mSegments.get(0));
        }

        /**
         * For /local/qpair/is_on this gives "local/qpair/", and for /peer/device_name it gives
         * "peer/".
         */
        String getFilePart() {
            String query = "qpair".equalsIgnoreCase(mSegments.get(1)) ? "qpair/" : "";
            return mSegments.get(0) + "/" + query;
        }

        String getSharedPreferenceFileName() {
            // Lowercasing lets a first segment such as "Local" match; since checkPath admits only
            // local or peer, every prefix built here has a map entry.
            return PREFERENCE_NAMES.get(getFilePart().toLowerCase());
        }

        String getSharedPreferenceKey() {
            // Strips the leading slash and the file part: /local/qpair/is_on gives is_on, and
            // /local/call/enabled gives call/enabled.
            return mUri.getPath().replaceFirst("/(" + getFilePart() + ")?", "");
        }

        /**
         * Each file name appears once in the map, so at most one prefix matches; for qpair_pref
         * and is_on the path is local/qpair/is_on, and an unknown file leaves the path as the bare
         * key.
         */
        static Uri buildUri(String sharedPreferenceFileName, String sharedPreferenceKey, Context context) {
            String mFilePart = "";
            for (String filePart : PREFERENCE_NAMES.keySet()) {
                String filenameFromPreferenceNames = PREFERENCE_NAMES.get(filePart);
                if (filenameFromPreferenceNames.equals(sharedPreferenceFileName)) {
                    mFilePart = filePart;
                }
            }
            String authority = Policies.getAnyPolicy(context, PropertyAuthorityPolicy.class).getPropertyAuthority();
            return new Uri.Builder().scheme("content").authority(authority).path(mFilePart + sharedPreferenceKey).build();
        }
    }
}
