/*
 * Holds application-wide state in public static fields so activities can hand search results,
 * selected POIs, bus data, login info and device values to each other without putting them in
 * intents. Any class reads and writes the fields directly; RegisterActivity, for one, reads IMEI
 * and stores the parsed registration reply in mLogonInfo. The values last as long as the process
 * and are reset only by direct assignment or by the reset methods: destroy clears one group chosen
 * by a type number, destroyAll clears most groups at once, and cleanService clears only the
 * dynamic-app parameters.
 */
package com.ellaza.android.pad.mapbarmap;

import com.ellaza.android.dynamic.DynamicData;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.BusDetail;
import com.ellaza.android.pad.datamodel.BusLine;
import com.ellaza.android.pad.datamodel.BusLineObject;
import com.ellaza.android.pad.datamodel.InfoTypeObject;
import com.ellaza.android.pad.datamodel.LogonInfos;
import com.ellaza.android.pad.datamodel.SearchKey_data;
import com.ellaza.android.pad.datamodel.SearchRoute_data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/*
 * 用来在Activity之间传递泛型大数组, 定义静态变量存放。
 */
public class ResultContainer {

	public static int mobileOperatorID = 0;
	/**
	 * Starts empty, and RegisterActivity sends it unchanged as the imei parameter, so the empty
	 * string goes out until something assigns a value.
	 */
	public static String IMEI="";
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	/**
	 * 分地区分类型的类型名联想词
	 */
	public static ArrayList<String> mType_groupData = null;
	public static String mSearchUrl = "";
	/**
	 * 左栏搜索结果之POI列表
	 */
	public static Vector<POIObject> search_results = null;
	/**
	 * 左栏实时路况之POI列表
	 */
	public static Vector<POIObject> search_results_rt = null;
	public static Vector<POIObject> service_point_list;
	/**
	 * 左栏搜索结果之POI列表数量
	 */
	public static int search_results_count = 0;
	public static int mStateTarget = 0; // 状态转向
	public static GeoPoint mgp;

	public static int lat = 0;
	public static int lon = 0;

	public static SearchKey_data searchKey_data = null; // 搜索关键字等数据
	public static boolean SEARCH_GO = false; // 搜索是否退栈
	public static boolean SEARCH_NEAR_GO = false; // 搜索附近是否退栈
	public static boolean SERVICE_GO = false; // 周边网点搜索是否退栈
	public static int smsManagerTabIndex = 0;

	public static SearchRoute_data searchRoute_data = null; // 线路搜索关键字等数据

	public static POIObject mPoiObject = null; // poi详情
	public static POIObject mDetailPoiObject = null; // poi详情
	public static GeoPoint mMapCenter = null;
	public static DynamicData mDynamicData = null; // 实时路况数据
	public static double mGPSLat;
	public static double mGPSLon;
	public static double mGPSOffsetLat;
	public static double mGPSOffsetLon;
	/** poi定位点 */
	public static int mPosition = 0;

	public static int mBusPoint = 0;
	public static BusLineObject mBusLineObject = null; // 公交详情
	public static BusDetail mBusDetail = null; // 公交信息详情
	public static Vector<BusLine> bus_list_results = null; // 公交换乘结果
	public static String startCityName = "";
	public static String endCityName = "";
	public static boolean alertNet = false;
	public static boolean haveSmsButnoAlert = false;
	public static boolean bHaveFirstLoadApp = false;//第一次进入应用程序
	public static HashMap<Integer, Integer> mAtbPosition;
	public static boolean isLocateWating = false;
	
	public static boolean isTrackMode = false;
    public static final int mContralBtn = 4;

	public static POIObject getMPoiObject() {
		return mPoiObject;
	}

	/**
	 * 设置poi
	 */
	public static void setMPoiObject(POIObject item) {
		// Reuses a single instance, creating it only when none exists, and copies field by field
		// from item instead of storing item itself, so code holding the mPoiObject reference sees
		// the new values. A null item throws NullPointerException at the first getter.
		if (null == mPoiObject) {
			mPoiObject = new POIObject();
		}
		mPoiObject.setLat(item.getLat()); // 纬度
		mPoiObject.setLon(item.getLon()); // 经度
		mPoiObject.setRegionName(item.getRegionName()); // 所在市区名
		mPoiObject.setAddress(item.getAddress()); // 地址
		mPoiObject.setCouponContent(item.couponContent); // 优惠信息内容
		mPoiObject.setCouponPhone(item.couponPhone);// 优惠电话（用来判断优惠券页是否有电话按钮）
		mPoiObject.setDetail(item.getDetail());
		mPoiObject.setDis(item.getDis());
		mPoiObject.setDirection(item.getDirection()); // 方向
		mPoiObject.setFavID(item.getFavID());
		mPoiObject.setLink(item.getLink());
		mPoiObject.setName(item.getName()); // 简体中文名字
		mPoiObject.setPhone(item.getPhone());
		mPoiObject.setType(item.getType());
		mPoiObject.setTypeName(item.getTypeName());
		mPoiObject.setCommentCent(item.getCommentCent());
		mPoiObject.setCommentCount(item.getCommentCount());
		mPoiObject.setNid((item.getNid()));
		mPoiObject.isGetCommentFromNet = item.isGetCommentFromNet;
		mPoiObject.isGetDetailFromNet = item.isGetDetailFromNet;
		mPoiObject.validInterval = item.validInterval;
		mPoiObject.couponTitle = item.couponTitle;
		mPoiObject.couponDetail = item.couponDetail;
		mPoiObject.couponEnd = item.couponEnd;

		mPoiObject.comment = item.comment;
		mPoiObject.commentLink = item.commentLink;
		mPoiObject.number = item.number;
		mPoiObject.date = item.date;
		mPoiObject.state = item.state;
	}

	/* 公交详情板数据对象 */
	public static BusLineObject getMBusLineObject() {
		return mBusLineObject;
	}

	public static void setMBusLineObject(BusLineObject object) {
		// When the object is null the previous mBusDetail is kept; whenever the result is null, a
		// new empty BusDetail replaces it, so mBusDetail is non-null after every call.
		mBusLineObject = object;
		if (mBusLineObject != null) {
			mBusDetail = mBusLineObject.getBusDetail();
		}
		if (mBusDetail == null) {
			mBusDetail = new BusDetail();
		}
	}

	public static int mSLat = 0;
	public static int mSLon = 0;
	public static int mELat = 0;
	public static int mELon = 0;
	public static int mLat = 0;
	public static int mLon = 0;

	public static int mDetailTarget = 0;
	
	public static int mReturn = 0; // 返回需要, 1公交 2地图 3其他
	
	public static int mSearchForm = 0; // 1 普通搜索业务请求服务器 2 推荐搜索

 
	/** 按类型重置相关数据 */
	public static void destroy(int type_default) {
		// Unknown type numbers fall to default and change nothing; types 6 and 20 clear the same
		// two POI fields.
		switch (type_default) {
		// Besides dropping the results, puts POI paging back to the values the fields start with:
		// no known page count (-1), zero results, a first page of 10, page 1, and an empty line
		// name.
		case 1:
			search_results = null;
			mTotalPage = -1; // POI结果分页处理-页数
			mTotalCount = 0; // POI结果分页处理-结果数
			mLastPageCount = 0; // 上次结果页总数
			mFirstPageCount = 10; // 首页数量为10条
			mPageIndex = 1; // 默认第一页
			mLocalDetailType = 0;
			mlineName = "";
			break;

		case 2:
			search_results = null;
			break;
		case 3:
			searchRoute_data = null;
			break;
		case 6:
			mPoiObject = null;
			mDetailPoiObject = null;
			break;

		case 7:
			bus_list_results = null;
			search_results = null;
			break;
		// Leaves mBusDetail null until setMBusLineObject or another assignment sets it again.
		case 8:
			mBusDetail = null;
			mRedPOIs = null;
			search_results = null;
			break;

		case 18:
			smsManagerTabIndex = 0;
			break;
		case 20:
			mPoiObject = null;
			mDetailPoiObject = null;
			break;
		// Sets mRTPage to -1 and also resets the page counters shared with POI search
		// (mLastPageCount, mFirstPageCount, mPageIndex).
		case 39:
			search_results_rt = null;
			mRTPage = -1; // POI结果分页处理-页数
			mRTCount = 0; // POI结果分页处理-结果数
			mLastPageCount = 0; // 上次结果页总数
			mFirstPageCount = 10; // 首页数量为10条
			mPageIndex = 1; // 默认第一页
			break;
		default:
			break;
		}
	}

	public static boolean isOutCallBusDetail = false;

	/** 所有数据重置 */
	public static void destroyAll() {
	   // Clears location, search, POI, bus, dynamic-app, red-dot and login state; device values
	   // such as IMEI, screen size and operator id, the GPS values and the paging counters are not
	   // touched.
	   myLocationCity = null;
	    myLocationLat = 0;
	    myLocationLon = 0;    
		mStateTarget = 0;
		mLocalDetailType = 0;
		searchKey_data = null;
		search_results = null;
		searchRoute_data = null;
		mPoiObject = null;
		mDetailPoiObject = null;
		OuterPoiList = null;
		OuterSearchKey = null;
		bus_list_results = null;
		mBusDetail = null;
		alertNet = false;
		isLocateWating = false;
		isTrackMode = false;
		
		mInfoTypeList = null;
		modelHm = null;
		
		appActivityType = -1;
		appId = -1;
		appFile = null;
		appInitOffset = -1;
		
		bHaveFirstLoadApp=false;
		haveSmsButnoAlert = false;
		
		mRedPOIs = null;
		mLogonInfo=null;
		
		isOutCallBusDetail = false;
	}

	/**
	 * 页面传递相关对象
	 */
	public static Vector<Object> modelHm = null;

	public static Vector<Object> getModelHm() {
		return modelHm;
	}

	/* 服务清零 */
	public static void cleanService() {
		// Makes the same assignments destroyAll makes for the dynamic-app parameters and the sms
		// alert flag, without touching any other state.
		ResultContainer.appActivityType = -1;
		ResultContainer.appId = -1;
		ResultContainer.appFile = null;
		ResultContainer.appInitOffset = -1;	
		ResultContainer.haveSmsButnoAlert = false;
	}
	public static boolean isAppRuning = false;
	public static boolean isAppBackground = false;
	
	public static boolean isEditFavorite = false; //命令界面是否处于编辑收藏
	
	public static boolean isPointList = true; //收藏页面点击泡泡是否打开POI详情
	
	/*	 APP动态相关控制参数	*/
	/** 项目类型:1公交首页 2地图首页 */
	public static int appActivityType = -1;
	/** activityId:1 已有功能规则 2精品西安*/
	public static int appId = -1;
	/** APP动态文件下载存放的地址 */
	public static String appFile = null;
	/** 校准信息在文件中的起点 */
	public static int appInitOffset = -1;
	
	/************* 第三方传入的 */
    public static Vector<POIObject> OuterPoiList;
    public static SearchKey_data OuterSearchKey;
 	/*记录从哪个菜单过来*/
 	public static int mLocalDetailType = 0;
 	/*记录路线结果的车次名*/
 	public static String mlineName = "";
 	
 	
 	public static POIObject detailPoiObject;
 	/*路线类型：驾车、公交、步行*/
 	public static int mRouteType = 0;

    public static int showRouteLayout = 0; // 目的地栏的类型
 	/****公交返回地图******/
 	public static Boolean mBusLineReturn = false;
 	

 	public static int mPointType = 2;

	/**
	 * -1 means no page count is known yet; destroy type 1 restores this field and the four after
	 * it to the values given here.
	 */
	public static int mTotalPage = -1;// POI结果分页处理-页数
	public static int mTotalCount = 0;// POI结果分页处理-结果数
	public static int mLastPageCount = 0;// 上次结果页总数
	public static int mFirstPageCount = 10;// 首页数量为10条
	public static int mPageIndex = 1;// 默认第一页
	public static int mRTCount = 0;//实时路况记录总数
	public static int mRTPage = 0;//实时路况记录总页数

	/****我的账户相关信息******/
	public static boolean mAutoLogon = false;//是否是自动登陆
	
	/**
	 * Filled from the parsed registration reply in RegisterActivity, whose result messages depend
	 * on getState() and getTotalCent(); destroyAll sets it back to null.
	 */
	public static LogonInfos mLogonInfo = null;
	
	/*记录个人中心里的评论总数*/
	public static int mTotalComment = 0;
	/*地图首页插入点数据*/
	public static ArrayList<InfoTypeObject> mInfoTypeList = null;
	
	/*地图首页红点POI数据*/
	public static Vector<String> mRedPOIs = null;
	
	public static String myLocationCity = null; 
	public static int myLocationLat = 0;
	public static int myLocationLon = 0;
	
	public static HashMap<String, ArrayList<String>> mCityTypeKey = null;// 存放地区对应之分类类别信息

}
