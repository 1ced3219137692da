/*
 * Holds one map point of interest as a mutable, serializable bean: integer coordinates, name,
 * address, phone, type and region, plus coupon, comment and rating fields filled in separately.
 * Most values pass straight through setters and getters, with getPhone, getRegionName and
 * getTypeName turning null into an empty string. setInfoFormAddress reshapes a packed address
 * string into name, address and phone and extends detail with the region. getCouponDetail builds
 * display text from the coupon fields using string resources. clonePOI copies the location and
 * descriptive fields into a new instance, and isEmpty and getPoint read the two coordinates.
 */
package com.ellaza.android.pad.com;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.pad.mapbarmap.R;

import java.io.Serializable;

public class POIObject extends MPoiObject implements Serializable {

	/**
	 * Java deserialization rejects data written under a different value, so changing this makes
	 * earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 7205371078591568985L;
	private int favID = -1;
	private int type = -1;
	/**
	 * lon and lat start at -1, which isEmpty counts as no position, the same as 0.
	 */
	private int lon = -1;
	private int lat = -1;
	private String typeName = "";
	private String name = "";
	private String address = "";
	private String phone = "";
	private String regionName = "";
	private String detail = "";
	private String link = "";
	
	/**
	 * Coupon strings default to empty so getCouponDetail can call length() on them; storing null
	 * here would make it throw.
	 */
	public String couponDetail = "";
	public String validInterval = "";
	public String couponPhone = "";
	public String couponContent = "";
	public String couponTitle = "";
	public String couponStart = "";
	public String couponEnd = "";
	
	private int dis = 0;
	private String direction = "";
	private String lineName = "";
	private String statisticsInfo = "";
	
	/**
	 * Comment fields start as null, unlike the strings above, so their getters can return null.
	 */
	public String commentUserName = null;
	private String commentNickName = null;
	public String commentId = null;
	public float commentValue = 0f;
	public String CommentContent = null;
	public String CommentTime = null;
	
	public long date;
	public int state;

	private float commentCent = 0;   //评论汇总 星级
	private int commentCount = 0;    //评论汇总评论数
	private String nid = ""; //增值业务的id。
	private int zoom;
	
	public boolean isGetDetailFromNet = false;
	public boolean isGetCommentFromNet = false;
	public String commentLink = "";
	public String comment = "";
	public String number = "";

	public POIObject() {
	}

	@SuppressWarnings("unused")
	private POIObject(int _type, int _lon, int _lat, String _name,
			String _address, String _phone) {
		type = _type;
		lon = _lon;
		lat = _lat;
		name = _name;
		address = _address;
		phone = _phone;
	}

	@SuppressWarnings("unused")
	private POIObject(int _type, int _lon, int _lat, String _name,
			String _address, String _phone, int _favID, String _regionName) {
		type = _type;
		lon = _lon;
		lat = _lat;
		name = _name;
		address = _address;
		phone = _phone;
		favID = _favID;
		regionName = _regionName;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getCommentNickName() {
		return commentNickName;
	}

	public void setCommentNickName(String commentNickName) {
		this.commentNickName = commentNickName;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public float getCommentValue() {
		return commentValue;
	}

	public void setCommentValue(float commentValue) {
		this.commentValue = commentValue;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(String commentTime) {
		CommentTime = commentTime;
	}

	public String getStatisticsInfo() {
		return statisticsInfo;
	}

	public void setStatisticsInfo(String statisticsInfo) {
		this.statisticsInfo = statisticsInfo;
	}

	@Override
	public void setFavID(int _favID) {
		favID = _favID;
	}

	@Override
	public int getFavID() {
		return favID;
	}

	@Override
	public void setType(int _type) {
		type = _type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setLon(int _lon) {
		lon = _lon;
	}

	@Override
	public int getLon() {
		return lon;
	}

	@Override
	public void setLat(int _lat) {
		lat = _lat;
	}

	@Override
	public int getLat() {
		return lat;
	}

	@Override
	public void setName(String _name) {
		name = _name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setAddress(String _address) {
		address = _address;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setPhone(String _phone) {
		phone = _phone;
	}

	@Override
	public String getPhone() {
		// A null phone reads as an empty string, as do null region and type names; the other
		// getters return whatever was stored.
		return phone == null ? "" : phone;
	}

	@Override
	public void setRegionName(String _regionName) {
		regionName = _regionName;
	}

	@Override
	public String getRegionName() {
		return regionName == null ? "" : regionName;
	}

	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public void setTypeName(String _typeName) {
		typeName = _typeName;
	}

	@Override
	public String getTypeName() {
		return typeName == null ? "" : typeName;
	}

	/**
	 * Splits address on single backslashes into name, address and phone, in that order; missing
	 * parts become empty and parts past the third are dropped, so "A\B" gives name A, address B,
	 * phone "". Because address is overwritten, a second call re-splits the new address and moves
	 * it into name. When regionName is set, detail gains a resource text followed by the region
	 * name.
	 */
	@Override
	public void setInfoFormAddress(Context context) {
		if (address != null) {
			String strs[] = { "", "", "" };
			// The Java literal "\\\\" is the regex \\, which matches one literal backslash.
			String infos[] = address.split("\\\\");

			// At most three entries are copied, so strs keeps length three and the reads below
			// stay in range when the address has fewer parts.
			System.arraycopy(infos, 0, strs, 0, Math.min(infos.length, strs.length));
			name = strs[0];
			address = strs[1];
			phone = strs[2];
		}
		if (regionName != null) {
			StringBuffer ex = new StringBuffer();
			ex.append(detail);
			ex.append(context.getResources().getString(R.string.loc_message_exinfo))
					.append(regionName);
			detail = ex.toString();

		}
	}

	/**
	 * 获取特惠信息
	 * @param context 
	 * @return
	 */
	@Override
	public String getCouponDetail(Context context) {
		// Each non-empty value becomes one line made of a resource label, the value and a newline;
		// only detail is trimmed before the test. couponContent, couponTitle and couponPhone are
		// left out, and with nothing set the result is empty.
		StringBuffer coupon = new StringBuffer();
		if (detail.trim().length() != 0) {
			coupon.append(context.getResources().getString(R.string.coupon_detial_detail) + detail).append("\n");
		}
		if (validInterval.length() != 0) {
			coupon.append(context.getResources().getString(R.string.coupon_detial_validInterval) + validInterval).append("\n");
		}
		if (couponStart.length() != 0) {
			coupon.append(context.getResources().getString(R.string.coupon_detial_couponStart) + couponStart).append("\n");
		}
		if (couponEnd.length() != 0) {
			coupon.append(context.getResources().getString(R.string.coupon_detial_couponEnd) + couponEnd).append("\n");
		}
		return coupon.toString();
	}

	@Override
	public boolean isEmpty() {
		// Either coordinate at 0 or at the initial -1 counts as no position, e.g. lon 5 with lat 0
		// is empty.
		return (lon == 0 || lat == 0 || lon == -1 || lat == -1);
	}

	/**
	 * Copies location and descriptive fields, including dis, direction and zoom; coupon, comment,
	 * rating, nid, number, lineName, statisticsInfo, date, state and the fetch flags keep their
	 * defaults. res must not be null.
	 */
	public static POIObject clonePOI(POIObject res) {
		POIObject poi = new POIObject();
		poi.name = res.name;
		poi.address = res.address;
		poi.detail = res.detail;
		poi.favID = res.favID;
		poi.lat = res.lat;
		poi.lon = res.lon;
		poi.link = res.link;
		poi.phone = res.phone;
		poi.regionName = res.regionName;
		poi.type = res.type;
		poi.typeName = res.typeName;
		poi.dis = res.dis;
		poi.direction = res.direction;
		poi.zoom = res.zoom;

		return poi;
	}

	@Override
	public Point getPoint() {
		// x carries longitude and y latitude, so readers of the Point must not swap them.
		return new Point(lon, lat);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return this.direction;
	}

	@Override
	public void setCouponPhone(String _couponPhone) {
		couponPhone = _couponPhone;
	}

	@Override
	public void setCouponContent(String _couponContent) {
		couponContent = _couponContent;
	}
	
	public void setZoom(int z) {
		zoom = z;
	}
	
	public int getZoom() {
		return zoom;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	
	public float getCommentCent() {
		return commentCent;
	}
	
	public void setCommentCent(float commentCent) {
		this.commentCent = commentCent;
	}
	
	public int getCommentCount() {
		return commentCount;
	}
	
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getNid() {
		return nid;
	}
	
	public void setNid(String nid) {
		this.nid = nid;
	}
	
	@Override
	public int getDis() {
		return dis;
	}

	@Override
	public void setDis(int dis) {
		this.dis = dis;
	}
}
