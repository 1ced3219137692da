/*
 * A SQLite-backed content provider for search-keyword suggestions, kept in one table of
 * suggestion.db. The static UriMatcher tells the collection URI ".../suggestion" apart from the
 * single-row URI ".../suggestion/#". query, update and delete narrow the single-row form to that
 * _id, while insert accepts only the collection form. insert fills in defaults for missing columns
 * and update stamps the update time. Each write notifies observers, and query registers its cursor
 * on the request URI so that these notifications reach it. The DatabaseHelper is created in
 * onCreate, and each call opens the database through it.
 */
package com.ellaza.android.pad.map.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.pad.map.provider.SuggestionProviderConfigs.Suggestion;

import java.util.HashMap;

public class SuggestionProvider extends ContentProvider {

	private static final String DATABASE_NAME = "suggestion.db";
	/**
	 * Raising this number makes onUpgrade drop all stored suggestions on the next open.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String SUGGESTION_TABLE_NAME = "table_suggestion";
	/**
	 * Maps each column to itself, so query projections may name only these seven columns.
	 */
	private static HashMap<String, String> suggestionProjectionMap;

	/**
	 * Codes returned by sUriMatcher for the collection and single-row URIs.
	 */
	private static final int SUGGESTION = 1;
	private static final int SUGGESTION_ID = 2;

	private static final UriMatcher sUriMatcher;

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _ID is INTEGER PRIMARY KEY, so SQLite assigns the row id that insert returns.
			db.execSQL("CREATE TABLE " + SUGGESTION_TABLE_NAME + " ("
					+ Suggestion._ID + " INTEGER PRIMARY KEY,"
					+ Suggestion.INDEX + " NUMBER," 
					+ Suggestion.KEYWORD + " TEXT,"
					+ Suggestion.USENUM + " NUMBER,"
					+ Suggestion.LOCATION + " LOCATION,"
					+ Suggestion.PARENT_FLAG + " NUMBER,"
					+ Suggestion.UPDATE_TIME + " NUMBER"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DatabaseUpdate", "升级数据库，从版本" + oldVersion + " 升级到 " + newVersion
					+ ", 该操作需要删除全部原有数据！");
			// An upgrade keeps no data: it also drops table_locSms and then rebuilds the
			// suggestion table empty.
			db.execSQL("DROP TABLE IF EXISTS table_locSms");
			db.execSQL("DROP TABLE IF EXISTS " + SUGGESTION_TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db.delete(SUGGESTION_TABLE_NAME, where, whereArgs);
			break;
		case SUGGESTION_ID:
			// Segment 1 is the id after "suggestion"; for .../suggestion/5 the clause is "_id=5",
			// and any caller where is ANDed on in parentheses.
			String suggestionId = uri.getPathSegments().get(1);
			count = db.delete(SUGGESTION_TABLE_NAME, Suggestion._ID + "="
					+ suggestionId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified with the request URI after every matched delete, even when no row
		// was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			return Suggestion.CONTENT_TYPE;
		case SUGGESTION_ID:
			return Suggestion.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri

		if (sUriMatcher.match(uri) != SUGGESTION) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Works on a copy so the caller's values are not changed.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Make sure that the fields are all set
		if (values.containsKey(Suggestion.INDEX) == false) {
			// Defaults: index 0, empty keyword and location, use count 1, parent flag -1 and
			// update time set to now in milliseconds.
			values.put(Suggestion.INDEX, 0);
		}

		if (values.containsKey(Suggestion.KEYWORD) == false) {
			values.put(Suggestion.KEYWORD, "");
		}

		if (values.containsKey(Suggestion.LOCATION) == false) {
			values.put(Suggestion.LOCATION, "");
		}

		if (values.containsKey(Suggestion.USENUM) == false) {
			values.put(Suggestion.USENUM, 1);
		}

		if (values.containsKey(Suggestion.PARENT_FLAG) == false) {
			values.put(Suggestion.PARENT_FLAG, -1);
		}

		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put(Suggestion.UPDATE_TIME, now);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// KEYWORD is the null-column hack, but the defaults above mean values is never empty.
		long rowId = db.insert(SUGGESTION_TABLE_NAME, Suggestion.KEYWORD,
				values);
		// db.insert returns -1 on failure, which ends in the SQLException below.
		if (rowId > 0) {
			Uri smsUri = ContentUris.withAppendedId(Suggestion.CONTENT_URI,
					rowId);
			getContext().getContentResolver().notifyChange(smsUri, null);
			return smsUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		// Always true, since the helper was just built; the database itself opens later, at first
		// use.
		return (mOpenHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			qb.setTables(SUGGESTION_TABLE_NAME);
			qb.setProjectionMap(suggestionProjectionMap);
			break;

		case SUGGESTION_ID:
			qb.setTables(SUGGESTION_TABLE_NAME);
			qb.setProjectionMap(suggestionProjectionMap);
			// The id restriction is added through the builder, which ANDs it with the caller's
			// selection.
			qb.appendWhere(Suggestion._ID + "=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;

		// Without a sort order, rows come back by update time, ascending.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Suggestion.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Unlike insert, this writes the timestamp into the caller's own ContentValues object.
		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put(Suggestion.UPDATE_TIME, now);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db.update(SUGGESTION_TABLE_NAME, values, where, whereArgs);
			break;
		case SUGGESTION_ID:
			String suggestionId = uri.getPathSegments().get(1);
			count = db.update(SUGGESTION_TABLE_NAME, values, Suggestion._ID
					+ "=" + suggestionId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// Unmatched URIs give NO_MATCH, which every method turns into IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY, "suggestion",
				SUGGESTION);
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY,
				"suggestion/#", SUGGESTION_ID);

		suggestionProjectionMap = new HashMap<String, String>();
		suggestionProjectionMap.put(Suggestion._ID, Suggestion._ID);
		suggestionProjectionMap.put(Suggestion.INDEX,
				Suggestion.INDEX);
		suggestionProjectionMap.put(Suggestion.KEYWORD,
				Suggestion.KEYWORD);
		suggestionProjectionMap.put(Suggestion.LOCATION,
				Suggestion.LOCATION);
		suggestionProjectionMap.put(Suggestion.USENUM,
				Suggestion.USENUM);
		suggestionProjectionMap.put(Suggestion.PARENT_FLAG,
				Suggestion.PARENT_FLAG);
		suggestionProjectionMap.put(Suggestion.UPDATE_TIME,
				Suggestion.UPDATE_TIME);
	}
}
