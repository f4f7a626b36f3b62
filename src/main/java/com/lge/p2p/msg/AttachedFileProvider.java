/*
 * Stores byte payloads as files in the app's files directory and serves them through a content
 * provider backed by one SQLite table that maps a row id to the file path, a generated content
 * name and a MIME type. insertData writes the file and inserts a row through the resolver, getting
 * back a numeric row URI. query, getType and openFile read by that numeric URI, while delete
 * accepts either the id or the content name. resetCache removes files by name prefix and deletes
 * their rows by content name.
 */
package com.lge.p2p.msg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AttachedFileProvider extends ContentProvider {

	private final static String TAG = "AttachedFileProvider";

	// URI
	public static final String CONTENT_URI_SCHEME = "content:";
	public static final String AUTHORITY = "p2pmsg";

	public static final String CONTENT_URI = CONTENT_URI_SCHEME + "//" + AUTHORITY + "/";

	// URI matchers
	private static final String ATTACH_PATH = "attach";
	private static final int ATTACH_URI = 1; // Content URI to the table as a whole
	private static final int READ_URI   = 2;
	private static final int CONTENT_NAME_URI = 3; // content name URI
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// DB
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "p2pmsgfiles.db";

	// Tables
	public class AttachTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_attaches";
		/**
		 * Named _data because ContentProvider.openFileHelper reads the file path from a column
		 * with this name.
		 */
		public static final String DATA = "_data";
		public static final String ID = "_id";
		public static final String CONTENT_NAME = "cn"; // used for identify content
		public static final String CONTENT_TYPE = "ct";

		private AttachTable() {}
	}

	// projection
	private static final HashMap<String, String> ATTACH_COLUMN_PROJECTION_MAP;
	static {
		// Registration order matters because UriMatcher takes the first child that matches a
		// segment. The segment "attach" resolves to ATTACH_URI ahead of the wildcards, a numeric
		// segment such as 7 resolves to READ_URI, and any other single segment, such as a content
		// name, resolves to CONTENT_NAME_URI.
		sUriMatcher.addURI(AUTHORITY, ATTACH_PATH, ATTACH_URI);
		sUriMatcher.addURI(AUTHORITY, "#", READ_URI);
		sUriMatcher.addURI(AUTHORITY, "*", CONTENT_NAME_URI);

		// Identity map that query's builder uses to translate requested column names; the four
		// table columns are the names it knows.
		ATTACH_COLUMN_PROJECTION_MAP = new HashMap<String, String>();

		ATTACH_COLUMN_PROJECTION_MAP.put(AttachTable.ID  , AttachTable.ID);
		ATTACH_COLUMN_PROJECTION_MAP.put(AttachTable.DATA, AttachTable.DATA);
		ATTACH_COLUMN_PROJECTION_MAP.put(AttachTable.CONTENT_NAME, AttachTable.CONTENT_NAME);
		ATTACH_COLUMN_PROJECTION_MAP.put(AttachTable.CONTENT_TYPE, AttachTable.CONTENT_TYPE);
	}
	/**
	 * Counter appended to content names so that two files made in the same millisecond for the
	 * same sender still get distinct names. It is only changed inside the synchronized insertData.
	 */
	private static int sNameCounter = 0;

	private static class AttachDBHelper extends SQLiteOpenHelper {

		/** SQL query strings */
		private static final String SQL_QUERY_CREATE = "CREATE TABLE " + AttachTable.TABLE_NAME + " ("
				+ AttachTable.ID        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AttachTable.DATA      + " TEXT NOT NULL, "
				+ AttachTable.CONTENT_NAME + " TEXT NOT NULL, "
				+ AttachTable.CONTENT_TYPE + " TEXT NOT NULL);";

		private static final String SQL_QUERY_DROP = "DROP TABLE IF EXISTS " + AttachTable.TABLE_NAME + ";";


		public AttachDBHelper(Context c) {
			super(c, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_QUERY_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table with all its rows and recreates it empty.
			db.execSQL(SQL_QUERY_DROP);
			onCreate(db); // create new one
		}

	}

	/**
	 * Directory holding the attachment files. It is static so that the static insertData and
	 * resetCache can reach it without a provider instance.
	 */
	private static File sFilesDir;
	/**
	 * Finds the row with this content name and revokes read grants on that row's numeric URI, the
	 * form insertData hands out. When zero or several rows match, nothing is revoked and only an
	 * error is logged.
	 */
	private void revokePermission(final String contentName) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = db.query(AttachTable.TABLE_NAME,
				new String[] { AttachTable.ID },
				AttachTable.CONTENT_NAME + " = ?",
				new String[] { contentName },
				null, null, null);
		String idString=null;
		if (cur != null) {
			try {
				if (cur.getCount() == 1 && cur.moveToFirst()) {
					idString = cur.getString(0);
					Uri uri = Uri.parse(CONTENT_URI + idString);
					getContext().revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
				    Log.e(TAG, "cur.count()!=1: " +
				                    contentName);
				}
			} finally {
				cur.close();
			}
		} else {
		    Log.e(TAG, "cur==null: " + contentName);
		}
	}


	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int delRows = 0;

		switch (sUriMatcher.match(uri)) {
		case READ_URI:
			// The single path segment is the row id, and a caller's where clause is ANDed after
			// it. For example, id 7 with where "ct = ?" becomes "_id = 7 AND (ct = ?)".
			String idStr = uri.getPathSegments().get(0);
			delRows = db.delete(AttachTable.TABLE_NAME,
					AttachTable.ID + " = " + idStr
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case CONTENT_NAME_URI:
			String contentName = uri.getPathSegments().get(0);
			// Grants are revoked before the row is removed, because revokePermission needs the row
			// to find its id.
			revokePermission(contentName);

			// content name is bound as the first argument, ahead of the caller's ones
			String[] nameArgs;
			// With where "ct = ?" and whereArgs {"image/png"}, the arguments become {name,
			// "image/png"}, so each ? still lines up with its value.
			if (whereArgs == null) {
				nameArgs = new String[] { contentName };
			} else {
				nameArgs = new String[whereArgs.length + 1];
				nameArgs[0] = contentName;
				System.arraycopy(whereArgs, 0, nameArgs, 1, whereArgs.length);
			}
			delRows = db.delete(AttachTable.TABLE_NAME,
					AttachTable.CONTENT_NAME + " = ? "
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					nameArgs);
			break;

		default:
			// ATTACH_URI cannot be deleted; only row URIs and content-name URIs can.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		return delRows;
	}

	@Override
	public String getType(Uri uri) {
		// Returned when the id matches no row or more than one row. Any URI other than a row URI
		// throws instead.
		String type = "*/*";

		switch (sUriMatcher.match(uri)) {
		case READ_URI:
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor cur = db.query(AttachTable.TABLE_NAME,
					new String[] { AttachTable.CONTENT_TYPE },
					AttachTable.ID + " = ?",
					new String[] { uri.getLastPathSegment() },
					null, null, null);
			if (cur != null) {
				try {

					if (cur.getCount() == 1 && cur.moveToFirst()) {
						type = cur.getString(0);
					} else {
					    Log.e(TAG, "cur.count()!=1: " +
					                    uri);
					}
				} finally {
					cur.close();
				}
			} else {
			    Log.e(TAG, "cur==null: " + uri);
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri newUri = null;

		switch (sUriMatcher.match(uri)) {
		case ATTACH_URI:
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			long newRowId = db.insert(AttachTable.TABLE_NAME, null, values);

			// SQLiteDatabase.insert returns -1 on failure, which surfaces as an
			// IllegalArgumentException rather than a null URI.
			if (newRowId > 0) {
				getContext().getContentResolver().notifyChange(uri, null);

				newUri = Uri.parse(CONTENT_URI + newRowId);
			} else {
				throw new IllegalArgumentException("Illegal URI: " + uri);
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		return newUri;
	}

	private AttachDBHelper mDbHelper = null;

	@Override
	public boolean onCreate() {
		mDbHelper = new AttachDBHelper(getContext());
		// Only the first provider instance or insertData call fills the shared directory; later
		// ones keep the value already set.
		if(sFilesDir == null){
			sFilesDir = getContext().getFilesDir();
			Log.d(TAG, "set mFilesDir: "+sFilesDir);
		}
		return true;
	}

	/**
	 * Resolves a row URI to its stored file path. An unknown row gives an empty string after
	 * logging, while a null cursor or a non-row URI raises FileNotFoundException.
	 */
	private String getAttachedfileLocation(Context context, Uri uri) throws FileNotFoundException{
		String fileLocation = "";
		if(context == null) throw new FileNotFoundException("null == context, uri: "+uri.toString());

		switch (sUriMatcher.match(uri)) {
		case READ_URI:
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor cur = db.query(AttachTable.TABLE_NAME,
					new String[] { AttachTable.DATA },
					AttachTable.ID + " = ?",
					new String[] { uri.getLastPathSegment() },
					null, null, null);
			if (cur != null) {
				try {
					if (cur.getCount() == 1 && cur.moveToFirst()) {
						fileLocation = cur.getString(0);
					} else {
					    Log.e(TAG, "cur.count()!=1: " +
					                   uri);
					}
				} finally {
					cur.close();
				}
			} else {
				throw new FileNotFoundException("cur==null: "+uri.toString());
			}
			break;
		default:
			throw new FileNotFoundException("Unsupported uri: "+uri.toString());
		}
		return fileLocation;
	}
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

		Context context = getContext();
		String fileLocation = getAttachedfileLocation(context, uri);
		/* If the path(uri) is not in mFilesDir, it should be rejected */
		try{
		// The stored path and the files directory are both canonicalised, which resolves ".."
		// segments and symbolic links. The file is served only when its canonical path begins with
		// the directory's; otherwise, or if canonicalisation throws, null is returned.
		File filePath = new File(fileLocation);
		String fileCanonical = filePath.getCanonicalPath();
		String dirCanonical = sFilesDir.getCanonicalPath();
		if(!fileCanonical.startsWith(dirCanonical.toString())){
			return null;
		}
		}catch(IOException e){
			return null;
		}

		// openFileHelper queries this same URI for the _data column and opens that path in the
		// requested mode, so query must keep answering row URIs.
		ParcelFileDescriptor pfd = openFileHelper(uri, mode);

		return pfd;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor cur = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case READ_URI:
			qb.setTables(AttachTable.TABLE_NAME);
			qb.setProjectionMap(ATTACH_COLUMN_PROJECTION_MAP);
			// The row id from the URI is fixed into the WHERE clause, and the builder ANDs any
			// caller selection with it.
			qb.appendWhere(AttachTable.ID + " = " + uri.getLastPathSegment());

			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			cur = qb.query(db, projection, selection,
					selectionArgs, null, null, null);

			// Ties the cursor to the row URI so that notifyChange calls on that URI reach its
			// observers.
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return cur;
	}
	/*
		Deletes the cached files whose names start with the given prefix,
		together with their rows in the table.
	*/

	public static synchronized void resetCache(Context context, String name) {
		// Names are matched against "p2pmsg_" plus the given name. In insertData the sender id
		// follows that prefix, so passing a sender id selects the files created for it.
		if(sFilesDir == null){
		    Log.e(TAG, "mFilesDir returned null!!");
			return;
		}else if(sFilesDir.exists() == false){
		    Log.e(TAG, "mFilesDir doesn't exist!!");
			return;
		}
		String[] children = sFilesDir.list();
		if(children == null){
			Log.e(TAG, "children is null!!");
			return;
		}

		for (String filename : children) {
			if (filename.startsWith(CONTENT_NAME_PREFIX + name) ) {
				File file = new File(sFilesDir, filename);
				file.delete();

				// Each file name equals its content name, so this URI reaches the CONTENT_NAME_URI
				// branch of delete, which revokes read grants and removes the row.
				context.getContentResolver().delete(Uri.parse(CONTENT_URI + filename), null, null);
			}
		}
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Rows are never updated; this always reports zero changed rows.
		return 0;
	}

	private final static String CONTENT_NAME_PREFIX = "p2pmsg_";
	public static Uri insertData(Context context, byte[] speechBubbleData, String senderID, String contentType) {
		// Same as the five-argument form with no suffix.
		return insertData(context, speechBubbleData, senderID, null, contentType);
	}

	/**
	 * Synchronized on the class, sharing the lock with resetCache, so counter updates and file
	 * creation cannot interleave with a cache sweep.
	 */
	public static synchronized Uri insertData(Context context, byte[] speechBubbleData, String senderID, String suffix, String contentType){
		Uri retValue = null;

		InputStream is = null; // input stream
		FileOutputStream os = null; // output stream

		// Null or empty input returns null without creating a file or a row.
		if (speechBubbleData == null) {
			return retValue; 
		}

		if (speechBubbleData != null && speechBubbleData.length == 0){
			return retValue;
		}

		try {
			is = new ByteArrayInputStream(speechBubbleData);

			// make CONTENT Name
			SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyhhmmssSSS");
			Date now = new Date();
			String timestamp = formatter.format(now);
			// The counter is incremented before use, so the first name carries 1. Reaching
			// Integer.MAX_VALUE wraps it to 0.
			sNameCounter = (++sNameCounter % Integer.MAX_VALUE);
			String counter = Integer.toString(sNameCounter);
			
			String contentName = null;
			// With sender abc, counter 5 and suffix jpg, the name is p2pmsg_abc-<timestamp>_5_jpg;
			// without a suffix it ends at _5. The timestamp holds day, month, two-digit year,
			// 12-hour hour, minutes, seconds and milliseconds.
			if (suffix != null) {
				contentName = String.format("%s%s-%s_%s_%s", 
						CONTENT_NAME_PREFIX, senderID, timestamp, counter, suffix); 
			}
			else {
				contentName = String.format("%s%s-%s_%s", 
						CONTENT_NAME_PREFIX, senderID, timestamp, counter); 
			}

			// make file
			if(sFilesDir == null){
				sFilesDir = context.getFilesDir();
				Log.d(TAG, "set mFilesDir: "+sFilesDir);
			}
			File filesDir = sFilesDir;
			// A failed mkdirs is only logged. The FileOutputStream below then fails, and its
			// exception is caught further down.
			if (filesDir.exists() == false) {
				if (filesDir.mkdirs() == false) {
					Log.e(TAG, "Directory make fail");
				}
			}

			String pathName = filesDir + File.separator + contentName;
			File file = new File(pathName);
			// The file is created under its content name, which lets resetCache map file names
			// back to rows.
			os = new FileOutputStream(file);

			// copy to file
			byte buffer[] = new byte[1024];
			int numRead;

			// read returns -1 once the array is used up, which ends the copy; data moves in chunks
			// of up to 1024 bytes.
			while (( numRead = is.read(buffer))>0) {
				os.write(buffer, 0, numRead);
			}
			os.close();

			// set permission: owner read/write/execute, group and others read/execute (0755)
			FileUtils.setPermissions(pathName, 0755, -1, -1);

			// register to DB
			ContentValues values = new ContentValues();
			values.put("_data", file.getPath());
			values.put("cn", contentName);
			values.put("ct", contentType);
			// Goes through the resolver to this provider's insert with ATTACH_URI, and the numeric
			// row URI it returns becomes this method's result.
			retValue = context.getContentResolver().insert(Uri.parse(CONTENT_URI + ATTACH_PATH), values);

		} catch (Exception e) {
		    // Any failure while writing or registering is logged and swallowed, so the caller gets
		    // null.
		    Log.e(TAG, e.toString());
		} finally {
			// The streams are closed again here so they are released on every path. Closing the
			// already closed output stream a second time has no effect.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return retValue;
	}
}
