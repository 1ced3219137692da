/*
 * Exposes one SQLite table of saved places through a content provider, addressed by a collection
 * URI and a numeric item URI. A static UriMatcher sorts incoming URIs into those two cases, and
 * query, update, delete and getType each switch on the result, throwing IllegalArgumentException
 * for anything else. The nested SQLiteOpenHelper creates the table on first open, and its upgrade
 * path drops and rebuilds it. Insert fills every missing column with a default before writing.
 * Each successful write notifies the ContentResolver, so cursors returned by query, which are
 * registered on their URI, can refresh.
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

import java.util.HashMap;

public class FavoriteProvider extends ContentProvider {

	/**
	 * The file name, version and table name are private to this class. Raising DATABASE_VERSION
	 * makes onUpgrade run, which deletes all stored rows.
	 */
	private static final String DATABASE_NAME = "favorite.db";
	private static final int DATABASE_VERSION = 2;
	private static final String FAVORITE_TABLE_NAME = "table_favorite";

	/**
	 * Maps each column name a caller may request to itself. SQLiteQueryBuilder translates the
	 * projection through it, so a column must be listed here to be selectable via query, and a
	 * null projection selects all listed columns.
	 */
	private static HashMap<String, String> favoriteProjectionMap;

	/**
	 * Match codes returned by sUriMatcher: FAVORITE for the whole table, FAVORITE_ID for one row.
	 */
	private static final int FAVORITE = 1;
	private static final int FAVORITE_ID = 2;

	private static final UriMatcher sUriMatcher;
	static {

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The path favorite matches FAVORITE. The path favorite/# matches FAVORITE_ID, where #
		// accepts only digits, so the id segment read later is numeric.
		sUriMatcher.addURI(FavoriteProviderConfigs.AUTHORITY, "favorite",FAVORITE);
		sUriMatcher.addURI(FavoriteProviderConfigs.AUTHORITY, "favorite/#",FAVORITE_ID);

		// Built from the same column constants used in DatabaseHelper.onCreate and in insert, so a
		// new column has to be added in all three places.
		favoriteProjectionMap = new HashMap<String, String>();
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite._ID, FavoriteProviderConfigs.Favorite._ID);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.LATITUDE  , FavoriteProviderConfigs.Favorite.LATITUDE);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.LONGITUDE  , FavoriteProviderConfigs.Favorite.LONGITUDE);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POINAME, FavoriteProviderConfigs.Favorite.POINAME);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POIADDRESS, FavoriteProviderConfigs.Favorite.POIADDRESS);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POIPHONE, FavoriteProviderConfigs.Favorite.POIPHONE);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POIDETAIL, FavoriteProviderConfigs.Favorite.POIDETAIL);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POICITY , FavoriteProviderConfigs.Favorite.POICITY);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POILINK , FavoriteProviderConfigs.Favorite.POILINK );
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POITYPE , FavoriteProviderConfigs.Favorite.POITYPE);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POIFLAG, FavoriteProviderConfigs.Favorite.POIFLAG);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.POIMARK, FavoriteProviderConfigs.Favorite.POIMARK);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.FROMUSER, FavoriteProviderConfigs.Favorite.FROMUSER);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.TOUSER, FavoriteProviderConfigs.Favorite.TOUSER);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.SENDTIME, FavoriteProviderConfigs.Favorite.SENDTIME);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.RECIECETIME, FavoriteProviderConfigs.Favorite.RECIECETIME);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.STATE, FavoriteProviderConfigs.Favorite.STATE);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.UPDATE_TIME, FavoriteProviderConfigs.Favorite.UPDATE_TIME);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.COMMENTCENT, FavoriteProviderConfigs.Favorite.COMMENTCENT);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.COMMENTCOUNT, FavoriteProviderConfigs.Favorite.COMMENTCOUNT);
		favoriteProjectionMap.put(FavoriteProviderConfigs.Favorite.NID, FavoriteProviderConfigs.Favorite.NID);

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) 
		{
			// Opens favorite.db at DATABASE_VERSION with the default cursor factory.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// Runs only when the database does not yet exist. _ID as INTEGER PRIMARY KEY becomes
			// the SQLite row id, which insert returns and item URIs carry. NUMBER is not a SQLite
			// type name, so those columns get numeric affinity, while the coordinates are kept as
			// TEXT.
			db.execSQL("CREATE TABLE " + FAVORITE_TABLE_NAME + " ("
					+ FavoriteProviderConfigs.Favorite._ID + " INTEGER PRIMARY KEY,"
					+ FavoriteProviderConfigs.Favorite.LATITUDE  + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.LONGITUDE   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POINAME  + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POIADDRESS   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POIPHONE   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POIDETAIL   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POICITY   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POILINK   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POITYPE   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.POIFLAG   + " NUMBER,"
					+ FavoriteProviderConfigs.Favorite.POIMARK   + " NUMBER,"
					+ FavoriteProviderConfigs.Favorite.FROMUSER   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.TOUSER   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.SENDTIME   + " NUMBER,"					
					+ FavoriteProviderConfigs.Favorite.RECIECETIME   + " NUMBER,"
					+ FavoriteProviderConfigs.Favorite.STATE   + " NUMBER,"
					+ FavoriteProviderConfigs.Favorite.UPDATE_TIME   + " NUMBER,"
					+ FavoriteProviderConfigs.Favorite.COMMENTCENT   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.COMMENTCOUNT   + " TEXT,"
					+ FavoriteProviderConfigs.Favorite.NID   + " TEXT"
					+");");
		}

		/**
		 * 升级数据库，注意，升级数据库时将会删除用户数据库原有数据，请注意
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			
			Log.w("DatabaseUpdate", "升级数据库，从版本" + oldVersion + " 升级到 " + newVersion
            + ", 该操作需要删除全部原有数据！");
            
			db.execSQL("DROP TABLE IF EXISTS "+FAVORITE_TABLE_NAME);

			// Rebuilding right after the drop leaves an empty table at the current schema,
			// whatever oldVersion was.
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() 
	{
		// Only builds the helper. The database is opened or created on the first
		// getReadableDatabase or getWritableDatabase call in query, insert, update or delete.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			
			qb.setTables(FAVORITE_TABLE_NAME);
			qb.setProjectionMap(favoriteProjectionMap);
			
			break;

		case FAVORITE_ID:
			qb.setTables(FAVORITE_TABLE_NAME);
			qb.setProjectionMap(favoriteProjectionMap);
			// For .../favorite/5 the path segments are [favorite, 5], so index 1 is the id. The
			// builder adds _id=5 to the WHERE clause and ANDs it with any caller selection.
			qb.appendWhere(FavoriteProviderConfigs.Favorite._ID + "=" + uri.getPathSegments().get(1));
			
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// A null or empty sortOrder falls back to ordering by _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = FavoriteProviderConfigs.Favorite.DEFAULT_SORT_ORDER;
			
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// There is no GROUP BY or HAVING, and the projection is translated through
		// favoriteProjectionMap.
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
		// Stamps UPDATE_TIME with the current milliseconds unless the caller supplied it. This
		// writes into the caller's ContentValues, whereas insert works on a copy.
		if(values.containsKey(FavoriteProviderConfigs.Favorite.UPDATE_TIME) == false) {
            Long now = Long.valueOf(System.currentTimeMillis());            
            values.put(FavoriteProviderConfigs.Favorite.UPDATE_TIME, now);            
        }
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			count = db.update(FAVORITE_TABLE_NAME, values, where, whereArgs);
			break;

		case FAVORITE_ID:
			String noteId = uri.getPathSegments().get(1);
			// Combines the id with the caller's filter. For .../favorite/7 and where state=? the
			// clause becomes _id=7 AND (state=?), and whereArgs still bind to the caller's
			// placeholders.
			count = db.update(FAVORITE_TABLE_NAME, values, FavoriteProviderConfigs.Favorite._ID + "=" + noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the URI that was passed in, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != FAVORITE) {
			// Only the collection URI is accepted; an item URI such as .../favorite/3 ends here.
			// The new row's id comes from SQLite and is returned in the result URI.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Works on a copy so the defaults added below leave the caller's ContentValues
			// unchanged; a null argument yields an all-default row.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		// Make sure that the fields are all set
		if (values.containsKey(FavoriteProviderConfigs.Favorite.LATITUDE) == false) {
			// Text columns the caller did not give default to an empty string.
			values.put(FavoriteProviderConfigs.Favorite.LATITUDE, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.LONGITUDE) == false) {
			values.put(FavoriteProviderConfigs.Favorite.LONGITUDE, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POINAME) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POINAME, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POIADDRESS) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POIADDRESS, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POIPHONE) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POIPHONE, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POIDETAIL) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POIDETAIL, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POICITY) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POICITY, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POILINK) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POILINK, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POITYPE ) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POITYPE , "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POIFLAG) == false) {
			// POIFLAG, POIMARK and STATE default to 0 rather than an empty string, matching their
			// NUMBER columns.
			values.put(FavoriteProviderConfigs.Favorite.POIFLAG, 0);
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.POIMARK) == false) {
			values.put(FavoriteProviderConfigs.Favorite.POIMARK, 0);
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.FROMUSER) == false) {
			values.put(FavoriteProviderConfigs.Favorite.FROMUSER, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.TOUSER) == false) {
			values.put(FavoriteProviderConfigs.Favorite.TOUSER, "");
		}
		
		// The time is read once and shared, so a new row's SENDTIME, RECIECETIME and UPDATE_TIME
		// match when all three are defaulted.
		Long now = Long.valueOf(System.currentTimeMillis());
		if (values.containsKey(FavoriteProviderConfigs.Favorite.SENDTIME) == false) {
			values.put(FavoriteProviderConfigs.Favorite.SENDTIME, now);
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.RECIECETIME) == false) {
			values.put(FavoriteProviderConfigs.Favorite.RECIECETIME, now);
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.STATE) == false) {
			values.put(FavoriteProviderConfigs.Favorite.STATE, 0);
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.UPDATE_TIME) == false) {
			values.put(FavoriteProviderConfigs.Favorite.UPDATE_TIME, now);
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.COMMENTCENT) == false) {
			values.put(FavoriteProviderConfigs.Favorite.COMMENTCENT, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.COMMENTCOUNT) == false) {
			values.put(FavoriteProviderConfigs.Favorite.COMMENTCOUNT, "");
		}
		if (values.containsKey(FavoriteProviderConfigs.Favorite.NID) == false) {
			values.put(FavoriteProviderConfigs.Favorite.NID, "");
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// POINAME is passed as the null-column hack. Every column has a value by now, so values is
		// never empty here.
		long rowId = db.insert(FAVORITE_TABLE_NAME, FavoriteProviderConfigs.Favorite.POINAME,
				values);
		// SQLiteDatabase.insert returns -1 on failure and row ids start at 1, so any positive
		// value is a stored row.
		if (rowId > 0) {
			
			Uri smsUri = ContentUris.withAppendedId(FavoriteProviderConfigs.Favorite.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(smsUri, null);
			return smsUri;
		}

		// Reached only when insert reported failure; android.database.SQLException is unchecked,
		// so callers are not forced to catch it.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) 
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			// A null where removes every row in the table.
			count = db.delete(FAVORITE_TABLE_NAME, where, whereArgs);
			break;

		case FAVORITE_ID:
			// Uses the same id-plus-filter clause as update; with no where, only the row with that
			// id is deleted.
			String noteId = uri.getPathSegments().get(1);
			count = db.delete(FAVORITE_TABLE_NAME, FavoriteProviderConfigs.Favorite._ID + "=" + noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			return FavoriteProviderConfigs.Favorite.CONTENT_TYPE;
		case FAVORITE_ID:
			return FavoriteProviderConfigs.Favorite.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

}
