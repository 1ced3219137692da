/*
 * Static helpers over the suggestion content provider at Suggestion.CONTENT_URI, each building a
 * SQL selection from mark, optional parentflag and keyword, querying with the Suggestion.project
 * projection and reading columns by position. Query helpers walk the cursor from its last row back
 * to its first and collect column 2, plus columns 0 and 4 when they build CityInfo objects.
 * insertSuggestion keeps a use count in the num column, bumping it for an exact keyword match or
 * inserting a new row at 1. Every query closes its cursor in finally and swallows exceptions, so a
 * failure looks the same as no match: an empty list, null or -1.
 */
package com.ellaza.android.pad.map.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.pad.datamodel.CityInfo;
import com.ellaza.android.pad.map.provider.SuggestionProviderConfigs.Suggestion;

import java.util.ArrayList;
import java.util.Vector;

public class SuggestionProviderUtil {
	/**
	 * Substring search within one mark; a null keyword leaves only the mark filter, so every row
	 * of that mark is returned. Rows whose column 2 is null are skipped, and the result is an
	 * empty list, never null.
	 */
	public static ArrayList<CityInfo> getCityList(Context c, String keyword, int mark) {
		String selection = "mark = " + mark;
		if (keyword != null) {
			// single quotes are doubled so the keyword stays inside the SQL literal
			selection = selection + " AND keyword like '%" + keyword.replace("'", "''") + "%'";
		}
		Cursor cur = null;
		ArrayList<CityInfo> arrs = new ArrayList<CityInfo>();
		try {
			cur = c.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.project, selection,
					null, null);
			if (cur != null && cur.getCount() > 0) {
				// getCount() > 0 guarantees moveToLast succeeds; the loop ends when moveToPrevious
				// returns false at the first row, so results come out in reverse cursor order.
				cur.moveToLast();
				do {
					String id = cur.getString(2);
					if (id != null) {
						CityInfo cityInfo=new CityInfo(cur.getString(2),cur.getInt(0),cur.getString(4));
						arrs.add(cityInfo);
					}
				} while (cur.moveToPrevious());

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return arrs;
	}
	/**
	 * Same query and reverse walk as getCityList, but only the non-null column 2 strings are
	 * collected.
	 */
	public static ArrayList<String> getAlls(Context c, String keyword, int mark) {
		String selection = "mark = " + mark;
		if (keyword != null) {
			selection = selection + " AND keyword like '%" + keyword.replace("'", "''") + "%'";
		}
		Cursor cur = null;
		ArrayList<String> arrs = new ArrayList<String>();
		try {
			cur = c.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.project, selection,
					null, null);
			if (cur != null && cur.getCount() > 0) {
				int index = 0;

				cur.moveToLast();
				do {
					String id = cur.getString(2);
					if (id != null) {
						
						arrs.add(id);
						index++;
					}
				} while (cur.moveToPrevious());

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return arrs;
	}
	/**
	 * Exact keyword match restricted to rows with parentflag -1; returns column 0 of the last
	 * matching row, or -1 when nothing matches or the query throws. The early return still runs
	 * finally, so the cursor is closed.
	 */
	public static int getParentID(Context c, String keyword, int mark) {
		String selection = "mark = " + mark+" AND parentflag = -1";

		if (keyword != null) {
			selection = selection + " AND keyword = '" + keyword.replace("'", "''") + "'";
		}
		Cursor cur = null;

		try {
			cur = c.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.project, selection,
					null, null);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToLast();
				return cur.getInt(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return -1;
	}

	/**
	 * The provider sorts by _id DESC and the loop walks from the end, so the array is in ascending
	 * _id order: cursor ids 3,2,1 give [row1, row2, row3]. It returns null rather than an empty
	 * array when nothing matches, and null column values are kept as null entries.
	 */
	public static String[] getAllCitys(Context c, String keyword, int mark,int parentflag) {
		String selection = "mark = " + mark +" AND parentflag = "+parentflag;
		if (keyword != null) {
			selection = selection + " AND keyword like '%" + keyword.replace("'", "''") + "%'";
		}
		Cursor cur = null;
		String[] arrs = null;
		try {
			cur = c.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.project, selection,
					null, "_id DESC");
			if (cur != null && cur.getCount() > 0) {
				arrs = new String[cur.getCount()];
				int index = 0;
				cur.moveToLast();
				do {
					arrs[index] = cur.getString(2);
					index++;
				} while (cur.moveToPrevious());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return arrs;
	}
	/**
	 * Like getAllCitys but across all parentflag values except -1, so rows with parentflag -1
	 * never appear.
	 */
	public static String[] searchCitys(Context c, String keyword, int mark) {
		String selection = "mark = " + mark +" AND parentflag != -1";
		if (keyword != null) {
			selection = selection + " AND keyword like '%" + keyword.replace("'", "''") + "%'";
		}
		Cursor cur = null;
		String[] arrs = null;
		try {
			cur = c.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.project, selection,
					null, "_id DESC");
			if (cur != null && cur.getCount() > 0) {
				arrs = new String[cur.getCount()];
				int index = 0;
				cur.moveToLast();
				do {
					arrs[index] = cur.getString(2);
					index++;
				} while (cur.moveToPrevious());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return arrs;
	}

	public static Vector<CityInfo>getCitys(Context c, String keyword, int mark,int parentflag,int state) {
		String selection ;
		
		// A non-empty keyword with a non-zero state inverts the parent filter: keyword "a", state
		// 1, parentflag 5 gives "mark = m AND parentflag != 5 AND keyword like '%a%'". An empty
		// keyword still adds like '%%', which matches any non-null keyword.
		if(keyword!=null&&!keyword.equals("")&&state!=0)
		{
			selection = "mark = " + mark+" AND parentflag != "+parentflag;
		}else
		{
			selection = "mark = " + mark+" AND parentflag = "+parentflag;
		}
		if (keyword != null) {
			selection = selection + " AND keyword like '%" + keyword.replace("'", "''") + "%'";
		}
		Cursor cur = null;

		Vector<CityInfo> arrs=null;
		try {
			cur = c.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.project, selection,
					null, "_id DESC");
			// The Vector is created only when rows exist, so callers get null, not an empty
			// Vector, for no match or an error.
			if (cur != null && cur.getCount() > 0) {
				arrs=new Vector<CityInfo>();
				cur.moveToLast();
				do {
					CityInfo cityInfo=new CityInfo(cur.getString(2),cur.getInt(0),cur.getString(4));
					arrs.add(cityInfo);
				} while (cur.moveToPrevious());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return arrs;
	}

	/**
	 * Always inserts a new row with num 1, without checking for an existing keyword; failures are
	 * only printed.
	 */
	public static void insertCity(Context c, String keyword, int mark,int parentflag,String location) {
		ContentValues cont = new ContentValues();
		cont.put("mark", mark);
		cont.put("keyword", keyword);
		cont.put("num", 1);
		cont.put("location", location);
		cont.put("parentflag", parentflag);
		try {
			c.getContentResolver().insert(Suggestion.CONTENT_URI, cont);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	/**
	 * With a null keyword the selection is just the mark, so the first row of that mark has its
	 * count bumped.
	 */
	public static void insertSuggestion(Context c, String keyword, int mark,String Location) {
		String selection = "mark = " + mark;
		if (keyword != null) {
			selection = selection + " AND keyword = '" + keyword.replace("'", "''") + "'";
		}
		Cursor cur = null;
		try {
			cur = c.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.project, selection,
					null, null);
			if (cur != null && cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					int id = cur.getInt(0);
					// Column 3 holds the current count; the update targets the single row by
					// appending its column 0 id to the content URI.
					int num = cur.getInt(3);
					ContentValues cont = new ContentValues();
					cont.put("num", num + 1);
					c.getContentResolver().update(Uri.withAppendedPath(Suggestion.CONTENT_URI, id + ""),
							cont, null, null);
				}
			} else {
				// New rows start at num 1 and get no parentflag value.
				ContentValues cont = new ContentValues();
				cont.put("mark", mark);
				cont.put("keyword", keyword);
				cont.put("num", 1);
				cont.put("location", Location);
				c.getContentResolver().insert(Suggestion.CONTENT_URI, cont);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
}
