/*
 * Stores the call settings as name/value rows in one SQLite table and serves them through the
 * ContentProvider interface. When the provider is created, a nested SQLiteOpenHelper opens the
 * database. If the table was just created, the helper clears a shared static flag, and the
 * provider then seeds one row per setting key by running its own query and insert. Queries and
 * updates address either the whole table or a single row by numeric id. Inserts and successful
 * updates send change notifications to observers.
 */
package com.lge.p2pclients.call.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lge.p2pclients.call.utils.P2PCallUtils;

public class P2PCallSettingsProvider extends ContentProvider {
	
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE_STR = "value_str";
	public static final String KEY_VALUE_INT = "value_int";
	public static final String KEY_ID = "_id";
	public static final String KEY_USE_NOTIFICATION = "use_nofitication";
	public static final String KEY_SELECT_RINGTONE = "select_ringtone";
	public static final String KEY_RINGTONE_VOLUME = "ringtone_volume";
	public static final String KEY_USE_VIBRATION = "use_vibration";
	public static final String KEY_DECLINE_MESSAGE = "use_decline_message";
	public static final String KEY_ENABLE_REMOTE_ANSWERCALL = "enable_remote_answercall";

	/**
	 * Each index is a position in mkeys and in both initial-value arrays, so all four must stay in
	 * the same order.
	 */
	public static final int INDEX_USE_NOTIFICATION = 0;
	public static final int INDEX_SELECT_RINGTONE = 1;
	public static final int INDEX_RINGTONE_VOLUME = 2;
	public static final int INDEX_USE_VIBRATION = 3;
	public static final int INDEX_DECLINE_MESSAGE = 4;
	public static final int INDEX_ENABLE_REMOTE_ANSWERCALL = 5;

	private static final String TAG = "P2PCallSettingsProvider";
	private static final String AUTHORITY = "com.lge.p2pclients.call.db.P2PCallSettingsProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/p2pcallsettings");

	/**
	 * Match codes that URI_MATCHER returns for the table path and for the table path followed by a
	 * numeric id.
	 */
	private static final int P2PCALLSETTINGS = 1;
	private static final int P2PCALLSETTINGS_ID = 2;
	private static final UriMatcher URI_MATCHER;
	public static final String[]  P2PCALLSETTINGS_PROJECTION = {
		KEY_ID, KEY_NAME, KEY_VALUE_STR, KEY_VALUE_INT
	};

	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "p2pcallsettings", P2PCALLSETTINGS);
		URI_MATCHER.addURI(AUTHORITY, "p2pcallsettings/#", P2PCALLSETTINGS_ID);
	}

	/**
	 * This order decides which row is seeded first, and so the _id each setting gets on a fresh
	 * database.
	 */
	private String[] mkeys= {
			KEY_USE_NOTIFICATION,
			KEY_SELECT_RINGTONE,
			KEY_RINGTONE_VOLUME,
			KEY_USE_VIBRATION,
			KEY_DECLINE_MESSAGE,
			KEY_ENABLE_REMOTE_ANSWERCALL
			};

	private String[] mInitialValueOfString =
		{
			"",
			"",
			"",
			"",
			"",
			""
		};

	/**
	 * Paired by position with mkeys, so a new database starts with use_nofitication and
	 * enable_remote_answercall set to 1 and the other settings set to 0.
	 */
	private int[] mInitialValueOfValue =
		{
			1,
			0,
			0,
			0,
			0,
			1
		};

	public static final String DATABASE_TABLE= "p2pcallsettings";
	private SQLiteDatabase mP2PCallsettingsDB;
	// Cleared when the database is freshly created so that default rows get inserted
	private static boolean mIsInitialized = true;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			P2PCallUtils.logd(TAG, "onCreate() - set mIsInitialized false");
			// getWritableDatabase runs this callback before it returns, so the provider's onCreate
			// sees the cleared flag straight away.
			mIsInitialized = false;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			P2PCallUtils.logw(TAG, (new StringBuilder()).append("Upgrading database from version ").append(oldVersion).append(" to ").append(newVersion).append(", which will destroy all old data").toString());
			db.execSQL("DROP TABLE IF EXISTS p2pcallsettings");
			// Dropping the table and recreating it also clears mIsInitialized, so the default rows
			// are seeded again after an upgrade.
			onCreate(db);
		}
	}
	private static final String DATABASE_NAME = "p2pcallsettings.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Defines the columns _id, name, value_str and value_int; value_int defaults to 0 when an
	 * insert omits it.
	 */
	private static final String DATABASE_CREATE =
		    "    create table if not exists " + DATABASE_TABLE +
		    "   (                                                   _id integer primary key autoincrement, name text ,                             value_str number text ,                      value_int integer default 0                     )                                                   ";
	public static final String DEFAULT_SORT_ORDER = "_idDESC";
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	@Override
	public String getType(Uri uri) {
		return null;
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Starting at 0 means a caught exception falls through to the throw below.
		// SQLiteDatabase.insert itself returns -1 on failure, which the same check rejects.
		long rowID = 0;
		try {
			// The table is fixed, so uri is used only in the error message; init passes null here.
			rowID = mP2PCallsettingsDB.insert(DATABASE_TABLE, "", values);
		} catch (SQLiteException e) {
			Log.e(TAG, "error DB insert", e);
		}
		if(rowID > 0) {
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			// Observers are told about the URI of the new row, for example .../p2pcallsettings/4.
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}

		throw new SQLException((new StringBuilder()).append("Failed to insert row into ").append(uri).toString());
	}

	@Override
	public boolean onCreate() {
		P2PCallUtils.logd(TAG, "P2PCallSettingsProvider onCreate()");
		P2PCallUtils.logd(TAG, (new StringBuilder()).append("mIsInitialized : ").append(mIsInitialized).toString());
		Context context = getContext();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			// Creates the file or upgrades it if needed, which may run the helper callbacks above.
			mP2PCallsettingsDB = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.e(TAG, (new StringBuilder()).append("DB exception : ").append(e).toString());
			return false;
		}
		// Seeding happens only when the helper has just created the table in this process.
		if(!mIsInitialized) {
			P2PCallUtils.logd(TAG, "onCreate() - mIsInitialized == false");
			init();
			mIsInitialized = true;
		}
		return mP2PCallsettingsDB != null ? true : false;
	}
	private void init()
	{
		if(!mIsInitialized)
		{
			// CONTENT_URI matches the whole table. The empty-count check keeps an existing
			// database from getting duplicate rows.
			Cursor c = query(CONTENT_URI, P2PCALLSETTINGS_PROJECTION, null, null, null);
			if(c != null && c.getCount() == 0)
			{
				for(int i = 0; i < mkeys.length; i++)
				{
					P2PCallUtils.logd(TAG,(new StringBuilder()).append("init()  i == ").append(i).toString());
					// Sets the remote-answer default to 1 whatever its array entry holds.
					if(mkeys[i].equals(KEY_ENABLE_REMOTE_ANSWERCALL)) {
						mInitialValueOfValue[i] = 1;
					}

					ContentValues values = new ContentValues();
					values.put("name", mkeys[i]);
					// Both helpers only read the in-memory arrays at index i and log the result.
					values.put(KEY_VALUE_STR,getStringValueFromPreference(i));
					values.put(KEY_VALUE_INT, getIntValueFromPreference(i));
					insert(null, values);
				}

				c.close();
			} else if(c != null)
			{
				c.close();
			}
			// Kept set here as well as by the caller, so init does nothing if it is called again.
			mIsInitialized = true;
		}
	}
	private String getStringValueFromPreference(int index)
	{
		String return_value = mInitialValueOfString[index];
		P2PCallUtils.logd(TAG,(new StringBuilder()).append("[getStringValueFromPreference] index = ").append(index).toString());
		P2PCallUtils.logd(TAG,(new StringBuilder()).append("[getStringValueFromPreference] return = ").append(return_value).toString());
		return return_value;
	}

	private int getIntValueFromPreference(int index)
	{
		int return_value = mInitialValueOfValue[index];
		P2PCallUtils.logd(TAG,(new StringBuilder()).append("[getIntValueFromPreference] index = ").append(index).toString());
		P2PCallUtils.logd(TAG,(new StringBuilder()).append("[getIntValueFromPreference] return = ").append(return_value).toString());
		return return_value;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(DATABASE_TABLE);
		// For .../p2pcallsettings/5 the path segments are [p2pcallsettings, 5], which gives the
		// clause _id = 5. The # in the pattern guarantees the segment is numeric.
		if(URI_MATCHER.match(uri) == P2PCALLSETTINGS_ID) {
			sqlBuilder.appendWhere((new StringBuilder()).append("_id").append(" = ").append(uri.getPathSegments().get(1)).toString());
		}
		// Sorting by _id ascending returns the seeded rows in mkeys order.
		if(sortOrder == null || TextUtils.isEmpty(sortOrder)) {
			sortOrder = KEY_ID;
		}
		Cursor c = sqlBuilder.query(mP2PCallsettingsDB, projection, selection, selectionArgs, null, null, sortOrder);
		if(c != null) {
			// Registers the cursor for the notifyChange calls made by insert and update.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		switch(URI_MATCHER.match(uri))
		{
		case P2PCALLSETTINGS:
			P2PCallUtils.logd(TAG, (new StringBuilder()).append("update()  P2PCALLSETTINGS  selection = ").append(selection).toString());
			try {
				// After an SQLException, onCreate reopens the database and the update is retried
				// once; an exception from the retry is not caught.
				count = mP2PCallsettingsDB.update(DATABASE_TABLE, values, selection, selectionArgs);
			} catch(SQLException se) {
				Log.e(TAG, "db is null make it!!", se);
				onCreate();
				count = mP2PCallsettingsDB.update(DATABASE_TABLE, values, selection, selectionArgs);
			}
			break;
		case P2PCALLSETTINGS_ID:
			P2PCallUtils.logd(TAG, "update()  CALLSETTINGS_ID ");
			try {
				// For .../p2pcallsettings/3 with the selection name=?, the clause becomes _id = 3
				// AND (name=?). selectionArgs bind only to the caller's part.
				count = mP2PCallsettingsDB.update(DATABASE_TABLE, values,
						(new StringBuilder()).append("_id").append(" = ").append(uri.getPathSegments().get(1)).append(!TextUtils.isEmpty(selection) ? (new StringBuilder()).append(" AND (").append(selection).append(")").toString() : "").toString(),
						selectionArgs);
			} catch(SQLiteException e) {
				Log.e(TAG, "DB update exception : ", e);
				// Returns -1 to signal the failure and skips the notification below.
				return -1;
			}
			break;
		default:
			throw new IllegalArgumentException((new StringBuilder()).append("Unknown URI ").append(uri).toString());
		}
		// Reached only after a successful update, and it notifies on the URI the caller passed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
