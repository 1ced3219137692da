package com.ellaza.android.pad.map.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract constants shared by SuggestionProvider and its clients. AUTHORITY must equal the
 * authority the provider is registered under, or resolver calls will not reach it.
 */
public final class SuggestionProviderConfigs {

	public static final String AUTHORITY = "com.ellaza.android.pad.map.provider.SuggestionProvider";

	public static final class Suggestion implements BaseColumns {

		private Suggestion() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/suggestion");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of suggestions.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.suggestion";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * suggestion.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.suggestion";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "updatetime";

		/**
		 * index, the index of in the suggestion table
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String INDEX = "mark";

		/**
		 * the keyword of the poi
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String KEYWORD = "keyword";

		/**
		 * the location if it is a city
		 */
		public static final String LOCATION = "location";

		/**
		 * use times of the poi
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String USENUM = "num";

		/**
		 * parent flag, -1 by default
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String PARENT_FLAG = "parentflag";

		/**
		 * the time to update the keyword
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String UPDATE_TIME = "updatetime";

		/**
		 * This order fixes the cursor indexes when the array is used as a projection: 0 _ID, 1
		 * INDEX (stored as "mark"), 2 KEYWORD, 3 USENUM, 4 LOCATION, 5 PARENT_FLAG, 6 UPDATE_TIME.
		 * Reordering it shifts the positions that callers read.
		 */
		public static final String[] project = { 
				Suggestion._ID,
				Suggestion.INDEX,
				Suggestion.KEYWORD, 
				Suggestion.USENUM,
				Suggestion.LOCATION, 
				Suggestion.PARENT_FLAG,
				Suggestion.UPDATE_TIME,
		};

	}
}
