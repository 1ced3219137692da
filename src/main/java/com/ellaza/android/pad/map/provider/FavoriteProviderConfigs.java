/*
 * Declares the public contract of the favorites content provider: its authority, content URI, MIME
 * types and default sort order. It also holds the column names shared by FavoriteProvider's
 * schema, projection map and insert defaults. Callers and the provider both read these constants,
 * so a change here affects both sides at once.
 */
package com.ellaza.android.pad.map.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FavoriteProviderConfigs 
{	
	/**
	 * sUriMatcher builds its patterns from this value and CONTENT_URI embeds it, so the two stay
	 * in step only while both use it.
	 */
	public static final String AUTHORITY = "com.ellaza.android.pad.map.provider.FavoriteProvider";
	
	public static final class Favorite implements BaseColumns 
	{
		/**
		 * The collection URI. FavoriteProvider.insert appends the new row id to it to form the
		 * item URI it returns.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorite");
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.favorite";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.favorite";
		/**
		 * Used by query when the caller passes no sort order.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id";
		
		/**
		 * Each value is the stored column name, so changing one detaches it from data already in
		 * existing databases.
		 */
		public static final String LATITUDE  = "latitude";
		public static final String LONGITUDE   = "longitude";
		public static final String POINAME  = "poiname";
		public static final String POIADDRESS   = "poiaddress";
		public static final String POIPHONE   = "poiphone";
		public static final String POIDETAIL   = "poidetail";
		public static final String POICITY   = "poicity";
		public static final String POILINK   = "poilink";
		public static final String POITYPE   = "poitype";
		public static final String POIFLAG   = "poiflag";
		public static final String POIMARK   = "poimark";
		public static final String FROMUSER   = "fromuser";
		public static final String TOUSER   = "touser";		
		public static final String SENDTIME   = "sendtime";
		public static final String RECIECETIME   = "recievetime";
		public static final String STATE   = "state";
		public static final String UPDATE_TIME   = "updatetime";
		public static final String COMMENTCENT   = "commentcent";
		public static final String COMMENTCOUNT   = "commentcount";
		public static final String NID   = "nid";
		/**
		 * Lists every column in table order, with _ID first, so it works as a full projection for
		 * query.
		 */
		public static final String[] project = {   
										_ID,  
										LATITUDE,
										LONGITUDE,
			                            POINAME, 
			                            POIADDRESS, 
			                            POIPHONE, 
			                            POIDETAIL, 
			                            POICITY, 
			                            POILINK, 
			                            POITYPE, 
			                            POIFLAG, 
			                            POIMARK,
			                            FROMUSER, 
			                            TOUSER, 
			                            SENDTIME, 
			                            RECIECETIME,
			                            STATE, 
			                            UPDATE_TIME,
			                            COMMENTCENT,
			                            COMMENTCOUNT,
			                            NID
				                       };

		/**
		 * Private constructor, since the class only carries constants.
		 */
		private Favorite() {}
	}
	
}
