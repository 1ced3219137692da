/*
 * Turns server responses for a map client into model objects: POIs, bus transfers and lines, drive
 * routes, comments, login data, city and hot-spot lists. Most text responses are pipe-separated,
 * with TEXT_HEAD at index 1 after String.split, a record count at 2, a total at 3 and a field
 * count at 5, then a header row of field names and fixed-width records; getInfos and getResultList
 * read the same layout one index lower. Coordinates in text arrive as letter strings that
 * getLocationNum turns into integers through locationKey, with getEncryptNum as the reverse.
 * Several parsers write static ResultContainer fields (mRedPOIs, search_results,
 * search_results_count) and read its searchRoute_data start and end points, so route parsing needs
 * that set first. A malformed header returns null, and many parsers also catch exceptions and
 * return null.
 */
package com.ellaza.android.pad.datamodel;

import android.graphics.Point;

import com.ellaza.android.dynamic.MTermDataInfo;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.com.SearchResult;
import com.ellaza.android.pad.mapbarmap.ResultContainer;
import com.ellaza.android.pad.util.MapUtils;
import com.ellaza.android.pad.widget.lazyloading.DataResult;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.tools.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DataAnalysis {
	/**
	 * Request-type codes kept by instances in reqType; the numbering skips 103 to 106 and 113 to
	 * 114.
	 */
	public static final int REQ_POI_SIMPLE = 101;
	public static final int REQ_POI_DETAIL = 102;
	
	public static final int REQ_BUSSTOP_LIST = 107;
	public static final int REQ_BUSCHANGE_LIST = 108;
	public static final int REQ_BUSCHANGE_PT_LIST = 109;
	public static final int REQ_BUSLINE_LIST = 110;
	public static final int REQ_BUSLINE_PT_LIST = 111;
	public static final int REQ_NAVROUTE = 112;
	public static final int REQ_HOTELLIST = 115;
	public static final int REQ_MAPBARHOT = 116;	//获得掌上热点
	public static final int REQ_POIIMAGE = 117;
	public static final int REQ_COMMENT = 118;
	public static final int REQ_POI_DETAIL_IMG = 119;
	public static final int REQ_WEATHER_DETAIL = 120;
	public static final int REQ_WEATHERIMAGE = 121;
	public static final int REQ_SCENERY_DETAIL = 122;
	public static final int REQ_SCENERY_SIMPLE = 123;
	public static final int REQ_CURRENTROUTE = 124;
	public static final int REQ_HUOCHEZHANZHAN = 125;
	public static final int REQ_HUOCHEXIANLU = 126;
	public static final int REQ_TMC = 127;	
	public static final int REQ_SELECTONEPOI = 128;
	public static final int REQ_ZHOUBIAN_DETAIL = 129;
	public static final int REQ_SELECT_QUYU = 130;
	
	public static final int REQ_TAXI = 131;
	public static final int REQ_POSITION = 132;
	/**
	 * Upper bound applied to comment counts and DataResult.maxItems, so a server total of 400 is
	 * reported as 150.
	 */
	public static final int MAX_ITEMS = 150;
	

	/**
	 * Marker each text parser checks before reading fields: index 1 of a String.split result, or
	 * element 0 of getInfos output.
	 */
	private static final String TEXT_HEAD = "$#";
	/**
	 * Maps each coordinate letter to one decimal digit for getLocationNum; decryptionKey is its
	 * exact inverse for getEncryptNum, so the two tables must change together.
	 */
	private static Hashtable<String, String> locationKey = new Hashtable<String, String>();
	private static Hashtable<String, String> decryptionKey = new Hashtable<String, String>();
	static {
		locationKey.put("a", "0");
		locationKey.put("b", "1");
		locationKey.put("e", "2");
		locationKey.put("f", "3");
		locationKey.put("n", "4");
		locationKey.put("m", "5");
		locationKey.put("k", "6");
		locationKey.put("l", "7");
		locationKey.put("g", "8");
		locationKey.put("h", "9");
		decryptionKey.put("0", "a");
		decryptionKey.put("1", "b");
		decryptionKey.put("2", "e");
		decryptionKey.put("3", "f");
		decryptionKey.put("4", "n");
		decryptionKey.put("5", "m");
		decryptionKey.put("6", "k");
		decryptionKey.put("7", "l");
		decryptionKey.put("8", "g");
		decryptionKey.put("9", "h");

	}

	/**
	 * Holds the request code given to the constructor; the parsing methods are static and do not
	 * consult it.
	 */
	public int reqType = -1;

	public DataAnalysis(int type) {
		this.reqType = type;
	}

	/**
	 * state (index 2) is how many records follow, fieldCount (index 5) how many tokens each has,
	 * and indexes 6 to 5 + fieldCount hold the header row, so record k starts at startIndex + 1
	 * with startIndex = 5 + fieldCount + k * fieldCount. Example: fieldCount 3 gives startIndex 8,
	 * the first record at 9..11 and the second at 12..14. Each POI takes its name from the first
	 * field and its link from the second.
	 */
	public static SearchResult getResult(String res, String as) {
		String[] infos = res.split(as);
		// Fewer than ten tokens, a missing marker, a non-numeric count, zero records or fewer than
		// two fields all give null.
		if (infos == null || infos.length < 10)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}

		Vector<POIObject> vPois = new Vector<POIObject>();
		int startIndex = 5 + fieldCount;
		// state is trusted as the record count; reading past the array throws
		// ArrayIndexOutOfBoundsException, which the getREQ_POI_SIMPLES wrappers catch and turn
		// into null.
		for (int i = 0; i < state; i++) {

			POIObject mPoi = new POIObject();
			String name = infos[startIndex + 1];
			String link = infos[startIndex + 2];
			mPoi.setName(name);
			mPoi.setLink(link);
			vPois.addElement(mPoi);
			startIndex += fieldCount;
		}
		return new SearchResult(state, vPois);
	}

	/**
	 * Works on getInfos output, where the marker is element 0, state element 1 and fieldCount
	 * element 4. From element 5 it cuts the stream into state + 1 rows of fieldCount strings; row
	 * 0 is the header of field names, which is why callers loop from index 1. Example: state 2 and
	 * fieldCount 2 read elements 5..10 as three rows. A missing marker yields an empty vector.
	 */
	public static Vector<String[]> getResultList(Vector<String> infos) {
		Vector<String[]> infoList = new Vector<String[]>();
		if (infos.elementAt(0).equals(TEXT_HEAD)) {
			int state = 0;
			try {
				// If str2Int throws NumberFormatException, state stays 0 and only the header row
				// is read.
				state = Utils.str2Int(infos.elementAt(1));
			} catch (NumberFormatException e) {
			}
			if (state < 0)
				return infoList;
			int fieldCount = Utils.str2Int(infos.elementAt(4));
			int startIndex = 5;
			for (int i = 0; i <= state; i++) {
				String[] info = new String[fieldCount];
				for (int j = 0; j < fieldCount; j++, startIndex++) {
					info[j] = infos.elementAt(startIndex);
				}
				infoList.addElement(info);
			}
		}
		return infoList;
	}

	/**
	 * 
	 * @param res 一串结果
	 * @param as 分解符
	 * @return 分解之后得到的数组
	 */
	public static Vector<String> getInfos(String res, String as) {
		// Unlike String.split, keeps empty fields, trailing ones included, and treats as a
		// literal, not a regex. The text is trimmed and wrapped in separators, then each piece
		// between consecutive separators is collected. Example: "a||b" becomes "|a||b|" and yields
		// "a", "", "b". startind + 1 skips exactly one character, so only a one-character
		// separator works.
		Vector<String> infos = new Vector<String>();
		String s = res.trim();
		if (!s.startsWith(as)) {
			s = as + s;
		}
		if (!s.endsWith(as)) {
			s = s + as;
		}
		for (int startind = s.indexOf(as);;) {
			int endind = s.indexOf(as, startind + 1);
			if (endind == -1) {
				break;
			}
			infos.addElement(s.substring(startind + 1, endind));
			startind = endind;
		}
		return infos;
	}

	/**
	 * Decodes the bytes as UTF-8 and parses with getResult; any exception, including an index
	 * overflow from a short record list, is printed and null returned.
	 */
	public static SearchResult getREQ_POI_SIMPLES(byte[] res) {
		SearchResult result = null;
		try {
			String strResult = new String(res, "utf-8");
			result = getResult(strResult, "\\|");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Delegates to getResultList(String, String), whose records carry a coordinate pair;
	 * exceptions become null.
	 */
	public static SearchResult getREQ_POI_LIST(String info) {
		SearchResult result = null;
		try {
			result = getResultList(info, "\\|");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static SearchResult getREQ_BUS_LINE_LIST(String info) {
		SearchResult result = null;
		
		try {
			result = getBusLineResultList(info, "\\|");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	
	}

	/**
	 * Same header checks and record stepping as getResult, but each record is read as line name,
	 * link, a count string stored with setNumber, and a length turned into an int distance.
	 */
	public static SearchResult getBusLineResultList(String res, String as) {
		String[] infos = res.split(as);
		if (infos == null || infos.length < 10)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		Vector<POIObject> vPois = new Vector<POIObject>();
		int startIndex = 5 + fieldCount;
		for (int i = 0; i < state; i++, startIndex += fieldCount) {
			POIObject poi = new POIObject();
			String name = infos[startIndex + 1];
			String link = infos[startIndex + 2];
			String count = infos[startIndex + 3];
			String length = infos[startIndex + 4];

			poi.setLineName(name);
			poi.setLink(link);
			poi.setNumber(count);
			poi.setDis(Utils.str2Int(length));

			vPois.addElement(poi);
		}
		return new SearchResult(state, vPois);
	
	}

	/**
	 * Each record holds a name, an encoded "lon,lat" pair and a link. Example: the pair "bea,ea"
	 * gives lon 120 and lat 20 through getLocationNum. A pair without a comma throws on str[1],
	 * which getREQ_POI_LIST catches.
	 */
	public static SearchResult getResultList(String res, String as) {
		String[] infos = res.split(as);
		if (infos == null || infos.length < 10)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		Vector<POIObject> vPois = new Vector<POIObject>();
		int startIndex = 5 + fieldCount;
		for (int i = 0; i < state; i++, startIndex += fieldCount) {
			POIObject mPoi = new POIObject();
			String name = infos[startIndex + 1];
			String latlon = infos[startIndex + 2];
			String link = infos[startIndex + 3];
			String[] str = latlon.split(",");
			mPoi.setName(name);

			// Latitude is the part after the comma, longitude the part before it.
			mPoi.setLat(getLocationNum(str[1]));
			mPoi.setLon(getLocationNum(str[0]));
			mPoi.setLink(link);
			vPois.addElement(mPoi);
		}
		return new SearchResult(state, vPois);
	}

	public static SearchResult getREQ_POI_SIMPLES(String info) {
		SearchResult result = null;
		try {
			result = getResult(info, "\\|");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the raw rows with the header row at index 0; a result holding only that header
	 * counts as empty and gives null.
	 */
	public static Vector<String[]> getREQ_City_List(String info) {
		try {
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			if (infos == null || infos.size() <= 1)
				return null;
			return infos;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Vector<POIObject> getREQ_POI_SIMPLE(byte[] res) {
		try {
			String info = new String(res, "utf-8");
			return getREQ_POI_SIMPLE(info);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * POIs come from rows 1 onward, each using field 0 as name and field 1 as link. An empty list
	 * becomes null, so callers have one check for no results.
	 */
	public static Vector<POIObject> getREQ_POI_SIMPLE(String info) {
		Vector<POIObject> pois = null;
		try {
			pois = new Vector<POIObject>();
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			for (int i = 1; i < infos.size(); i++) {
				String[] fields = infos.elementAt(i);
				POIObject poi = new POIObject();
				poi.setName(fields[0]);
				poi.setLink(fields[1]);
				pois.add(poi);
			}
			return pois.size() > 0 ? pois : null;
		} catch (Exception e) {
			e.printStackTrace();
			pois = null;
		}
		return null;
	}

	/**
	 * Returns the comma-separated parts of the token at index 7. Example: "x|$#|1|1|0|1|t|a,b"
	 * gives {"a", "b"}. Blank input or fewer than eight tokens give null.
	 */
	public static String[] getREQ_COUPON_ALL_TYPES(String info) {
		if (info == null || info.trim().length() == 0) {
			return null;
		}
		String[] tmpArray = info.split("\\|");
		int len = tmpArray.length;
		if (len > 7) {
			return tmpArray[7].split(",");
		}
		return null;
	}

	/**
	 * 
	 * @param res
	 * @return 返回二维数组，包含两个一维数组，第一个一维是城市名称数组，第二个一维是对应的城市code数组
	 */
	public static String[][] getREQ_COUPON_CITY(byte[] res) {
		// Builds two parallel arrays from rows 1 onward so citys[k] and types[k] come from the
		// same row; skipping the header row is why both are one shorter than infos.
		String[][] ss = null;
		try {
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			if (infos == null || infos.size() == 0)
				return null;
			String[] citys = new String[infos.size() - 1];
			String[] types = new String[infos.size() - 1];
			for (int i = 1; i < infos.size(); i++) {
				String[] fields = infos.elementAt(i);
				citys[i - 1] = fields[0];
				types[i - 1] = fields[1];
			}
			// A response with only a header gives zero-length arrays, reported as null.
			if (citys.length == 0) {
				return null;
			}
			ss = new String[][] { citys, types };

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * Unlike getREQ_POI_SIMPLE, a response with no data rows returns an empty vector; null comes
	 * only from an empty row list or an exception.
	 */
	public static Vector<POIObject> getREQ_COUPON_LIST(byte[] res) {
		Vector<POIObject> pois = null;
		try {
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			if (infos == null || infos.size() == 0)
				return null;
			pois = new Vector<POIObject>();
			for (int i = 1; i < infos.size(); i++) {
				String[] fields = infos.elementAt(i);
				POIObject poi = new POIObject();
				poi.setName(fields[0]);
				poi.setLink(fields[1]);
				pois.addElement(poi);
			}
		} catch (Exception e) {
			e.printStackTrace();
			pois = null;
		}
		return pois;
	}

	/**
	 * Each data row overwrites the same POIObject, so with several rows the last wins. Field 0 is
	 * not read; fields 1 to 12 are name, type, address, phone, detail, coupon title, valid
	 * interval, encoded "lon,lat", coupon phone, content, start and end. A row with fewer than 13
	 * fields throws and the result is null.
	 */
	public static POIObject getREQ_COUPON_DETAIL(byte[] res) {
		POIObject poi = null;
		try {
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			if (infos.size() > 1) {
				poi = new POIObject();
				for (int i = 1; i < infos.size(); i++) {
					String[] fields = infos.elementAt(i);
					poi.setName(fields[1]);
					poi.setTypeName(fields[2]);
					poi.setAddress(fields[3]);
					poi.setPhone(fields[4]);
					poi.setDetail(fields[5]);
					poi.couponTitle = fields[6];
					poi.validInterval = fields[7];
					String location = fields[8];
					// With no comma, indexOf gives -1, substring(0, -1) throws and the result is
					// null.
					int d = location.indexOf(",");
					poi.setLon(getLocationNum(location.substring(0, d)));
					poi.setLat(getLocationNum(location.substring(d + 1)));
					poi.couponPhone = fields[9];
					poi.couponContent = fields[10];
					poi.couponStart = fields[11];
					poi.couponEnd = fields[12];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			poi = null;
		}
		return poi;
	}

	/**
	 * Adds the distance from field 2 through Utils.str2Int; an empty list maps to null as in
	 * getREQ_POI_SIMPLE.
	 */
	public static Vector<POIObject> getREQ_CouponRoundList(byte[] res) {
		Vector<POIObject> pois = null;
		try {
			pois = new Vector<POIObject>();
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			for (int i = 1; i < infos.size(); i++) {
				String[] fields = infos.elementAt(i);
				POIObject poi = new POIObject();
				poi.setName(fields[0]);
				poi.setLink(fields[1]);
				poi.setDis(Utils.str2Int(fields[2]));
				pois.add(poi);
			}
			return pois.size() > 0 ? pois : null;
		} catch (Exception e) {
			e.printStackTrace();
			pois = null;
		}
		return null;
	}

	/**
	 * 从彩信GPRS数据解析得到URL信息
	 * 
	 * @param res彩信GPRS数据
	 * @return 彩信信息中包含的URL字符串
	 */
	public static String getURLFromMMS(byte[] res) {
		// The URL is element 10 of getInfos output; with fewer than eleven elements the result
		// stays null.
		String s = null;
		try {
			String info = new String(res, "utf-8");
			Vector<String> infos = getInfos(info, "|");
			if (infos.size() >= 11) {
				s = infos.elementAt(10);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Needs at least three fields per record, read as name, distance parsed as a double, and link.
	 * The "->" in names becomes a spaced arrow, e.g. "A->B" gives "A → B". A distance that
	 * Double.parseDouble rejects ends the whole list with null.
	 */
	public static Vector<BusLine> getREQ_BUSCHANGE_LIST(String res) {
		try {
			String[] infos = res.split("\\|");
			if (infos == null || infos.length < 8)
				return null;
			if (!infos[1].equals(TEXT_HEAD))
				return null;
			int state;
			int fieldCount;
			try {
				state = Integer.parseInt(infos[2]);
				fieldCount = Integer.parseInt(infos[5]);

				if (state <= 0)
					return null;
				if (fieldCount < 3)
					return null;
			} catch (NumberFormatException e) {
				return null;
			}
			Vector<BusLine> vBusLines = new Vector<BusLine>();
			int startIndex = 5 + fieldCount;
			for (int i = 0; i < state; i++) {
				BusLine mBusLine = new BusLine();
				String name = infos[startIndex + 1];
				if (name != null) {
					name = name.replaceAll("->", " \u2192 ");
				}
				String strDis = infos[startIndex + 2];
				String link = infos[startIndex + 3];
				mBusLine.setName(name);
				mBusLine.setDis(Double.parseDouble(strDis));
				mBusLine.setLink(link);
				vBusLines.addElement(mBusLine);
				startIndex += fieldCount;
			}
			return vBusLines;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Builds one transfer plan with a polyline per leg from the first record only: detail text,
	 * encoded paths and link. Zoom and map centre come from the second- and third-to-last tokens;
	 * if they fail to parse, the plan is still built without them. Link stations feed
	 * ResultContainer.mRedPOIs, and the comma-split detail text becomes walk, get-off and ride
	 * segments matched in order to leg end points.
	 */
	public static BusDetail getREQ_BUSCHANGE_DETAIL2(String res) {
		try {
			String[] infos = res.split("\\|");
			// 判断映射结果
			if (infos == null || infos.length < 7) {
				return null;
			}

			if (!infos[1].equals(TEXT_HEAD)) {
				return null;
			}

			int state = Utils.str2Int(infos[2]);
			int fieldCount = Utils.str2Int(infos[5]);

			if (state <= 0)
				return null;
			if (fieldCount < 3)
				return null;

			int length = infos.length;
			BusDetail busDetail = new BusDetail();
			try {
				// Zoom is stored one lower than sent, e.g. 12 becomes 11.
				busDetail.setMZoomLevel(Utils.str2Int(infos[length - 2]) - 1);
				// 中心点
				String[] str = infos[length - 3].split(",");
				busDetail.setMLat(DataAnalysis.getLocationNum(str[1]));
				busDetail.setMLon(DataAnalysis.getLocationNum(str[0]));
			} catch (Exception e) {
			}

			int startIndex = 5 + fieldCount;
			String detail = infos[startIndex + 1];
			String paths = infos[startIndex + 2];
			String link = infos[startIndex + 3];

			// The part after the first '&' is a ';' list whose first item has a key before '='
			// that is stripped. Each item "name@a,b,..." adds three strings to mRedPOIs: the name
			// and the first two comma parts, e.g. "q=L1@S1,S2" adds L1, S1, S2. Items that fail to
			// split are skipped by the inner catch; mRedPOIs is only appended to here.
			String key = "&";
			String[] s = link.split(key);
			String[] qLink = s[1].split(";");
			for (int i = 0; i < qLink.length; i++) {
				try {
					String road = "";
					String[] busdesc;
					String[] stations;
					if (i == 0) {
						int index = qLink[i].indexOf("=");
						road = qLink[i].substring(index + 1);
						busdesc = road.split("@");
						stations = busdesc[1].split(",");
					} else {
						busdesc = qLink[i].split("@");
						stations = busdesc[1].split(",");
					}

					if (ResultContainer.mRedPOIs == null) {
						ResultContainer.mRedPOIs = new Vector<String>();
					}
					ResultContainer.mRedPOIs.add(busdesc[0]);
					ResultContainer.mRedPOIs.add(stations[0]);
					ResultContainer.mRedPOIs.add(stations[1]);

				} catch (Exception e) {
				}
			}

			// ///////////////////////路线Point[]和地点及地图上标记点集合
			ArrayList<ArrayList<Point>> alPath = new ArrayList<ArrayList<Point>>();
			ArrayList<Point> turnPoints = new ArrayList<Point>();

			// 行程点签到
			String[] list = paths.split("@");
			for (String route : list) {
				Point pt = null;
				String[] path = route.split(";");
				int num = path.length;
				// 步行点签到
				ArrayList<Point> linePt = new ArrayList<Point>();
				for (int j = 0; j < num; j++) {
					String[] ll = path[j].split(",");
					int dx = Utils.str2Int(ll[0]);
					int dy = Utils.str2Int(ll[1]);

					if (j == 0) {
						pt = new Point(dx, dy);
						turnPoints.add(pt);
					} else {
						int x = pt.x + dx;
						int y = pt.y + dy;
						pt = new Point(x, y);
					}
					linePt.add(pt);
					// A one-point leg adds its only point twice, keeping the two-per-leg pairing.
					if (j == num - 1) {
						turnPoints.add(pt);
					}
				}
				alPath.add(linePt);
			}

			busDetail.setLink(link);
			// ////////////////////////////

			Vector<BusDetail.SegInfo> vSegInfos = new Vector<BusDetail.SegInfo>();
			// location-turn
			POIObject startPoi = ResultContainer.searchRoute_data
					.getStartPoint();
			// Type 4 entry for the start POI; ResultContainer.searchRoute_data must already be
			// set, or the NullPointerException ends in null.
			BusDetail.SegInfo startSegInfo = new BusDetail.SegInfo(
					4, startPoi.getName());
			Point pt = turnPoints.get(0);
			startSegInfo.setActPoint(pt);
			vSegInfos.add(startSegInfo);

			// Full-width commas are normalised so either comma separates segments.
			detail = detail.replaceAll("，", ",");
			String[] arr = detail.split(",");
			int indexSeg = 0;
			int indexPath = 0;
			for (int i = 0; i < arr.length; i++) {
				String msg = arr[i];

				// 步行
				if (msg.startsWith("步行")) {
					BusDetail.SegInfo segInfo = new BusDetail.SegInfo(
							1, msg);
					if (indexSeg < turnPoints.size()) {
						pt = turnPoints.get(indexSeg);
						segInfo.setActPoint(pt);
						indexSeg += 2;
					}

					// path
					if (indexPath < alPath.size()) {
						segInfo.setPath(alPath.get(indexPath));
						indexPath++;
					}

					vSegInfos.addElement(segInfo);
				}

				else if (msg.indexOf("下车") > 0) {
					BusDetail.SegInfo segInfo1 = new BusDetail.SegInfo(
							3, msg);
					// 更新路线点
					if (indexSeg < turnPoints.size()) {
						pt = turnPoints.get(indexSeg);
						segInfo1.setActPoint(pt);
						indexSeg += 1;
					}
					vSegInfos.addElement(segInfo1);
				}

				// 路线
				else {
					BusDetail.SegInfo segInfo = new BusDetail.SegInfo(
							0, msg);// 公交线路图片
					// 更新路线点
					if (indexSeg < turnPoints.size()) {
						pt = turnPoints.get(indexSeg);
						segInfo.setActPoint(pt);
						indexSeg += 1;
					}

					// path
					if (indexPath < alPath.size()) {
						segInfo.setPath(alPath.get(indexPath));
						indexPath++;
					}
					vSegInfos.addElement(segInfo);
				}
			}

			// location-turn
			POIObject endPoi = ResultContainer.searchRoute_data.getEndPoint();
			// Type 5 entry for the end POI, placed at the last turn point, the end of the final
			// leg.
			BusDetail.SegInfo endSegInfo = new BusDetail.SegInfo(
					5, endPoi.getName());
			Point pt2 = turnPoints.get(turnPoints.size() - 1);
			endSegInfo.setActPoint(pt2);
			vSegInfos.add(endSegInfo);

			busDetail.setSegInfos(vSegInfos);
			return busDetail;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Builds a transfer plan as one polyline from the start POI through every leg point to the end
	 * POI, then merges the comma-split detail text into segments and gives each a map point.
	 * Header checks, zoom, centre and the mRedPOIs update match getREQ_BUSCHANGE_DETAIL2, but here
	 * a malformed link item ends the whole parse with null.
	 */
	public static BusDetail getREQ_BUSCHANGE_DETAIL(String res) {
		try {
			String[] infos = res.split("\\|");
			// 判断映射结果
			if (infos == null || infos.length < 7) {
				return null;
			}

			if (!infos[1].equals(TEXT_HEAD)) {
				return null;
			}

			int state;
			int fieldCount;
			try {
				state = Integer.parseInt(infos[2]);
				fieldCount = Integer.parseInt(infos[5]);

				if (state <= 0)
					return null;
				if (fieldCount < 3)
					return null;
			} catch (NumberFormatException e) {
				return null;
			}

			int length = infos.length;
			BusDetail mBusDetail = new BusDetail();
			try {
				mBusDetail.setMZoomLevel(Utils.str2Int(infos[length - 2]) - 1);
				// 中心点
				String[] str = infos[length - 3].split(",");
				mBusDetail.setMLat(DataAnalysis.getLocationNum(str[1]));
				mBusDetail.setMLon(DataAnalysis.getLocationNum(str[0]));
			} catch (Exception e) {
			}

			int startIndex = 5 + fieldCount;
			String detail = infos[startIndex + 1];
			String paths = infos[startIndex + 2];
			String link = infos[startIndex + 3];

			String key = "&";
			String[] s = link.split(key);
			String[] qLink = s[1].split(";");
			for (int i = 0; i < qLink.length; i++) {
				String road = "";
				String[] busdesc;
				if (i == 0) {
					int index = qLink[i].indexOf("=");
					road = qLink[i].substring(index + 1);
					busdesc = road.split("@");
				} else {
					busdesc = qLink[i].split("@");
				}

				if (ResultContainer.mRedPOIs == null) {
					ResultContainer.mRedPOIs = new Vector<String>();
				}
				ResultContainer.mRedPOIs.add(busdesc[0]);
				ResultContainer.mRedPOIs.add(busdesc[1].split(",")[0]);
				ResultContainer.mRedPOIs.add(busdesc[1].split(",")[1]);

			}

			// ///////////////////////路线Point[]和地点及地图上标记点集合

			ArrayList<Point> linePaths = new ArrayList<Point>();
			// segPoints gets the first and last point of each leg, as turnPoints does in
			// getREQ_BUSCHANGE_DETAIL2.
			ArrayList<Point> segPoints = new ArrayList<Point>();

			POIObject startPoi = ResultContainer.searchRoute_data
					.getStartPoint();
			POIObject endPoi = ResultContainer.searchRoute_data.getEndPoint();
			// Start and end POI coordinates bracket the decoded leg points in linePaths.
			Point startPt = new Point(startPoi.getLon(), startPoi.getLat());
			Point endPt = new Point(endPoi.getLon(), endPoi.getLat());
			linePaths.add(startPt);

			// 行程点签到
			String[] list = paths.split("@");
			for (String route : list) {
				Point pt = null;
				String[] path = route.split(";");
				int num = path.length;
				// 步行点签到
				for (int j = 0; j < num; j++) {
					String[] ll = path[j].split(",");
					int dx = Utils.str2Int(ll[0]);
					int dy = Utils.str2Int(ll[1]);

					if (j == 0) {
						pt = new Point(dx, dy);
						segPoints.add(pt);
					} else {
						int x = pt.x + dx;
						int y = pt.y + dy;
						pt = new Point(x, y);
					}
					if (j == num - 1) {
						segPoints.add(pt);
					}
					linePaths.add(pt);
				}
			}
			linePaths.add(endPt);
			mBusDetail.setLinePath(linePaths);
			// ////////////////////////////
			mBusDetail.setLink(link);

			// //////////////////////路线信息解析
			detail = detail.replaceAll("，", ",");
			Vector<BusDetail.SegInfo> vSegInfos = new Vector<BusDetail.SegInfo>();
			String[] arr = detail.split(",");
			// isEnd is true when no walk or ride text is pending in sb. A piece starting with 步行
			// (action 1) or, after the first piece, 坐 (action 3, with a comma kept) opens a
			// pending entry that the next piece closes; any other piece seen while nothing is
			// pending becomes a type 0 entry by itself.
			int action = 0;
			int length2 = arr.length;
			StringBuffer sb = new StringBuffer();
			boolean isEnd = true;
			for (int i = 0; i < length2; i++) {
				String msg = arr[i];
				if (i == 0) {
					if (msg.startsWith("步行")) {
						sb = new StringBuffer();
						sb.append(msg);
						action = 1;
						isEnd = false;
					} else {
						action = 0;
						BusDetail.SegInfo segInfo = new BusDetail.SegInfo(
								action, msg);
						vSegInfos.addElement(segInfo);
						isEnd = true;
					}
				} else {
					if (isEnd) {
						if (msg.startsWith("坐")) {
							sb = new StringBuffer();
							sb.append(msg + ",");
							action = 3;
							isEnd = false;
						} else if (msg.startsWith("步行")) {
							sb = new StringBuffer();
							sb.append(msg);
							action = 1;
							isEnd = false;
						} else {
							action = 0;
							BusDetail.SegInfo segInfo = new BusDetail.SegInfo(
									action, msg);
							vSegInfos.addElement(segInfo);
							isEnd = true;
						}
					} else {
						// Closing a pending entry: if the piece has 乘坐 or 换乘 after position 0, the
						// text between its first character and that word is appended after 至, and
						// the rest becomes a separate type 0 entry. Example: pending "步行100米" and
						// piece "到A站乘坐1路" give "步行100米至A站" and "乘坐1路". Otherwise the whole piece
						// is appended and one entry is added.
						int index = msg.indexOf("乘坐");
						if (index < 0) {
							index = msg.indexOf("换乘");
						}
						if (index > 0) {
							sb.append("至" + msg.substring(1, index));

							BusDetail.SegInfo segInfo1 = new BusDetail.SegInfo(
									action, sb.toString());
							vSegInfos.addElement(segInfo1);

							BusDetail.SegInfo segInfo = new BusDetail.SegInfo(
									0,
									msg.substring(index));
							vSegInfos.addElement(segInfo);
						} else {
							sb.append(msg);
							BusDetail.SegInfo segInfo = new BusDetail.SegInfo(
									action, sb.toString());
							vSegInfos.addElement(segInfo);
						}
						isEnd = true;
					}
				}
			}

			// //////////////////////////路线信息的点更新
			int segIndex = 0;
			int segCount = segPoints.size();
			int infoCount = vSegInfos.size();

			for (int i = 0; i < infoCount; i++) {
				BusDetail.SegInfo msg = vSegInfos.elementAt(i);
				if (i != 0 && i != infoCount - 1) {
					if (segIndex < segCount) {
						vSegInfos.elementAt(i).setActPoint(segPoints.get(segIndex));
						segIndex++;
					}
				} else if (msg.getInfo().indexOf("步行") != -1) {
					// 步行段的图标位置取起点或终点
					if (i == 0) {
						vSegInfos.elementAt(i).setActPoint(startPt);
					} else {
						vSegInfos.elementAt(i).setActPoint(endPt);
					}
				} else if (i == 0) {
					BusDetail.SegInfo segInfo1 = new BusDetail.SegInfo(
							3,
							startPoi.getName());
					segInfo1.setActPoint(startPt);
					vSegInfos.add(0, segInfo1);
					infoCount = vSegInfos.size();
				} else {
					if (segIndex < segCount) {
						vSegInfos.elementAt(i).setActPoint(
								segPoints.get(segIndex));
						segIndex++;
					}

					BusDetail.SegInfo segInfo1 = new BusDetail.SegInfo(
							3, endPoi.getName());
					segInfo1.setActPoint(endPt);
					vSegInfos.add(segInfo1);
				}
			}

			// The type 4 start entry goes first, ahead of any type 3 entry inserted above.
			BusDetail.SegInfo segInfo1 = new BusDetail.SegInfo(
					4, startPoi.getName());
			segInfo1.setActPoint(startPt);
			vSegInfos.add(0, segInfo1);

			mBusDetail.setSegInfos(vSegInfos);// ////////////////////////////

			return mBusDetail;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Splits at the first occurrence of split and drops one character after it, so it suits
	 * one-character separators. Example: ("12,34", ",") gives {"12", "34"}. If split is absent,
	 * indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public static String[] getSplit(String s, String split) {
		int position = s.indexOf(split);
		String s1 = s.substring(0, position);
		String s2 = s.substring(position + 1);
		String[] rStr = { s1, s2 };
		return rStr;
	}

	/**
	 * Any exception, decoding included, is swallowed without logging and leaves null.
	 */
	public static ArrayList<InfoTypeObject> getREQ_MAPBARHOT(byte[] res) {
		ArrayList<InfoTypeObject> arrayList = null;
		try {
			String info = new String(res, "utf-8");
			arrayList = getREQ_MAPBARHOT(info);
		} catch (Exception e) {

		}
		return arrayList;
	}

	public static ArrayList<InfoTypeObject> getREQ_MAPBARHOT_CHILD(String info) {
		// 先分解@node
		ArrayList<InfoTypeObject> al = new ArrayList<InfoTypeObject>();
		String[] ss = info.split("@");
		for (int i = 0; i < ss.length; i++) {
			String s = ss[i];
			if (s == null || s.length() <= 0) {
				continue;
			}
			InfoTypeObject infotype = new InfoTypeObject();

			String[] ss2 = s.split(",");

			if (ss2.length > 0) {
				infotype.setTypeName(ss2[0]);
			}
			if (ss2.length > 1) {
				infotype.setTypeCode(ss2[1]);
			}
			al.add(infotype);

		}
		return al;
	}

	/**
	 * Each data row becomes a parent: field 0 is its name, field 1 the '@' list decoded by
	 * getREQ_MAPBARHOT_CHILD, field 2 an optional expand flag defaulting to "0". A row with one
	 * field throws, and the silent catch returns null for the whole list.
	 */
	public static ArrayList<InfoTypeObject> getREQ_MAPBARHOT(String info) {
		ArrayList<InfoTypeObject> mapBarHot = null;
		try {
			mapBarHot = new ArrayList<InfoTypeObject>();
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			for (int i = 1; i < infos.size(); i++) {
				String[] fields = infos.elementAt(i);
				String key = fields[0];
				ArrayList<InfoTypeObject> children = getREQ_MAPBARHOT_CHILD(fields[1]);
				String expandFlag = "0";
				if (fields.length > 2) {
					expandFlag = fields[2];
				}
				InfoTypeObject infotype = new InfoTypeObject();
				infotype.setTypeName(key);
				infotype.setChildren(children);
				infotype.setExpandFlag(expandFlag);
				mapBarHot.add(infotype);
			}

			return mapBarHot.size() > 0 ? mapBarHot : null;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Maps each city to its comma-separated type list. The record count comes from index 3 and
	 * pairs are read from the fixed index 8, which is 6 + 2, the first data token when the header
	 * row has two names. The loop steps two tokens at a time over count * fieldCount tokens, e.g.
	 * count 2 and fieldCount 2 read (8,9) and (10,11). A repeated city replaces the earlier list,
	 * as HashMap.put does; reading past the end throws to the caller.
	 */
	public static HashMap<String, ArrayList<String>> getREQ_MAPBARKEY(String res) {
		String[] infos = res.split("\\|");
		if (infos == null || infos.length <=7)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		int count;
		try {
			state = Integer.parseInt(infos[2]);
			count = Integer.parseInt(infos[3]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		int startIndex = 8;
		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		for (int i = startIndex; i < startIndex + count * fieldCount; i++, i++) {
			String city = infos[i];
			String[] types = infos[i + 1].split(",");
			ArrayList<String> list = new ArrayList<String>();
			for (int j = 0; j < types.length; j++) {
				list.add(types[j]);
			}
			hashMap.put(city, list);
		}

		return hashMap;
	}

	/**
	 * Maps each letter through locationKey to a digit and parses the digits as an int. Example:
	 * "bea" gives "120", then 120. A letter outside the table makes Hashtable.get return null,
	 * which StringBuffer appends as the text null, so parseInt fails; that, an empty string, a
	 * null argument or a value beyond int range print the stack trace and return -1.
	 */
	public static int getLocationNum(String str) {
		try {
			StringBuffer info = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {
				info.append(locationKey.get(String.valueOf(str.charAt(i))));
			}
			return Integer.parseInt(info.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Inverse of getLocationNum: each decimal digit goes through decryptionKey, and numbers
	 * shorter than eight digits are left-padded with "a", the letter for 0. Example: 120 gives
	 * "aaaaabea", which getLocationNum reads back as 120. Values of eight or more digits are not
	 * padded.
	 */
	public static String getEncryptNum(int num) {
		StringBuffer info = new StringBuffer();
		String str = String.valueOf(num);
		if (str.length() < 8) {
			int dif = 8 - str.length();
			for (int j = 0; j < dif; j++) {
				info.append("a");
			}
		}
		for (int i = 0; i < str.length(); i++) {
			info.append(decryptionKey.get(String.valueOf(str.charAt(i))));
		}
		return info.toString();
	}

	/**
	 * Percent-encodes only characters above 255, spaces and '%'; others, 128 to 255 included, are
	 * copied unchanged. Each encoded character becomes its UTF-8 bytes in uppercase hex, e.g. ' '
	 * gives "%20" and '中' gives "%E4%B8%AD". Every byte encoded here is 0x20 or higher, so
	 * toHexString always gives two digits. The buffer is sized for nine output characters per
	 * input character, three %XX groups.
	 */
	public static String encodeUTF8(String text) {
		StringBuffer escapeBuffer = new StringBuffer(text.length() * 9);
		try {
			for (int index = 0; index < text.length(); index++) {
				char ch = text.charAt(index);
				if (ch > 255 || ch == ' ' || ch == '%') {
					// & 0xff turns the signed byte into 0..255 so toHexString does not print a
					// negative int's ffffff prefix.
					byte[] chBytes = String.valueOf(ch).getBytes("utf-8");
					for (int byteIndex = 0; byteIndex < chBytes.length; byteIndex++) {
						escapeBuffer.append('%').append(
								Integer.toHexString(chBytes[byteIndex] & 0xff)
										.toUpperCase());
					}
				} else {
					escapeBuffer.append(ch);
				}
			}
			return escapeBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得热点信息
	 */
	public static ArrayList<Object> getREQ_MAPBARHOT1(String info) {
		// Flattens every field of every data row, header row skipped, into one list in response
		// order; row boundaries are lost, so regrouping needs the field count. Example: rows {a,b}
		// and {c,d} give [a, b, c, d].
		try {
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			int len = 0;
			ArrayList<Object> mbhd = new ArrayList<Object>();
			for (int i = 1; i < infos.size(); i++) {
				String[] fields = infos.elementAt(i);
				len = fields.length;
				for (int j = 0; j < len; j++) {
					mbhd.add(fields[j]);
				}
			}

			return mbhd;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Reads at most 100 records even if state is larger. Fields are name, type, address, station
	 * flag, encoded "lon,lat", link, then distance when the array reaches it and direction when
	 * fieldCount is at least 8. Exceptions, such as a location without a comma, reach the caller.
	 */
	public static Vector<POIObject> getREQ_STATION_LIST(String info) {
		String[] infos = info.split("\\|");
		if (infos == null || infos.length < 10)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (state > 100)
				state = 100;
			if (fieldCount < 7)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		Vector<POIObject> vPois = new Vector<POIObject>();
		int startIndex = 5 + fieldCount;

		POIObject poi;
		for (int i = 0; i < state;) {
			poi = new POIObject();
			String name = infos[startIndex + 1]; // 1
			String poiType = infos[startIndex + 2];// 2
			String address = infos[startIndex + 3]; // 3
			String isStation = infos[startIndex + 4]; // 4
			String location = infos[startIndex + 5]; // 5
			String link = infos[startIndex + 6]; // 6
			// For station records (flag "1") the address is cut after its first comma and "..."
			// appended, e.g. "L1,L2,L3" gives "L1,..."; a comma at index 0 leaves it unchanged.
			if ("1".equals(isStation)) {
				if (Utils.isStrAvail(address)) {
					int p = address.indexOf(",");
					if (p > 0) {
						address = address.substring(0, p + 1) + "...";
					}
				}
			}
			int distance = 0;// 距离
			// The bounds checks let a short final record still parse; a missing distance stays 0
			// and a missing direction empty.
			if (fieldCount >= 7 && startIndex + 7 < infos.length) {
				distance = startIndex + 7;
				distance = Utils.str2Int(infos[distance]);
			}
			String direction = "";// 方向
			if (fieldCount >= 8 && startIndex + 8 < infos.length) {
				direction = infos[startIndex + 8];
			}

			int d = location.indexOf(",");
			poi.setLon(getLocationNum(location.substring(0, d)));
			poi.setLat(getLocationNum(location.substring(d + 1)));

			poi.setName(name);
			poi.setTypeName(poiType);
			poi.setAddress(address);
			poi.setLink(link);
			poi.setDis(distance);
			poi.setDirection(direction);
			vPois.addElement(poi);
			startIndex += fieldCount;
			i++;
		}

		return vPois;
	}

	/**
	 * Returns the total at index 3 of a valid response, or 0 for a short, unmarked or non-numeric
	 * one.
	 */
	public static int getCount(String info) {
		int count = 0;
		String[] infos = info.split("\\|");
		if (infos != null && infos.length >= 10) {
			if (infos[1].equals(TEXT_HEAD)) {
				try {
					count = Integer.parseInt(infos[3]);
				} catch (NumberFormatException e) {
				}
			}
		}
		return count;

	}

	public static DataResult<POIObject> getREQ_POI_LIST2(String info) {
		DataResult<POIObject> result = null;
		try {
			result = getResultList2(info, "\\|");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads up to 100 records of at least seven fields (name, type, address, phone, detail,
	 * encoded location, link) plus optional distance, direction, comment score, comment count and
	 * nid. Each POI is also appended to ResultContainer.search_results, and the total from index 3
	 * goes to search_results_count and, capped at MAX_ITEMS, to maxItems.
	 */
	public static DataResult<POIObject> getResultList2(String res, String as) {
		String[] infos = res.split(as);
		if (infos == null || infos.length < 10)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		int count;
		try {
			state = Integer.parseInt(infos[2]);
			count = Utils.str2Int(infos[3]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (state > 100)
				state = 100;
			if (fieldCount < 7)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		int startIndex = 5 + fieldCount;
		DataResult<POIObject> dataResult = null;
		try {
			POIObject poi;

			int d;

			dataResult = new DataResult<POIObject>();
			ArrayList<POIObject> poiList = new ArrayList<POIObject>();
			for (int i = 0; i < state;) {

				poi = new POIObject();
				String name = infos[startIndex + 1];// 1
				
				String poiType = infos[startIndex + 2];// 2
				String address = infos[startIndex + 3]; // 3
				String phone = infos[startIndex + 4]; // 4
				String detail = infos[startIndex + 5];// 5
				String location = infos[startIndex + 6]; // 6
				String link = infos[startIndex + 7]; // 7
				int distance = 0;// 距离
				// Optional fields are read only when fieldCount declares them and the array
				// reaches them; an unparsable distance stays 0.
				if (fieldCount >= 8 && startIndex + 8 < infos.length) {
					int index = startIndex + 8;
					try {
						distance = Integer.parseInt(infos[index]);
					} catch (Exception e) {

					}
				}
				String direction = "";// 方向
				if (fieldCount >= 9 && startIndex + 9 < infos.length) {
					direction = infos[startIndex + 9];
				}

				String commentCent = null;
				String commentCount = null;
				String nid = null;
				if (fieldCount >= 10 && startIndex + 10 < infos.length) {
					commentCent = infos[startIndex + 10];
				}
				if (fieldCount >= 11 && startIndex + 11 < infos.length) {
					commentCount = infos[startIndex + 11];
				}
				if (fieldCount >= 12 && startIndex + 12 < infos.length) {
					nid = infos[startIndex + 12];
				}
				// A link containing tp=1 adds the suffix " (全部分店)" to the name.
				if (link.indexOf("tp=1") != -1) {
					name = infos[startIndex + 1] + " (全部分店)";
				} else {
					name = infos[startIndex + 1];
				}
				d = location.indexOf(",");
				poi.setLon(getLocationNum(location.substring(0, d)));
				poi.setLat(getLocationNum(location.substring(d + 1)));

				int p, p1;
				String tmp;
				// The region is the value of the ct parameter in the link, up to the next '&' or
				// the end. Example: "a&ct=xy&k=1" gives "xy"; without "&ct=" no region is set.
				if ((p = link.indexOf("&ct=")) != -1) {
					p += 4;
					tmp = link.substring(p);
					p1 = tmp.indexOf("&");
					if (p1 != -1) {
						tmp = tmp.substring(0, p1);
					}
					poi.setRegionName(tmp);// 城市
				}

				poi.setName(name);
				poi.setTypeName(poiType);
				poi.setAddress(address);
				poi.setPhone(phone);
				poi.setDetail(detail);
				poi.setLink(link);
				poi.setDis(distance);
				poi.setDirection(direction);

				// A missing comment score or count is stored as -1; a count is capped at
				// MAX_ITEMS.
				if (!Utils.isStrAvail(commentCent)) {
					poi.setCommentCent(-1);
				} else {
					poi.setCommentCent((float) MapUtils.str2Double(commentCent));
				}
				if (!Utils.isStrAvail(commentCount)) {
					poi.setCommentCount(-1);
				} else {
					int number= Utils.str2Int(commentCount);
					poi.setCommentCount(Math.min(number, MAX_ITEMS));
				}
				if (!Utils.isStrAvail(nid)) {
					poi.setNid("");
				} else {
					poi.setNid(nid);
				}

				// search_results keeps growing across calls; this method only creates it when
				// null.
				if (ResultContainer.search_results == null) {
					ResultContainer.search_results = new Vector<POIObject>();
				}
				ResultContainer.search_results.addElement(poi);// 缓存下来，方便取用

				poiList.add(poi);
				startIndex += fieldCount;
				i++;
			}
			dataResult.values = poiList;
			dataResult.maxItems = Math.min(count, MAX_ITEMS);
			ResultContainer.search_results_count = count;// 存放总数
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataResult;
	}

	/**
	 * 根据链接返回的结果
	 * 
	 * @param res
	 *            从服务器返回的结果
	 */
	public static POIObject getPoiObject(String res, String as) {
		// Reads only the first record, skipping its first field: name at +2 through link at +8.
		// Here the part after the comma becomes the longitude and the part before it the latitude.
		String[] infos = res.split(as);
		if (infos == null || infos.length < 10)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		POIObject mPoi = new POIObject();

		int startIndex = 5 + fieldCount;
		String name = infos[startIndex + 2];
		String poiType = infos[startIndex + 3];
		String address = infos[startIndex + 4];
		String phone = infos[startIndex + 5];
		String detail = infos[startIndex + 6];
		String location = infos[startIndex + 7];
		String link = infos[startIndex + 8];

		int d = location.indexOf(",");
		mPoi.setLon(getLocationNum(location.substring(d + 1)));
		mPoi.setLat(getLocationNum(location.substring(0, d)));
		mPoi.setName(name);
		mPoi.setTypeName(poiType);
		mPoi.setAddress(address);
		mPoi.setPhone(phone);
		mPoi.setDetail(detail);
		mPoi.setLink(link);

		return mPoi;
	}

	/**
	 * Returns the first field of the first record; one field per record and six tokens suffice.
	 */
	public static String getPoiComment(String res, String as) {
		String result;
		String[] infos = res.split(as);

		if (infos == null || infos.length < 6)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 1)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}

		int startIndex = 5 + fieldCount;
		result = infos[startIndex + 1];

		return result;
	}

	/**
	 * Different header: state at index 2 must be 0 and the field count sits at index 3, so the
	 * header row ends at 3 + fieldCount. The city is the second field of the first record if
	 * present, else null; fieldCount 3 puts it at index 8.
	 */
	public static String getGeoCodingCity(String res) {
		String city = null;
		String[] infos = res.split("\\|");

		if (infos == null || infos.length < 6)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[3]);
			if (state != 0)
				return null;
			if (fieldCount < 3)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		int startIndex = 3 + fieldCount;
		if (startIndex + 2 < infos.length) {
			city = infos[startIndex + 2];
		}

		return city;
	}

	/**
	 * Same header as getGeoCodingCity with at least nine fields; builds a descriptive POI from the
	 * first record.
	 */
	public static POIObject getGeoCoding(String res) {

		String[] infos = res.split("\\|");

		if (infos == null || infos.length < 6)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[3]);
			if (state != 0)
				return null;
			if (fieldCount < 9)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		POIObject mPoi = null;
		try {
			int startIndex = 3 + fieldCount;
			StringBuffer sbName = new StringBuffer();
			StringBuffer sbAddr = new StringBuffer();
			// 覆城市、方向、米数、道路
			// 取值
			String province = infos[startIndex + 1];
			if (!"直辖市".equals(province)) {
				sbAddr.append(province);
			}
			sbAddr.append(infos[startIndex + 2]);
			sbAddr.append(infos[startIndex + 3]);

			// Name starts from field 9; a non-blank direction in field 4 adds 方向 and, when field 5
			// is non-blank, the distance formatted by Utils.formatKM.
			sbName.append(infos[startIndex + 9]);

			String guide = infos[startIndex + 4];

			if (!"".equals(guide.trim())) {
				sbName.append(guide + "方向");
				String meter = infos[startIndex + 5];
				if (!"".equals(meter.trim())) {
					sbName.append(Utils.formatKM((int) MapUtils
							.str2Double(meter)));
				}
			}
			// A still-blank name becomes 地图上的点; otherwise 附近 is appended.
			if (sbName.toString().trim().equals("")) {
				sbName.append("地图上的点");
			} else {
				sbName.append("附近");
			}
			String type = infos[startIndex + 6];

			String cent = null;
			String count = null;
			String nid = null;
			if (fieldCount >= 10 && startIndex + 10 < infos.length) {
				cent = infos[startIndex + 10];
			}
			if (fieldCount >= 11 && startIndex + 11 < infos.length) {
				count = infos[startIndex + 11];
			}
			if (fieldCount >= 12 && startIndex + 12 < infos.length) {
				nid = infos[startIndex + 12];
			}

			mPoi = new POIObject();
			mPoi.setName(sbName.toString());
			mPoi.setAddress(sbAddr.toString());
			mPoi.setTypeName(type);
			mPoi.setRegionName(infos[startIndex + 2]);

			if (!Utils.isStrAvail(cent)) {
				mPoi.setCommentCent(-1);
			} else {
				mPoi.setCommentCent((float) MapUtils.str2Double(cent));
			}
			if (!Utils.isStrAvail(count)) {
				mPoi.setCommentCount(-1);
			} else {
				mPoi.setCommentCount(Math.min(Utils.str2Int(count), MAX_ITEMS));
			}

			if (!Utils.isStrAvail(nid)) {
				mPoi.setNid("");
			} else {
				mPoi.setNid(nid);// 开放平台使用到
			}

		} catch (Exception e) {
			// Any failure while reading fields drops the whole result to null.
			mPoi = null;
		}

		return mPoi;
	}

	/**
	 * 解析公交站点列表的结果
	 * 
	 * @return
	 */
	public static SearchResult getREQ_BUS_POINT_LIST(String res, String city) {
		// Each record is read as five tokens (name, number, encoded "lon,lat", address, link), so
		// the index advances by 5 per record whatever fieldCount says. city is copied into every
		// POI as its region name. Exceptions are not caught here.
		if (res == null)
			return null;
		Vector<POIObject> vpois = new Vector<POIObject>();
		String[] infos = res.split("\\|");
		if (infos == null || infos.length < 10)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		int state;
		int fieldCount;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		int startIndex = 5 + fieldCount;
		for (int i = 0; i < state; i++, startIndex += 5) {
			POIObject obj = new POIObject();
			obj.setName(infos[startIndex + 1]);
			obj.setNumber(infos[startIndex + 2]);

			String lonlat = infos[startIndex + 3];
			obj.setLon(getLocationNum(lonlat.split(",")[0]));
			obj.setLat(getLocationNum(lonlat.split(",")[1]));
			obj.setAddress(infos[startIndex + 4]);
			obj.setLink(infos[startIndex + 5]);
			obj.setRegionName(city);
			vpois.addElement(obj);
		}

		return new SearchResult(state, vpois);
	}

	/**
	 * 解析公交线路详情的结果
	 * 
	 * @return
	 */
	public static BusLineObject getREQ_BUS_LINE_DETAIL(String res, POIObject pObj) {

		// pObj supplies only the line name. The first record holds a description, a ';' polyline
		// whose first point is absolute and the rest deltas, a ';' list of stations "name@lon,lat"
		// with encoded coordinates, an encoded centre and a zoom stored one lower. Example:
		// "10,20;1,1;0,-2" gives (10,20), (11,21), (11,19). Any exception yields null.
		if (pObj == null)
			return null;

		BusLineObject lineObj = null;
		try {
			lineObj = new BusLineObject();
			BusDetail busDetail = new BusDetail();
			String[] infos = res.split("\\|");
			if (infos == null || infos.length < 10)
				return null;
			if (!infos[1].equals(TEXT_HEAD))
				return null;
			// 判断是否有数据返回
			int state = Utils.str2Int(infos[2]);
			int fieldCount = Utils.str2Int(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;

			int startIndex = 5 + fieldCount;
			String description = infos[startIndex + 1];
			String[] paths = infos[startIndex + 2].split(";");
			String[] poiInfs = infos[startIndex + 3].split(";");
			// LinePoint
			String[] latlons = paths[0].split(",");
			Point ptLast = new Point(Utils.str2Int(latlons[0]), Utils
					.str2Int(latlons[1]));
			ArrayList<Point> linePaths = new ArrayList<Point>();
			linePaths.add(ptLast);
			for (int j = 1; j < paths.length; j++) {
				String[] offsets = paths[j].split(",");
				int lon = ptLast.x + Utils.str2Int(offsets[0]);
				int lat = ptLast.y + Utils.str2Int(offsets[1]);
				Point pt = new Point(lon, lat);
				linePaths.add(pt);
				ptLast = pt;
			}
			busDetail.setLinePath(linePaths);
			// 线路信息
			Vector<BusDetail.SegInfo> vlist = new Vector<BusDetail.SegInfo>();
			for (int j = 0; j < poiInfs.length; j++) {
				String[] ss = poiInfs[j].split("@");
				String name = ss[0];
				String[] latlon = ss[1].split(",");
				BusDetail.SegInfo segInfo = new BusDetail.SegInfo(-1, name);
				int lon = getLocationNum(latlon[0]);
				int lat = getLocationNum(latlon[1]);

				Point pt = new Point(lon, lat);
				segInfo.setActPoint(pt);
				vlist.add(segInfo);
			}
			busDetail.setSegInfos(vlist);

			String[] latlon = infos[startIndex + 4].split(",");
			// 中心点
			busDetail.setMLat(getLocationNum(latlon[1]));
			busDetail.setMLon(getLocationNum(latlon[0]));
			busDetail.setMZoomLevel(Utils.str2Int(infos[startIndex + 5]) - 1); // zoom

			lineObj.setLineName(pObj.getLineName());
			lineObj.setDescription(description);
			lineObj.setBusDetail(busDetail);
		} catch (Exception ex) {
			ex.printStackTrace();
			lineObj = null;
		}

		return lineObj;
	}

	/**
	 * Each record takes four tokens: name, encoded "lon,lat", type, link. An exception is
	 * swallowed and the vector built so far returned, so a broken record truncates the list
	 * instead of nulling it.
	 */
	public static Vector<BusPoint> getREQ_BUS_lINE_POINTS(String res) {

		if (res == null)
			return null;
		Vector<BusPoint> vpois = new Vector<BusPoint>();
		try {
			String[] infos = res.split("\\|");
			if (infos == null || infos.length < 10)
				return null;
			if (!infos[1].equals(TEXT_HEAD))
				return null;
			// 判断是否有数据返回
			int state = Utils.str2Int(infos[2]);
			int fieldCount = Utils.str2Int(infos[5]);
			if (state <= 0)
				return null;
			if (fieldCount < 2)
				return null;

			int startIndex = 5 + fieldCount;
			for (int i = 0; i < state; i++, startIndex += 4) {
				BusPoint bp = new BusPoint();
				bp.setNameLine(infos[startIndex + 1]);
				String[] latlon = infos[startIndex + 2].split(",");
				int lon = getLocationNum(latlon[0]);
				int lat = getLocationNum(latlon[1]);
				bp.setLon(lon);
				bp.setLat(lat);
				bp.setType(infos[startIndex + 3]);
				bp.setLink(infos[startIndex + 4]);
				vpois.addElement(bp);
			}

		} catch (Exception ex) {
		}
		return vpois;
	}

	/**
	 * 获得全部点评信息
	 * 
	 * @param res
	 * @return
	 */
	public static DataResult<POIObject> getAllCommentinfos(String res) {
		// state 0 is accepted and yields an empty list. Records need five fields (user name, id,
		// score, content, time) plus an optional nickname. A score that Float.parseFloat rejects
		// discards the whole result; maxItems holds the index 3 total capped at 150.
		String[] infos = res.split("\\|");
		if (infos == null || infos.length < 6)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		// 判断是否有数据返回
		int state = Utils.str2Int(infos[2]);
		int count = Utils.str2Int(infos[3]);
		int fieldCount = Utils.str2Int(infos[5]);
		DataResult<POIObject> dataResult = null;
		POIObject commentInfos = null;

		if (state < 0)// 不包括0
			return null;
		if (fieldCount < 5)
			return null;
		try {

			int startIndex = 5 + fieldCount;
			dataResult = new DataResult<POIObject>();
			ArrayList<POIObject> comList = new ArrayList<POIObject>();

			for (int i = 0; i < state;) {

				commentInfos = new POIObject();
				commentInfos.setCommentUserName(infos[startIndex + 1]);
				commentInfos.setCommentId(infos[startIndex + 2]);
				commentInfos.setCommentValue(Float.parseFloat(infos[startIndex+3]));
				commentInfos.setCommentContent(infos[startIndex + 4]);
				commentInfos.setCommentTime(infos[startIndex + 5]);
				if ((fieldCount >= 6) && (startIndex + 6 < infos.length)) {
					commentInfos.setCommentNickName(infos[startIndex + 6]);
				}
				comList.add(commentInfos);
				startIndex += fieldCount;
				i++;
			}
			dataResult.values = comList;
			dataResult.maxItems = Math.min(count, MAX_ITEMS);// 返回个数，0则没有点评
		} catch (Exception e) {
			e.printStackTrace();
			dataResult = null;
		}
		return dataResult;
	}

	/**
	 * 解析点评信息
	 * 
	 * @param res
	 */
	public static void getCommentCountAndCent(String res, POIObject poi) {
		// Updates poi in place from the first record's score and count and returns silently on a
		// bad header. Missing values become -1 and the count is capped at MAX_ITEMS.
		String[] infos = res.split("\\|");
		if (infos == null || infos.length < 6)
			return;
		if (!infos[1].equals(TEXT_HEAD))
			return;
		// 判断是否有数据返回
		int state, fieldCount;

		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state < 0)
				return;
			if (fieldCount < 2)
				return;
		} catch (NumberFormatException e) {
			return;
		}

		try {
			int startIndex = 5 + fieldCount;
			String cent = infos[startIndex + 1];
			String count = infos[startIndex + 2];

			if (!Utils.isStrAvail(cent)) {
				poi.setCommentCent(-1);
			} else {
				poi.setCommentCent((float) MapUtils.str2Double(cent));
			}
			if (!Utils.isStrAvail(count)) {
				poi.setCommentCount(-1);
			} else {
				poi.setCommentCount(Math.min(Utils.str2Int(count), MAX_ITEMS));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回添加点评信息的state为0表示未登录,为1表示成功
	 * 
	 * @param res
	 * @return
	 */
	public static CommentReturnInfo getAddCommentInfo(String res) {
		// This layout has the field count at index 4 and no state check, so records start after 4
		// + fieldCount. The first record gives comment state, score state and score, each through
		// Utils.str2Int.
		CommentReturnInfo info = null;
		String[] infos = res.split("\\|");
		if (infos == null || infos.length < 5)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		// 判断是否有数据返回
		int fieldCount;
		try {
			fieldCount = Integer.parseInt(infos[4]);
			if (fieldCount < 3)
				return null;
		} catch (NumberFormatException e) {
			return info;
		}

		try {
			int startIndex = 4 + fieldCount;
			info = new CommentReturnInfo();
			info.setCommentState(Utils.str2Int(infos[startIndex + 1]));
			info.setCommentCentState(Utils.str2Int(infos[startIndex + 2]));
			info.setCommentCent(Utils.str2Int(infos[startIndex + 3]));
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;

	}

	/**
	 * 返回注册信息
	 * 
	 * @param res
	 * @return
	 */
	public static LogonInfos getRegister(String res) {
		// Needs at least five fields: state, user name, password, uid, total score; nickname, last
		// logon time and comment total are read only when declared and present. A short record
		// yields null.
		LogonInfos registerInfo = null;
		String[] infos = res.split("\\|");
		int startIndex;
		if (infos == null || infos.length < 6)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		// 判断是否有数据返回
		int state, fieldCount;

		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state < 0)
				return null;
			if (fieldCount < 5)
				return null;
			startIndex = 5 + fieldCount;
		} catch (NumberFormatException e) {
			return registerInfo;
		}

		try {
			registerInfo = new LogonInfos();

			registerInfo.setState(Utils.str2Int(infos[startIndex + 1]));
			registerInfo.setUserName(infos[startIndex + 2]);
			registerInfo.setPassword(infos[startIndex + 3]);

			registerInfo.setUid(infos[startIndex + 4]);
			registerInfo.setTotalCent(Utils.str2Int(infos[startIndex + 5]));
			if ((fieldCount >= 6) && (startIndex + 6 < infos.length)) {
				registerInfo.setNickName(infos[startIndex + 6]);
			}
			if ((fieldCount >= 7) && (startIndex + 7 < infos.length)) {
				registerInfo.setLastLogonTime(infos[startIndex + 7]);
			}
			if ((fieldCount >= 8) && (startIndex + 8 < infos.length)) {
				registerInfo.setTotalComment(Utils.str2Int(infos[startIndex + 8]));
			}

		} catch (Exception e) {
			e.printStackTrace();
			registerInfo = null;
		}
		return registerInfo;
	}

	/**
	 * 登录
	 * 
	 * @param res
	 * @return
	 */
	public static LogonInfos getLogon(String res) {
		// Requires ten fields in fixed order: state, user name, password, encrypted password, uid,
		// last logon time, total score, total comments, nickname and the LogonAddCent value.
		LogonInfos logonInfo = null;
		String[] infos = res.split("\\|");
		int startIndex;
		if (infos == null || infos.length < 6)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		// 判断是否有数据返回
		int state, fieldCount;

		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if (state < 0)
				return null;
			if (fieldCount < 10)
				return null;
			startIndex = 5 + fieldCount;
		} catch (NumberFormatException e) {
			return logonInfo;
		}

		try {
			logonInfo = new LogonInfos();
			logonInfo.setState(Utils.str2Int(infos[startIndex + 1]));
			logonInfo.setUserName(infos[startIndex + 2]);
			logonInfo.setPassword(infos[startIndex + 3]);
			logonInfo.setEncryptPassword(infos[startIndex + 4]);
			logonInfo.setUid(infos[startIndex + 5]);
			logonInfo.setLastLogonTime(infos[startIndex + 6]);
			logonInfo.setTotalCent(Utils.str2Int(infos[startIndex + 7]));
			logonInfo.setTotalComment(Utils.str2Int(infos[startIndex + 8]));
			logonInfo.setNickName(infos[startIndex + 9]);
			logonInfo.setLogonAddCent(Utils.str2Int(infos[startIndex + 10]));

		} catch (Exception e) {
			e.printStackTrace();
			logonInfo = null;
		}
		return logonInfo;
	}

	public static Vector<MTermDataInfo> getREQ_City_List1(String info) {
		try {
			Vector<MTermDataInfo> termDatas = getTermDatas(getInfos(info, "|"));
			return termDatas;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Skips the header row (elements 5 to 4 + fieldCount) and reads state records, each using its
	 * first field as title and its second, split at ';', as values; extra fields are passed over
	 * by stepping fieldCount. Example: fieldCount 2 and state 1 read elements 7 and 8.
	 */
	public static Vector<MTermDataInfo> getTermDatas(Vector<String> infos) {
		Vector<MTermDataInfo> infoList = new Vector<MTermDataInfo>();
		if (infos.elementAt(0).equals(TEXT_HEAD)) {
			int state = 0;
			try {
				state = Utils.str2Int(infos.elementAt(1));
			} catch (NumberFormatException e) {
			}
			if (state < 0)
				return infoList;
			int fieldCount = Utils.str2Int(infos.elementAt(4));
			// 获取数据起始位置 5+field
			int startIndex = 5 + fieldCount;
			for (int i = 1; i <= state; i++) {
				String title = infos.elementAt(startIndex);
				String value = infos.elementAt(startIndex + 1);
				startIndex += fieldCount;
				MTermDataInfo tmp = new MTermDataInfo(-1, -1, -1, title);
				tmp.values = value.split(";");
				infoList.addElement(tmp);

			}
		}
		return infoList;
	}

	/**
	 * 解析售后网点
	 * 
	 * @param res
	 * @return
	 */
	public static DataResult<POIObject> getAfterServiceInfo(String res) {
		// Records need seven fields: field 1 goes to statistics info, then name, a type parsed
		// with Integer.parseInt, address and phone; field 6 is not read and field 7 holds the
		// encoded "lon,lat". Each entry is also appended to ResultContainer.search_results, and a
		// bad type or location discards the whole result.
		String[] infos = res.split("\\|");
		if (infos == null || infos.length < 6)
			return null;
		if (!infos[1].equals(TEXT_HEAD))
			return null;
		// 判断是否有数据返回
		int state = Utils.str2Int(infos[2]);
		int count = Utils.str2Int(infos[3]);
		int fieldCount = Utils.str2Int(infos[5]);
		DataResult<POIObject> afterServiceList = null;
		POIObject afterService = null;

		if (state < 0)// 不包括0
			return null;
		if (fieldCount < 7)
			return null;
		try {

			int startIndex = 5 + fieldCount;
			afterServiceList = new DataResult<POIObject>();
			ArrayList<POIObject> afterServiceInfoList = new ArrayList<POIObject>();
			for (int i = 0; i < state;) {
				afterService = new POIObject();
				// statisticsInfo 额外信息（一般为“店名”字段）
				afterService.setStatisticsInfo(infos[startIndex + 1]);

				afterService.setName(infos[startIndex + 2]);

				afterService.setType(Integer.parseInt(infos[startIndex + 3]));
				afterService.setAddress(infos[startIndex + 4]);
				afterService.setPhone(infos[startIndex + 5]);
				String[] latlon = infos[startIndex + 7].split(",");
				afterService.setLat(getLocationNum(latlon[1]));
				afterService.setLon(getLocationNum(latlon[0]));
				afterServiceInfoList.add(afterService);
				if (ResultContainer.search_results == null) {
					ResultContainer.search_results = new Vector<POIObject>();
				}
				ResultContainer.search_results.addElement(afterService);
				startIndex += fieldCount;
				i++;
			}
			afterServiceList.values = afterServiceInfoList;
			afterServiceList.maxItems = Math.min(count, MAX_ITEMS);
		} catch (Exception e) {
			e.printStackTrace();
			afterServiceList = null;
		}
		return afterServiceList;
	}

	/**
	 * Parses a binary drive or walk route. Header: seven skipped bytes, a scale byte routeCode at
	 * offset 7, two more skipped bytes, 4-byte total distance and time, eight skipped bytes,
	 * 4-byte centre latitude and longitude, a zoom byte and a 2-byte segment count. Each segment
	 * then yields its turn text, time, icon point and polyline. mRedPOIs is replaced with a fresh
	 * list of road names, and tab 6 switches the wording from 行驶 to 步行.
	 */
	public static BusDetail getREQ_DRIVE_DETAIL(byte[] buffer, int tab) {

		BusDetail mBusDetail = null;
		try {
			byte[] tmp4Bytes = new byte[4];
			byte[] tmp2Bytes = new byte[2];
			int cursor = 0;
			cursor += 1;
			cursor += 1;
			cursor += 4;
			cursor += 1;
			// routeCode multiplies every point delta below.
			int routeCode = buffer[cursor];
			cursor += 1;
			// parse data
			cursor += 1; // id
			cursor += 1; // roadform
			// 途中总距离
			System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
			cursor += 4;
			int allDis = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
			// 途中总时间
			System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
			cursor += 4;
			int allTime = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
			cursor += 8;// 红/蓝包含坐标

			// MapView中心点
			System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
			cursor += 4;
			int centerLat = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
			System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
			cursor += 4;
			int centerLon = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
			// Zoom is stored one lower than sent.
			int zoomLevel = buffer[cursor] - 1;
			cursor += 1;

			// read route info
			System.arraycopy(buffer, cursor, tmp2Bytes, 0, 2);
			cursor += 2;
			int routeNum = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);

			mBusDetail = new BusDetail();
			// Distance is divided by 1000.0, e.g. 12500 becomes 12.5.
			mBusDetail.setDis(allDis / 1000.0);
			mBusDetail.setTime(allTime);
			Vector<BusDetail.SegInfo> vSegInfos = new Vector<BusDetail.SegInfo>();
			ArrayList<Point> linePaths = new ArrayList<Point>();

			ResultContainer.mRedPOIs = new Vector<String>();
			int lon0, lat0, dataSize, ptNum, routeDis, routeTime;
			String curRoad, nextRoad, nextRoad1; // 下个路
			for (int i = 0; i < routeNum; i++) {
				System.arraycopy(buffer, cursor, tmp2Bytes, 0, 2);
				cursor += 2;
				dataSize = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);
				// 当前段数据的起始位置
				int segStart = cursor;

				System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
				cursor += 4;
				// 当前段路线距离
				routeDis = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
				System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
				cursor += 4;
				// 当前段路线时间
				routeTime = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);

				cursor += 4; // velocity
				cursor += 4; // reserved
				// 处理导航信息type
				int msgType = buffer[cursor];
				cursor++;
				// 当前段路线开始角度
				int startHeading = buffer[cursor];
				cursor++;
				cursor++; // ratio
				// 当前导航信息转向标识
				int turnType = buffer[cursor];
				cursor++;
				cursor += 4; // nDrivingSection
				cursor += 4; // routePreview

				// 当前道路名,下道路名
				int curRoadSize = buffer[cursor];
				cursor++;
				byte[] curRoadBytes = new byte[curRoadSize];
				System.arraycopy(buffer, cursor, curRoadBytes, 0,
						curRoadBytes.length);
				cursor += curRoadSize;
				curRoad = new String(curRoadBytes, "utf-8");
				int nextRoadSize = buffer[cursor];
				cursor++;
				byte[] nextRoadBytes = new byte[nextRoadSize];
				System.arraycopy(buffer, cursor, nextRoadBytes, 0,
						nextRoadBytes.length);
				cursor += nextRoadSize;
				nextRoad = new String(nextRoadBytes, "utf-8");
				StringBuffer sb = new StringBuffer();
				// Only the first segment's text names the current road and the starting heading;
				// later segments begin with the distance.
				if (i == 0) {
					if (curRoad != null && !"".equals(curRoad)) {
						sb.append("沿" + curRoad);
					}
					sb.append("向" + RouteInfo.getHeading(startHeading));
				}
				String type = "行驶";
				if (tab == 6) {
					type = "步行";
				}
				sb.append(type + Utils.formatKM(routeDis));

				// msgType 3 leaves out the turn instruction; msgType and turnType index RouteInfo
				// arrays, so out-of-range values throw and void the parse.
				if (msgType != 3) {
					sb.append("请" + RouteInfo.mTurnType[turnType]);
				}

				nextRoad1 = RouteInfo.mMsgType[msgType];
				// For the message 进入, the next road name is appended after it, and nothing is
				// added when that name is empty.
				if ("进入".equals(nextRoad1)) {
					if (nextRoad != null && !"".equals(nextRoad)) {
						nextRoad1 += nextRoad;
						sb.append(nextRoad1);
					}
				} else {
					sb.append(RouteInfo.mMsgType[msgType]);
				}

				// mRedPOIs gets the first segment's current road and every non-empty next road, so
				// a road shared by consecutive segments is not repeated.
				if (i == 0) {
					if (!"".equals(curRoad)) {
						ResultContainer.mRedPOIs.add(curRoad);
					}
					if (!"".equals(nextRoad)) {
						ResultContainer.mRedPOIs.add(nextRoad);
					}
				} else {
					if (!"".equals(nextRoad)) {
						ResultContainer.mRedPOIs.add(nextRoad);
					}
				}

				System.arraycopy(buffer, cursor, tmp2Bytes, 0, 2);
				cursor += 2;
				ptNum = ByteArrayUtil.toInt(tmp2Bytes, 0, 2);
				Point ptCurr;
				Point ptLast;

				// first point
				System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
				cursor += 4;
				lon0 = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
				System.arraycopy(buffer, cursor, tmp4Bytes, 0, 4);
				cursor += 4;
				lat0 = ByteArrayUtil.toInt(tmp4Bytes, 0, 4);
				ptLast = new Point(lon0, lat0);
				linePaths.add(ptLast);

				// other point
				for (int j = 1; j < ptNum; j++) {
					int lon = ptLast.x + buffer[cursor] * routeCode;
					int lat = ptLast.y + buffer[cursor + 1] * routeCode;
					ptCurr = new Point(lon, lat);
					linePaths.add(ptCurr);
					ptLast = ptCurr;
					cursor += 2;
				}

				BusDetail.SegInfo segInfo = new BusDetail.SegInfo(RouteInfo
						.getTurnImage(msgType, turnType), sb.toString());
				segInfo.setTime(routeTime);
				// The segment's icon sits at its last polyline point.
				segInfo.setActPoint(ptLast); // 图标位置
				vSegInfos.addElement(segInfo);

				cursor = segStart + dataSize;
			}

			POIObject startPoi = ResultContainer.searchRoute_data
					.getStartPoint();
			POIObject endPoi = ResultContainer.searchRoute_data.getEndPoint();
			Point startPt = new Point(startPoi.getLon(), startPoi.getLat());
			Point endPt = new Point(endPoi.getLon(), endPoi.getLat());
			// GO LOCATION
			BusDetail.SegInfo segInfo = new BusDetail.SegInfo(
					4, startPoi.getName());
			segInfo.setActPoint(startPt);
			vSegInfos.add(0, segInfo);
			// GO LOCATION
			BusDetail.SegInfo segInfo1 = new BusDetail.SegInfo(
					5, endPoi.getName());
			segInfo1.setActPoint(endPt);
			vSegInfos.add(segInfo1);
			mBusDetail.setSegInfos(vSegInfos);

			mBusDetail.setLinePath(linePaths);
			// Center
			mBusDetail.setMZoomLevel(zoomLevel);
			mBusDetail.setMLon(centerLon);
			mBusDetail.setMLat(centerLat);
			return mBusDetail;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
