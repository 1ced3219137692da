/*
 * Supplies text and icon tables for route guidance: turn and message names, a table of drawable
 * ids, a compass direction name for a heading, and a mapping from message type and subtype to a
 * turn icon offset.
 */
package com.ellaza.android.pad.datamodel;

import com.ellaza.android.pad.mapbarmap.R;

public class RouteInfo {
	// 转向类型 0: 直行, 1: 左转, 2: 调头, 3: 右转,
	// 4-7: 左前方/右前方/左后方/右后方, 8: 靠左行驶, 9: 靠右行驶
	public static final String[] mTurnType = { "直行", "左转", "调头", "右转",
			"Slightly Left", "Slightly Right", "Hard Left", "Hard Right",
			"靠左行驶", "靠右行驶" };
	// 提示消息类型
	public static final String[] mMsgType = {
			/*0*/ "进入",
			/*1*/ "进入",
			/*2*/ "进入",
			/*3*/ "到达目的地",
			/*4*/ "进入主路",
			/*5*/ "驶离主路",
			/*6*/ "进入匝道",
			/*7*/ "进入环岛",
			/*8*/ "驶离环岛",
			/*9*/ "进入多岔道",
			/*10*/"进入",
			/*11*/"进入",
		/*12*/"进入隧道",
		/*13*/"采纳轮渡",
		/*14*/"路名改变"};
	
	//转向消息和转向感应之间的匹配。
	public static final int[] imgActions = {
			R.drawable.ic_change,
			R.drawable.ic_walk,
			R.drawable.ic_bound,
			R.drawable.ic_getoff,
			//工具条的起点、终点
			R.drawable.from, 
			R.drawable.end, 
			//行进过程中的转向
			R.drawable.turn_icons0,
			R.drawable.turn_icons1,
			R.drawable.turn_icons2,
			R.drawable.turn_icons3,
			R.drawable.turn_icons4,
			R.drawable.turn_icons5,
			R.drawable.turn_icons6,
			R.drawable.turn_icons7,
			R.drawable.turn_icons8,
			R.drawable.turn_icons9,
			R.drawable.turn_icons10,
			R.drawable.turn_icons11,
			R.drawable.turn_icons12,
			R.drawable.turn_icons13,
			R.drawable.turn_icons14,
			R.drawable.turn_icons15,
			R.drawable.turn_icons16,
			R.drawable.turn_icons17,
			R.drawable.turn_icons18,
			R.drawable.turn_icons19,
			R.drawable.turn_icons20,
			R.drawable.turn_icons21,
			R.drawable.turn_icons22,
			R.drawable.turn_icons23,
			R.drawable.turn_icons24,
			R.drawable.turn_icons25,
			R.drawable.turn_icons26,
			R.drawable.turn_icons27,
			R.drawable.turn_icons28,
			R.drawable.turn_icons29,
			R.drawable.turn_icons30,
			R.drawable.from, 
			R.drawable.end 
	};
	
	/**
	 * Maps a heading in degrees to one of eight names in 45-degree buckets; negatives gain 360
	 * first, so -45 reads as 315 and lands in the 293 to 338 bucket. Anything above 338 or at most
	 * 23, including values beyond 360 or below -360, falls to the final default name.
	 */
	public static final String getHeading(int head) {
		if (head < 0) {
			head += 360;
		}
		return head <= 338 && head > 293 ? "东南"
				: (head <= 293 && head > 248 ? "南"
						: (head <= 248 && head > 203 ? "西南"
								: (head <= 203 && head > 158 ? "西"
										: (head <= 158 && head > 113 ? "西北"
												: (head <= 113 && head > 68 ? "北"
														: (head <= 68 && head > 23 ? "东北"
																: "东"))))));
	}

	
public static final int getTurnImage(int msgType,int msgsubType){
		
		// type starts at 0, so msgType 1, any unlisted msgType, and an unlisted subtype under
		// msgType 2 or 6 all give 0.
		int type = 0;
		switch (msgType) {
		case 0:
			type = 0;
			break;
		case 1:
			
			break;
		case 4:
			type = 3;
			break;
		case 7:
			type = 4;
			break;
		case 3:
			type = 1;
			break;
			
		case 8:
			type = 7;
			break;
		case 5:
			type = 6;
			break;
		case 2:
		case 6:
			switch (msgsubType) {
			case 0:
				type = 5;
				break;
			case 1:
				type = 8;
				break;
			case 2:
				type = 2;
				break;
			case 3:
				type = 9;
				break;
			case 4:
				type = 10;
				break;
			case 5:
				type = 11;
				break;
			}
			break;
		}
		// Adding 6 skips the first six imgActions entries, so the result used as an index lands on
		// turn_icons of the same number: msgType 2 with subtype 3 gives type 9, returns 15, and
		// imgActions[15] is turn_icons9.
		return type+6;
	}
}
