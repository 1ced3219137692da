/*
 * Holds one bus route result: total length and time, a key point's latitude, longitude and zoom
 * level, the transfer segments, the point list for drawing the whole line and a link string. The
 * nested SegInfo carries one transfer segment with its text, action type, transfer point, time and
 * its own drawing path. All fields are plain setter and getter pairs; the collections and link
 * stay null until set and are stored by reference, so later changes to a passed list show through
 * here.
 */
package com.ellaza.android.pad.datamodel;

import android.graphics.Point;

import com.ellaza.android.pad.mapbarmap.DebugManager;

import java.util.ArrayList;
import java.util.Vector;

public class BusDetail {

	private  double mDis=0; //线路的长度
	private  int mTime=0; //线路的时间
	private int mLat = 0,mLon = 0;  //关键路段的纬度、经度
	private int mZoomLevel = 0;         //该点的缩放级别

	/** 换乘信息*/
	private Vector<SegInfo> vSegInfos = null; //换乘路线的详细信息
	/** 画公交路线的基本点*/
	private ArrayList<Point> linePath = null;
	/** 用于计算线路的link*/
	private String mLink = null;

	/**
	 * Only action and info are set at construction; actPoint and path stay null and time stays 0
	 * until their setters run.
	 */
	public static class SegInfo {
		/** 换乘名称*/
		private String info;
		/** 换乘点*/
		private Point actPoint;
		/** 画图路径*/
		private ArrayList<Point> path;
		/** 换乘时间*/
		private int time;
		/** 换乘类型*/
		private int action;

		public SegInfo(int _action, String _info) {
			action = _action;
			info = _info;
		}
		
		public int getTime() {
			return time;
		}
		public void setTime(int time) {
			this.time = time;
		}
		public int getAction() {
			return action;
		}
		public void setAction(int action) {
			this.action = action;
		}
		public String getInfo() {
			return info;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public Point getActPoint() {
			return actPoint;
		}

		public void setActPoint(Point actPoint) {
			this.actPoint = actPoint;
		}

		public ArrayList<Point> getPath() {
			return path;
		}

		public void setPath(ArrayList<Point> path) {
			this.path = path;
		}
	}

	/**
	 * @return the mlat
	 */
	public int getMLat() {
		return mLat;
	}

	/**
	 * @param mlat
	 *            the mlat to set
	 */
	public void setMLat(int mlat) {
		this.mLat = mlat;
	}

	/**
	 * @return the mlon
	 */
	public int getMLon() {
		return mLon;
	}

	/**
	 * @param mlon
	 *            the mlon to set
	 */
	public void setMLon(int mlon) {
		this.mLon = mlon;
	}
	public int getMZoomLevel() {
		return mZoomLevel;
	}

	public void setMZoomLevel(int zoomLevel) {
		// Each new zoom level is passed to DebugManager.println under the tag BusDetail before it
		// is stored.
		DebugManager.println("BusDetail", "zoomLevel="+zoomLevel);
		mZoomLevel = zoomLevel;
	}

	public void setSegInfos(Vector<SegInfo> segInfos) {
		vSegInfos = segInfos;
	}

	public Vector<SegInfo> getSegInfos() {
		return vSegInfos;
	}
	public void setLinePath(ArrayList<Point> lines) {
		linePath = lines;
	}

	public ArrayList<Point> getLinePath() {
		return linePath;
	}
	
	public void setLink(String link) {
		mLink = link;
	}
	public String getLink() {
		return mLink;
	}
	
	public void setDis(double dis) {
		mDis = dis;
	}
	public double getDis() {
		return mDis;
	}
	public void setTime(int time) {
		mTime = time;
	}
	public int getTime() {
		return mTime;
	}
	
	
}
