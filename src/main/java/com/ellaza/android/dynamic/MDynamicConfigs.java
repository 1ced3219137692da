/*
 * Holds shared constants and static state for the dynamic screens: Intent extra keys, the charset
 * used to decode strings read from .atb files, the file suffix, action codes and a dialog id. The
 * MARK_ keys are the names under which MDynamicNaviTabActivity reads its start Bundle and fills
 * each tab's Intent, so sender and receiver must use the same constants. Act_isGetValue is
 * compared against the MARK_ACTION_TYPE value to decide which tab receives ACTIVITY_RETURN_VALUE.
 * The static tables and list are mutable and shared across the whole process, and mDataItemList
 * starts null until something assigns it.
 */
package com.ellaza.android.dynamic;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Hashtable;

/** 一些常量配置 ,如Activity类型、控件类型、DialogID等等 */
public class MDynamicConfigs {
	/** 当前版本号v4.6 */
	public static final String MAPBAR_VERSION = "V4.6.10000";
	/** 编码格式摘要 */
	public static final String MAPBAR_CHARSET = "UTF-8";

	/** atb文件后缀 */
	public static final String MAPBAR_APP_SUFFIX = ".atb";

	/** 是否初次加载appBar **/
	public static boolean bHaveFirstLoadApp = false;

	/** List<item>动作对应数据存储 */
	public static ArrayList<DataItem> mDataItemList;

	/** 后退栈 */
	public static Hashtable<Integer, Intent> mBackStack = new Hashtable<Integer, Intent>();
	/** 后退点存储，作必要的栈清理 */
	public static Hashtable<Integer, Integer> mBackNotDestroy = new Hashtable<Integer, Integer>();

	// Intent中的Mark
	/** 主地图显示需要的经纬度 */
	public static final String MARK_MAP_STRLNGLAT = "MAP_STRLNGLAT";
	/** 地图显示级别 */
	public static final String MARK_MAP_ZOOMLEVEL = "MAP_ZOOMLEVEL";
	/** atb文件路径标示 */
	public static final String MARK_APP_FILEPATH = "APP_FILE_PATH";
	/** atb id标示 */
	public static final String MARK_APP_ID = "APP_ID";
	/** activity offset标示（值为demoData中的offset） */
	public static final String MARK_INIT_OFFSET = "NEW_ITEM_APPOFFSET";
	/** item offset标示（值为demoData中的offset） */
	public static final String MARK_ITEM_ACTIVITY_OFFSET = "ITEM_ACTIVITY_OFFSET";
	/** action offset标示（值为demoData中的offset） */
	public static final String MARK_ACTION_OFFSET = "ACTION_OFFSET";
	/** action type标示 */
	public static final String MARK_ACTION_TYPE = "ACTION_TYPE";
	/** activity type标示 */
	public static final String MARK_ACTIVITY_TYPE = "ACTIVITY_TYPE";
	/** 是否新的itemActivity标示 */
	public static final String MARK_IS_NEW_ITEMACTIVITY = "IS_NEW_ITEMACTIVITY";
	/** 返回offset标示（值为actionOffset） */
	public static final String MARK_BACK_OFFSET = "BACK_OFFSET";

	/**
	 * Like the other MARK_ keys, this names an Intent extra, so writer and reader must both use
	 * this constant.
	 */
	public static final String MARK_ACTIVITY_FLAG = "ACTIVITY_FLAG";

	/** 增加返回值标示 */
	public static final String ACTIVITY_RETURN_VALUE = "ACTIVITY_RETURN_VALUE";

	/** 标识动作类型 */
	/** isGetValue==>getValue */
	public static final int Act_isGetValue = 10;
	/** setOrigPoint==>setOrigPoint */
	public static final int Act_setOrigPoint = 11;
	/** setDestPoint==>setDestPoint */
	public static final int Act_setDestPoint = 12;
	/** setUsefulPoint==>setUsefulPoint */
	public static final int Act_setUsefulPoint = 15;
	/** sendToFriend==>sendToFriend */
	public static final int Act_sendToFriend = 16;
	/** setFavory==>setFavory */
	public static final int Act_setFavory = 17;
	/** showMap==>showMap */
	public static final int Act_showMap = 18;

	/** MDialog的ID */
	public static final int DIALOG_LOADING = 5;

}
