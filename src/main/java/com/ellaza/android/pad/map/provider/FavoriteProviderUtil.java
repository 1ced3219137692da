/*
 * Static helpers that read and write rows of the favorite content provider at
 * FavoriteProviderConfigs.Favorite.CONTENT_URI. Rows are sorted by a poiflag value and an optional
 * poimark and state, and every filter is a selection string built by concatenating these numbers.
 * Reads take fields from the cursor by column position, so they rely on the order of
 * FavoriteProviderConfigs.Favorite.project, which every query passes, and turn each row into a
 * POIObject. Rows with poiflag 3 act as temporary messages: insertTmpMsg writes them, getTmpMsgs
 * reads them back and deleteTmpMsg removes them. Most methods catch every exception, print it and
 * return null or 0.
 */
package com.ellaza.android.pad.map.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.mapbarmap.DebugManager;
import com.ellaza.android.pad.util.MapUtils;
import com.ellaza.android.tools.Utils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 收藏情报操作类
 */
public class FavoriteProviderUtil {

	/**
	 * 获取多条记录
	 * 
	 * @param context
	 * @param poiFlag
	 *            情报标志
	 * @param poiMark
	 *            标记，-1 表示不按标记过滤
	 * @return 记录列表，无记录时为 null
	 */
	public static Vector<POIObject> getAlls(Context context, int poiFlag,
			int poiMark) {
		// Stays null when the query throws, returns no cursor or matches nothing, so callers must
		// check for null rather than for an empty vector.
		Vector<POIObject> vPois = null;
		// A mark of -1 leaves poimark out of the filter; flag 1 with mark 2 gives "poiflag = 1 AND
		// poimark = 2".
		String str = "poiflag = " + poiFlag;
		if (poiMark != -1)
			str += " AND poimark = " + poiMark;

		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					FavoriteProviderConfigs.Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, str, null, null);
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					vPois = new Vector<POIObject>();
				} else {
					// This early return still passes through the finally block, which closes the
					// cursor.
					return vPois;
				}
				// The cursor is read from the last row back to the first, so the vector holds rows
				// in the reverse of the provider's order; the do-while is safe because count > 0
				// guarantees a row.
				c.moveToLast();
				do {
					POIObject mPoi = new POIObject();

					// Coordinates are stored as strings and decoded here, the reverse of
					// getEncryptNum in insertSuggestion.
					int lat = DataAnalysis.getLocationNum(c.getString(1));
					int lon = DataAnalysis.getLocationNum(c.getString(2));
					String poiName = c.getString(3);
					String poiAddr = c.getString(4);
					String poiPhone = c.getString(5);
					String poiDetail = c.getString(6);
					String poiRegion = c.getString(7);
					String poiLink = c.getString(8);
					String poiTypeName = c.getString(9);

					// Columns 10 and 11 are skipped; positions 18 to 20 follow the projection
					// order.
					String poiCommentCent = c.getString(18);
					String poiCommentCount = c.getString(19);
					String poiNid = c.getString(20);

					mPoi.setFavID(c.getInt(0));
					mPoi.setLat(lat);
					mPoi.setLon(lon);
					mPoi.setName(poiName);
					mPoi.setAddress(poiAddr);
					mPoi.setPhone(poiPhone);
					mPoi.setDetail(poiDetail);
					mPoi.setRegionName(poiRegion);
					mPoi.setLink(poiLink);
					mPoi.setTypeName(poiTypeName);

					mPoi.setNid(poiNid);
					mPoi.setCommentCent(MapUtils.str2Float(poiCommentCent));
					mPoi.setCommentCount(MapUtils.str2Int(poiCommentCount));

					// The number column depends on the mark: mark 1 reads column 13 and mark 2
					// reads column 12; any other mark, including -1, leaves number unset.
					if (poiMark == 1) {
						mPoi.number = c.getString(13);
					} else if (poiMark == 2) {
						mPoi.number = c.getString(12);
					}

					// The date column also depends on the mark: 14 for mark 1, 15 for mark 2, and
					// 17 for every other mark.
					if (poiMark == 1)
						mPoi.date = c.getLong(14);
					else if (poiMark == 2)
						mPoi.date = c.getLong(15);
					else
						mPoi.date = c.getLong(17);

					mPoi.state = c.getInt(16);

					vPois.addElement(mPoi);

				} while (c.moveToPrevious());
			}
		} catch (Exception e) {
			// A failure partway through returns the vector filled up to that row.
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return vPois;
	}

	/**
	 * 统计记录数
	 * 
	 * @param context
	 * @param poiFlag
	 *            情报标志
	 * @param poiMark
	 *            标记，-1 表示不按标记过滤
	 * @param state
	 *            状态，-1 表示不按状态过滤
	 * @return 记录数
	 */
	public static int getCount(Context context, int poiFlag, int poiMark,
			int state) {
		// Same filter as getAlls, plus state, which is skipped when it is -1.
		String str = "poiflag = " + poiFlag;
		if (poiMark != -1)
			str += " AND poimark = " + poiMark;
		if (state != -1)
			str += " AND state = " + state;
		int count = 0;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					FavoriteProviderConfigs.Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, str, null, null);
			if (c == null)
				return count;
			// The count comes from the cursor's row count, so every projected column is fetched
			// just to count rows.
			count = c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return count;
	}

	/**
	 * 保存消息
	 * 
	 * @param context
	 * @param tmpMsg
	 *            位置消息内容
	 * @param curIndex
	 *            消息显示序号
	 */
	public static void insertTmpMsg(Context context, String tmpMsg,
			int curIndex, int msgId) {
		try {
			ContentValues cont = new ContentValues();
			// A temporary message reuses the favorite table: poiname holds the text, poiflag is
			// fixed at 3, poimark holds the display index and state holds the message id.
			cont.put("poiname", tmpMsg);
			cont.put("poiflag", 3);
			cont.put("poimark", curIndex);
			cont.put("state", msgId);
			context.getContentResolver().insert(
					FavoriteProviderConfigs.Favorite.CONTENT_URI, cont);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取临时消息
	 * 
	 * @param context
	 * @param poiFlag
	 * @param poiMark
	 * @param state
	 * @return 序号对应消息，数组长度由记录数决定
	 */
	public static String[] getTmpMsgs(Context context, int poiFlag,
			int poiMark, int state) {
		String str = "poiflag = " + poiFlag;
		if (poiMark != -1)
			str += " AND poimark = " + poiMark;
		if (state != -1) {
			str += " AND state = " + state;
		}
		String[] tmpArrs = (String[]) null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					FavoriteProviderConfigs.Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, str, null, null);
			if (c != null) {
				int count = c.getCount();
				// Returns null, not an empty array, when nothing matches.
				if (count <= 0) {
					return tmpArrs;
				}
				// The array has one slot per row, and each message goes into the slot given by
				// column 11. For example, three rows holding 0, 1 and 2 fill the whole array; a
				// slot that no row names stays null.
				tmpArrs = new String[count];
				c.moveToLast();
				do {
					int curIndex = c.getInt(11);
					String msg = c.getString(3);
					tmpArrs[curIndex] = msg;
				} while (c.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return tmpArrs;
	}

	/**
	 * 删除
	 * 
	 * @param context
	 * @param poiFlag
	 * @param poiMark
	 * @param state
	 *            为 -1 时不删除
	 * @return 删除的记录数
	 */
	public static int deleteTmpMsg(Context context, int poiFlag, int poiMark,
			int state) {
		int result = 0;
		// A state of -1 deletes nothing, so this method only ever removes rows with one specific
		// state, and the state check below always adds the condition.
		if (state == -1)
			return result;
		try {
			StringBuffer str = new StringBuffer("poiflag = " + poiFlag);
			if (poiMark != -1)
				str.append(" AND poimark = " + poiMark);
			if (state != -1)
				str.append(" AND state = " + state);
			result = context.getContentResolver().delete(
					FavoriteProviderConfigs.Favorite.CONTENT_URI,
					str.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存信息
	 * 
	 * @param context
	 * @param mPoi
	 * @param poiFlag
	 * @param poiMark
	 */
	public static void insertSuggestion(Context context, POIObject mPoi,
			int poiFlag, int poiMark) {
		try {
			// Coordinates are encoded into strings, which getAlls decodes with getLocationNum.
			String lat = DataAnalysis.getEncryptNum(mPoi.getLat());
			String lon = DataAnalysis.getEncryptNum(mPoi.getLon());
			// The name is stored as given; only the other text fields go through Utils.formatStr.
			String poiName = mPoi.getName();
			String poiAddr = Utils.formatStr(mPoi.getAddress());
			String poiPhone = Utils.formatStr(mPoi.getPhone());
			String poiDetail = Utils.formatStr(mPoi.getDetail());
			String poiRegion = Utils.formatStr(mPoi.getRegionName());
			String poiLink = Utils.formatStr(mPoi.getLink());
			String poiTypeName = Utils.formatStr(mPoi.getTypeName());
			String poiCommentCent = Utils.formatStr(String.valueOf(mPoi
					.getCommentCent()));
			String poiCommentCount = Utils.formatStr(String.valueOf(mPoi
					.getCommentCount()));
			String poiNid = Utils.formatStr(mPoi.getNid());

			ContentValues cont = new ContentValues();
			cont.put("latitude", lat);
			cont.put("longitude", lon);
			cont.put("poiname", poiName);
			cont.put("poiaddress", poiAddr);
			cont.put("poiphone", poiPhone);
			cont.put("poidetail", poiDetail);
			cont.put("poicity", poiRegion);
			cont.put("poilink", poiLink);
			cont.put("poitype", poiTypeName);

			// The number goes to touser for mark 1 and to fromuser for mark 2; with any other mark
			// it is not stored.
			if (poiMark == 1)
				cont.put("touser", mPoi.number);
			else if (poiMark == 2)
				cont
						.put("fromuser",
								mPoi.number);
			cont.put("poiflag", poiFlag);

			cont.put("poimark", poiMark);
			// New records start with state 0; updateState changes it later.
			cont.put("state", 0);

			cont.put("commentcent",
					poiCommentCent);
			cont.put("commentcount",
					poiCommentCount);
			cont.put("nid", poiNid);

			context.getContentResolver().insert(
					FavoriteProviderConfigs.Favorite.CONTENT_URI, cont);	
		} catch (Exception e) {
			e.printStackTrace();
			DebugManager.println("FavoriteProviderUtil.insertSuggestion",
					"error>>>" + e.getMessage());
		}
	}

	/**
	 * 删除单条记录
	 * 
	 * @param context
	 * @param favID
	 * @return 删除的记录数
	 */
	public static int deleteSmsByID(Context context, int favID) {
		int result = 0;
		// The row is matched by _id alone, whatever its flag or mark, and with no try block any
		// provider exception reaches the caller.
		String str = "_id = " + favID;
		result = context.getContentResolver().delete(
				FavoriteProviderConfigs.Favorite.CONTENT_URI, str, null);
		return result;
	}

	/**
	 * 根据_id列表删除
	 * 
	 * @param context
	 * @param locSMSIds
	 * @return 删除的记录数
	 */
	public static int deleteFavortite(Context context,
			ArrayList<Integer> locSMSIds, int poiFlag, int poiMark) {
		if (locSMSIds == null || locSMSIds.isEmpty())
			return 0;

		int result = 0;
		int length = locSMSIds.size();

		// The id conditions are ORed inside one pair of parentheses, so the flag and mark
		// conditions apply to every id.
		StringBuffer str = new StringBuffer("poiflag = " + poiFlag);
		if (poiMark != -1)
			str.append(" AND poimark" + "=" + poiMark);

		// Example: ids [4, 7] with flag 1 and mark -1 give "poiflag = 1 AND (_id=4 OR _id=7)". An
		// empty list returns 0 above without deleting anything.
		for (int i = 0; i < length; i++) {
			int locSMSId = locSMSIds.get(i);
			if (i == 0)
				str.append(" AND (");
			else
				str.append(" OR ");
			str.append("_id" + "=" + locSMSId);
			if (i == length - 1)
				str.append(")");
		}

		if (!"".equals(str.toString()))
			result = context.getContentResolver().delete(
					FavoriteProviderConfigs.Favorite.CONTENT_URI,
					str.toString(), null);
		return result;
	}

	/**
	 * 更新收藏，联系人
	 * 
	 * @param context
	 * @param mPoi
	 */
	public static void updateFavorite(Context context, POIObject mPoi) {
		try {
			String poiName = mPoi.getName();
			String poiAddr = Utils.formatStr(mPoi.getAddress());
			String poiPhone = Utils.formatStr(mPoi.getPhone());
			String poiDetail = Utils.formatStr(mPoi.getDetail());
			ContentValues cont = new ContentValues();
			cont.put("poiname", poiName);
			cont.put("poiaddress", poiAddr);
			cont.put("poiphone", poiPhone);
			cont.put("poidetail", poiDetail);

			// The row is addressed by appending favID to the content URI with no where clause;
			// only the name, address, phone and detail change.
			context.getContentResolver().update(
					Uri.withAppendedPath(
							FavoriteProviderConfigs.Favorite.CONTENT_URI, mPoi
									.getFavID() + ""), cont, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新读取状态
	 * 
	 * @param context
	 * @param favID
	 * @param status
	 */
	public static void updateState(Context context, int favID, int status) {
		try {
			ContentValues cont = new ContentValues();
			cont.put("state", status);

			// Addresses a single row the same way as updateFavorite and writes only the state
			// column.
			context.getContentResolver().update(
					Uri.withAppendedPath(
							FavoriteProviderConfigs.Favorite.CONTENT_URI, favID
									+ ""), cont, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
