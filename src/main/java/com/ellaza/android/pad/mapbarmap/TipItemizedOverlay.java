/*
 * Shows one callout bubble (a "tip") over the map for a marker and turns touches on it into
 * actions. addOverlay measures the marker's title and snippet, wraps the title into lines no wider
 * than TIP_MAX_WIDTH, sizes a tip rectangle above the anchor and stores a copy of the marker. draw
 * then renders the first stored marker with those lines and, for detail tips, works out call and
 * route hit rectangles beside it. onTouchEvent records on ACTION_DOWN which part was pressed and
 * acts on ACTION_UP unless a scroll came in between, while onTap either picks a map point or opens
 * the detail popup. The size values are static and set from the screen size in the constructor, so
 * every instance shares the last values set.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.Projection;

import java.util.ArrayList;

public class TipItemizedOverlay extends ItemizedOverlay<MMarker> {
	/**
	 * Drawable state sets indexed by a 3-bit number: bit 2 is focused, bit 1 is selected and bit 0
	 * is pressed, and a minus sign means the state is off. Index 0 is the plain state and index 1
	 * is pressed only, which are the two indices this class uses.
	 */
	private static final int[][] ITEM_STATE_TO_STATE_SET = {
    	{ -android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed },
    	{ -android.R.attr.state_focused, -android.R.attr.state_selected,  android.R.attr.state_pressed },
    	{ -android.R.attr.state_focused,  android.R.attr.state_selected, -android.R.attr.state_pressed },
    	{ -android.R.attr.state_focused,  android.R.attr.state_selected,  android.R.attr.state_pressed },
    	{  android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed },
    	{  android.R.attr.state_focused, -android.R.attr.state_selected,  android.R.attr.state_pressed },
    	{  android.R.attr.state_focused,  android.R.attr.state_selected, -android.R.attr.state_pressed },
    	{  android.R.attr.state_focused,  android.R.attr.state_selected,  android.R.attr.state_pressed }
    };
	/**
	 * Widest text line in pixels, plus the title and address text sizes. These are static and each
	 * constructor resets them from the screen size, so these defaults only last until the first
	 * instance is built.
	 */
	private static int TIP_MAX_WIDTH = 300;
	private static int TITLE_FONT_SIZE = 24;
	private static int ADDRESS_FONT_SIZE = 20;
	
	/**
	 * Copies of the added markers; the tip hit test, onTap and the touch actions only look at
	 * index 0.
	 */
	private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();
	private Drawable marker = null;
	/**
	 * When true, taps return a map coordinate or reverse-geocode the tip instead of opening
	 * details.
	 */
	private boolean isGetMapPoint = false;
	/**
	 * True from an ACTION_DOWN inside the tip body until the next UP or CANCEL; draw uses it to
	 * paint the pressed state.
	 */
	private boolean inTheTip = false;
	private GestureDetector mGestureDetector;
	/**
	 * Wrapped title lines from every addOverlay call since the last clean(). draw prints all of
	 * them for the drawn marker, so lines from several markers would stack up.
	 */
	private ArrayList<String>mTitles = new ArrayList<String>();
	private MapViewActivity mMapViewActivity;
	private MapUtil mMapUtil;
	private boolean mIsDetailTip = false;
	private boolean mIsAvailPhone = false;
	private boolean isClickCallIcon = false;
	private boolean isClickRouteIcon = false;
	/**
	 * Set by the gesture detector's onScroll; an ACTION_UP after a scroll fires no action.
	 */
	private boolean isMove = false;
	/**
	 * Whether the last ACTION_DOWN hit the tip or one of its icons. onTap and onSingleTapUp read
	 * it later, and ACTION_UP does not clear it.
	 */
	private boolean isTipAction = false;
	private Drawable mCallImg;
	private Drawable mCallImgIcon;
	private Drawable mRouteImg;
	private Drawable mRouteImgIcon;
	/**
	 * Tip rectangle relative to the anchor point; the two icon rectangles below are in screen
	 * pixels and are rebuilt on every draw.
	 */
	private Rect mTipRect;
	private Rect mCallIconRect;
	private Rect mRouteIconRect;
	private Paint mPaint;
	private Paint callPaint;
	public TipItemizedOverlay(Context context, Drawable defaultMarker, MapViewActivity mapViewActivity) {
		super(defaultMarker);
		marker = defaultMarker;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		mMapViewActivity = mapViewActivity;
		mMapUtil = new MapUtil(mMapViewActivity);
		try{
			// Buckets by the longer screen side. For example, 800x480 gives 800, which is at least
			// 700, so the tip is 270 px wide with 24/20 text. If this throws, the static values
			// stay as they were.
			int nModule= Math.max(ResultContainer.screenWidth, ResultContainer.screenHeight);
			if(nModule>= 700){
				TIP_MAX_WIDTH = 270;
				TITLE_FONT_SIZE = 24;
				ADDRESS_FONT_SIZE = 20;
			}else if(nModule>= 400){
				TIP_MAX_WIDTH = 190;
				TITLE_FONT_SIZE = 16;
				ADDRESS_FONT_SIZE = 14;
			}else{
				TIP_MAX_WIDTH = 140;
				TITLE_FONT_SIZE = 14;
				ADDRESS_FONT_SIZE = 12;
			}
		}
		catch(Exception e){
			
		}
		// Publishes the still-empty list to the base overlay.
		populate();
		
		mGestureDetector = new GestureDetector(
				context, new GestureDetector.SimpleOnGestureListener(){
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// A drag marks the gesture as a move, which stops the tap action at
						// ACTION_UP, and it also turns off tracking mode.
						isMove = true;
						ResultContainer.isTrackMode = false;
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						//单击屏幕且没点击到tip时，隐藏位置提示
						if(!isTipAction){
							mMapViewActivity.hideLocationTip();
						}
						return super.onSingleTapUp(e);
					}
					
				});
		mCallImg = context.getResources().getDrawable(R.drawable.tip_pointer_left);
		mCallImgIcon = context.getResources().getDrawable(R.drawable.phone_selector);
		int tmpW = mCallImgIcon.getIntrinsicWidth()/2;
		int tmpH = mCallImgIcon.getIntrinsicHeight()/2;
		// Centers the icon's bounds on the origin, so it draws centered on whatever point it is
		// drawn at; the route icon below gets the same treatment.
		mCallImgIcon.setBounds(-tmpW, -tmpH, tmpW, tmpH);
		mRouteImg = context.getResources().getDrawable(R.drawable.tip_pointer_right);
		mRouteImgIcon = context.getResources().getDrawable(R.drawable.bubble_directions);
		tmpW = mRouteImgIcon.getIntrinsicWidth()/2;
		tmpH = mRouteImgIcon.getIntrinsicHeight()/2;
		mRouteImgIcon.setBounds(-tmpW, -tmpH, tmpW, tmpH);
		callPaint = new Paint();
		callPaint.setStyle(Paint.Style.FILL);
		// Fill used to highlight a pressed call or route area.
		callPaint.setColor(Color.parseColor("#FEE68D"));

	}
	public void setGetMapPoint(boolean getMapPoint)
	{
		isGetMapPoint = getMapPoint;
	}

	@Override
	protected MMarker createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	/**
	 * A null marker is ignored. The newest marker's detail and phone flags replace the
	 * overlay-wide ones. The one shared marker drawable gets new bounds, so all stored markers
	 * take the newest tip size.
	 */
	public void addOverlay(MMarker overlay) {
		if(overlay != null){
			inTheTip = false;
			mIsDetailTip = overlay.mIsDetailTip;
			mIsAvailPhone = overlay.mIsAvailPhone;
			String name = overlay.getTitle();
			mPaint.setTextSize(TITLE_FONT_SIZE);
			String title = name;
			int len = title.length();
			int h = 0;
			// h grows more negative because the tip extends upward from the anchor. It starts with
			// two title heights of padding and subtracts one title height per line.
			h += -2 * TITLE_FONT_SIZE;
			float wTitle = mPaint.measureText(title, 0, len);
			float wTmp = wTitle;
			if(wTitle <= TIP_MAX_WIDTH){
				mTitles.add(title);
				h += -1 * TITLE_FONT_SIZE;
			}
			else{
				wTmp = 0;
				// Shortens the text one character at a time until the prefix fits, keeps that
				// line, then measures the remainder. The loop ends once a remainder fits, so a
				// long name becomes as many lines as it needs. wTmp tracks the widest kept line.
				while(wTitle > TIP_MAX_WIDTH){
					len--;
					title = name.substring(0, len);
					wTitle = mPaint.measureText(title, 0, title.length());
					if(wTitle <= TIP_MAX_WIDTH){
						wTmp = Math.max(wTmp, wTitle);
						mTitles.add(title);
						h += -1 * TITLE_FONT_SIZE;
						name = name.substring(len);
						title = name;
						len = title.length();
						wTitle = mPaint.measureText(title, 0, len);
						if(wTitle <= TIP_MAX_WIDTH){
							wTmp = Math.max(wTmp, wTitle);
							mTitles.add(title);
							h += -1 * TITLE_FONT_SIZE;
							break;
						}
					}
				}
			}
			wTitle = wTmp;
			String address  = overlay.getSnippet();
			float wSnippet = 0;
			String snippet = address;
			if (address != null) {
				mPaint.setTextSize(ADDRESS_FONT_SIZE);
				snippet = snippet.trim();
				len = snippet.length();
				wSnippet = mPaint.measureText(snippet, 0, len);
				// Drops one character at a time from the trimmed address and appends "..." until
				// the result fits on one line.
				while(wSnippet > TIP_MAX_WIDTH){
					len--;
					snippet = address.trim().substring(0, len) + "...";
					wSnippet = mPaint.measureText(snippet, 0, snippet.length());
				}
			}
			if (snippet != null && snippet.length() > 0) {
				h += -1 * ADDRESS_FONT_SIZE;
			}
			// Keeps the tip at least as tall as the route icon plus two address heights. Example:
			// TITLE 16, ADDRESS 14, one title line and a snippet give h = -32 - 16 - 14 = -62;
			// with a 40 px icon the minimum is 68, so h becomes -68.
			if(Math.abs(h) < mRouteImgIcon.getIntrinsicHeight() + ADDRESS_FONT_SIZE * 2){
				h = -1 * (mRouteImgIcon.getIntrinsicHeight() + ADDRESS_FONT_SIZE * 2); //为tipitem看起来协调一点
			}
			int w = 0;
			// Width is the wider text plus 12 px of padding, with a floor of 50.
			if (wTitle > wSnippet) {
				w = (int) wTitle + 12;
			} else {
				w = (int) wSnippet + 12;
			}
			if (w < 50) {
				w = 50;
			}
			// Three layouts by screen size: both sides under 450, both under 750, or large. Each
			// shifts the tip slightly and, for detail tips, stretches the side images to the tip
			// height -h, with more padding on larger screens. Example for the middle bucket with w
			// = 100, zero offsets and h = -68: Rect(-54, -68, 48, 0), so the tip sits just above
			// the anchor.
			if(ResultContainer.screenWidth<750 && ResultContainer.screenHeight<750){
				if(ResultContainer.screenWidth<450 && ResultContainer.screenHeight<450){
					mTipRect = new Rect(-w / 2 - 4 + overlay.offsetX, overlay.offsetY + h + 8, w / 2 - 2 + overlay.offsetX,overlay.offsetY + 8);
					if(mIsDetailTip){
						mCallImg.setBounds(0, 0, mCallImg.getIntrinsicWidth()+3, -h);
						mRouteImg.setBounds(0, 0, mRouteImg.getIntrinsicWidth()+3, -h);
					}
				}else{
					mTipRect = new Rect(-w / 2 - 4 + overlay.offsetX, overlay.offsetY + h, w / 2 - 2 + overlay.offsetX,overlay.offsetY );
					if(mIsDetailTip){
						mCallImg.setBounds(0, 0, mCallImg.getIntrinsicWidth()+9, -h);
						mRouteImg.setBounds(0, 0, mRouteImg.getIntrinsicWidth()+9, -h);
					}
				}
			}else{
				mTipRect = new Rect(-w / 2 - 14 + overlay.offsetX, overlay.offsetY + h - 8, w / 2 + 2 + overlay.offsetX,overlay.offsetY - 8);
				if(mIsDetailTip){
					mCallImg.setBounds(0, 0, mCallImg.getIntrinsicWidth()+25, -h);
					mRouteImg.setBounds(0, 0, mRouteImg.getIntrinsicWidth()+25, -h);
				}
			}
			marker.setBounds(mTipRect);
			// title holds the whole name when it fit on one line, otherwise only its last wrapped
			// line; the full set of lines lives in mTitles.
			MMarker newMarker = new MMarker(overlay.mPoi,title, snippet);
			newMarker.mIndex = overlay.mIndex;
			newMarker.mFlag = overlay.mFlag;
			newMarker.setMarker(marker);
			mOverlays.add(newMarker);
			populate();
		}
	}

	/**
	 * Empties both lists and resets focus to -1 before populate, so the base overlay keeps no
	 * stale index.
	 */
	public void clean() {
		mOverlays.clear();
		mTitles.clear();
		setLastFocusedIndex(-1);
		populate();
	}

	/**
	 * Renders only the first marker that draws without an exception: the loop breaks after it, and
	 * an exception moves on to the next marker. The shadow flag is not treated differently.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if(size() == 0)
			return;
		Projection projection = mapView.getProjection();
		for(MMarker marker : mOverlays)
        {
			try{
    			String snippet=marker.getSnippet();
    			// Converts lat/lng-Point to coordinates on the screen
    			Point point = projection.toPixels(marker.getPoint(), null);
    			// Bounds of the marker drawable, i.e. the tip rectangle from addOverlay, relative
    			// to the anchor.
    			Rect tipBounds = marker.getMarker(0).getBounds();
    			int stateIndex = 0;
    			if(inTheTip)
    				stateIndex = 1;
    			drawAt(canvas, marker.getMarker(stateIndex), point.x, point.y, false);
    			//计算callout区域
    			if(mIsDetailTip){
    				mCallImg.setState(ITEM_STATE_TO_STATE_SET[stateIndex]);
    				mRouteImg.setState(ITEM_STATE_TO_STATE_SET[stateIndex]);
    				Rect tmpRect = mCallImg.getBounds();
    				// The call area sits left of the tip and overlaps it by 5 px. Its hit
    				// rectangle is inset 5 px at the sides and top and 20 px at the bottom. The
    				// route area mirrors it on the right, starting 5 px inside the tip's right
    				// edge.
    				int leftCall = point.x + tipBounds.left - (tmpRect.right - tmpRect.left) + 5;
    				int rightCall = point.x + tipBounds.left + 5;
    				int topCall = point.y + tipBounds.top;
    				int bottomCall = topCall + tmpRect.bottom - tmpRect.top;
    				
    				mCallIconRect = new Rect(leftCall + 5, topCall + 5 , rightCall - 5, bottomCall - 20);
    				int callCenterX = (mCallIconRect.left + mCallIconRect.right)/2;
    				int callCenterY = (mCallIconRect.top + mCallIconRect.bottom)/2;
    				
    				tmpRect = mRouteImg.getBounds();
    				int leftRoute = point.x + tipBounds.right - 5;
    				int rightRoute = leftRoute + tmpRect.right - tmpRect.left;
    				int topRoute = point.y + tipBounds.top;
    				int bottomRoute = topRoute + tmpRect.bottom - tmpRect.top;
    				mRouteIconRect = new Rect(leftRoute + 3, topRoute + 5,rightRoute - 3, bottomRoute - 20);
    				int routeCenterX = (mRouteIconRect.left + mRouteIconRect.right)/2;
    				int routeCenterY = (mRouteIconRect.top + mRouteIconRect.bottom)/2;
    				
    				// Highlights a pressed area; the call area is only highlighted when a phone is
    				// available.
    				if(mIsAvailPhone && isClickCallIcon){
    					canvas.drawRect(mCallIconRect, callPaint);
    				}
    				if(isClickRouteIcon){
    					canvas.drawRect(mRouteIconRect, callPaint);
    				}
    				// Without a phone, the call icon gets the pressed-only state set (index 1);
    				// otherwise it gets the plain one.
    				if(!mIsAvailPhone){
    					mCallImgIcon.setState(ITEM_STATE_TO_STATE_SET[1]);
    				}else{
    					mCallImgIcon.setState(ITEM_STATE_TO_STATE_SET[0]);
    				}
    			}
    			// Moves the pen to the tip's top-left plus padding that matches the addOverlay
    			// buckets. Each text line then steps its baseline down by TITLE_FONT_SIZE, the
    			// snippet line included.
    			if(ResultContainer.screenWidth < 750 && ResultContainer.screenHeight < 750){
    				if(ResultContainer.screenWidth < 450 && ResultContainer.screenHeight < 450){
    					point.x += tipBounds.left + 5;
    					point.y += tipBounds.top + 3;
    				}else{
    					point.x += tipBounds.left + 6;
    					point.y += tipBounds.top + 5;
    				}
    			}else{
    				point.x += tipBounds.left + 10;
    				point.y += tipBounds.top + 8;
    			}
    			mPaint.setTextSize(TITLE_FONT_SIZE);
    			mPaint.setColor(Color.BLACK);
    			int size = mTitles.size();
    			for(int i = 0; i < size; i ++){
    				point.y += TITLE_FONT_SIZE;
    				canvas.drawText(mTitles.get(i), point.x, point.y, mPaint);
    			}
    			if (snippet != null && !"".equals(snippet)) {
    				point.y += TITLE_FONT_SIZE;
    				mPaint.setTextSize(ADDRESS_FONT_SIZE);
    				mPaint.setColor(Color.GRAY);
    				canvas.drawText(snippet, point.x, point.y, mPaint);
    			}
    			break;
			}
			catch(Exception e){
				
			}
        }
	}

	/**
	 * In point-picking mode, a tap inside the tip reverse-geocodes the marker and any other tap
	 * returns the tapped point. Otherwise, a gesture that began on the tip opens the detail popup,
	 * and other taps go to the base overlay.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		DebugManager.println("TipItemizedOverlay", "onTap");
		boolean ret = false;
		if(isGetMapPoint){
			if(size() == 0){
				//在地图上获取坐标
				mMapViewActivity.returnCurPoint(p);
				ret = true;
			}
			else{
				GeoPoint gp;
				Point pt = mapView.getProjection().toPixels(p, null);
				if(isInTheTip(pt.x, pt.y, mapView)){
					try{
						MMarker marker = mOverlays.get(0);
						if(marker.mPoi != null)
						{
							// POI coordinates are scaled by 10 to build the GeoPoint, as in
							// isInTheTip and TipLabel; without a POI, the tapped point is used.
							gp = new GeoPoint(marker.mPoi.getLat() * 10, marker.mPoi.getLon() * 10);
						}
						else
						{
							gp = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
						}
						mMapUtil.getPointName(gp, 54);
					}
					catch(Exception e){
						
					}
					ret = true;
				}
				else{
					//在地图上获取坐标
					mMapViewActivity.returnCurPoint(p);
					ret = true;
				}
			}
		}
		else{
			// isTipAction comes from the preceding ACTION_DOWN in onTouchEvent.
			if (isTipAction) {
				mMapViewActivity.showDetailPop();
				ret = true;
			}
			else{
				ret = super.onTap(p, mapView);
			}
		}
		return ret;
	}

	/**
	 * Rebuilds the tip in screen pixels from the first marker's POI, trimmed by 2 px on the right
	 * and 15 px at the bottom. Example: anchor (200, 300) with mTipRect (-54, -68, 48, 0) gives
	 * (146, 232, 246, 285). Any exception, such as a missing POI, yields false.
	 */
	private boolean isInTheTip(int x, int y, MapView mapView) {
		boolean ret = false;
		if(size() == 0){
			ret =  false;
		}
		else
		{
			try{
				MMarker marker = mOverlays.get(0);
				GeoPoint gp = new GeoPoint(marker.mPoi.getLat() * 10, marker.mPoi.getLon() * 10);
				Point pt = mapView.getProjection().toPixels(gp, null);
				if(mTipRect != null){
					int testX = pt.x+mTipRect.left;
					int testY = pt.y+mTipRect.top;
					Rect tmpRect = new Rect(testX,testY,
					testX+mTipRect.right-mTipRect.left-2,
					testY+mTipRect.bottom-mTipRect.top-15);
					if(tmpRect.contains(x, y))
						ret =  true;
				}
			}
			catch(Exception e){
				
			}
		}
		return ret;
	}

	// 获取当前itemizedOverlay中的第一个marker
	public MMarker getCurrentMarker() {
		if (size() > 0) {
			try{
				return mOverlays.get(0);
			}
			catch(Exception e){
				
			}
		}
		return null;// 为空表示当前itemizedOverlay中没有marker
	}

	/**
	 * Feeds the gesture detector after the state handling. As a result, onScroll during MOVE sets
	 * isMove before ACTION_UP, and onSingleTapUp sees the isTipAction set on ACTION_DOWN. The base
	 * handler's result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if(isGetMapPoint){
			int action = e.getAction();
			if (action == MotionEvent.ACTION_DOWN){
				if(size() == 0){
					inTheTip = false;
				}
				else
				{
					int x = (int)e.getX();
					int y = (int)e.getY();
					inTheTip = isInTheTip(x, y, mapView);
				}
				isTipAction = inTheTip;
			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				inTheTip = false;
			}
		}
		else{
			int action = e.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				isTipAction = false;
				if(size() == 0){
					inTheTip = false;
				}
				else
				{
					int x = (int)e.getX();
					int y = (int)e.getY();
					if(mIsDetailTip){
						// Edges are excluded. The call area is tested first, and the tip body is
						// only tested when neither icon was hit.
						if(mCallIconRect != null && x < mCallIconRect.right && x > mCallIconRect.left 
								&& y < mCallIconRect.bottom && y > mCallIconRect.top){
							isClickCallIcon = true;
						}else if(mRouteIconRect != null && x < mRouteIconRect.right && x > mRouteIconRect.left
								&& y < mRouteIconRect.bottom && y > mRouteIconRect.top){
							isClickRouteIcon = true;
						}
						if(!isClickCallIcon && !isClickRouteIcon){
							inTheTip = isInTheTip(x, y, mapView);
						}
					}else{
						inTheTip = isInTheTip(x, y, mapView);
					}
					if(inTheTip||isClickCallIcon||isClickRouteIcon)
						isTipAction = true;
				}
			}else if(action == MotionEvent.ACTION_UP){
				if(size() == 0 ){
					inTheTip = false;
				}else{
					// Actions fire only for a tap without a scroll. A call needs an available
					// phone, and a marker with mFlag 1000 opens no detail view.
					if(!isMove){
						if(mIsDetailTip){
							try{
								if (isClickCallIcon) {
									if(mIsAvailPhone){
										mMapViewActivity.callPhone(mOverlays.get(0));
									}
								}else if(isClickRouteIcon){
									mMapViewActivity.notifyRoute(mOverlays.get(0));
								}
							}
							catch(Exception e1){
								
							}
						}
						if(inTheTip){
							try{
								MMarker marker = mOverlays.get(0);
								if(marker != null && marker.mFlag != 1000){
									mMapViewActivity.showDetail(marker.mPoi);
								}
							}
							catch(Exception e1){
								
							}
						}
					}
					// Resets the gesture state; an ACTION_UP with no markers only clears inTheTip.
					isMove = false;
					isClickCallIcon = false;
					isClickRouteIcon = false;
					inTheTip = false;
				}
			}else if(action == MotionEvent.ACTION_CANCEL){
				isMove = false;
				isClickCallIcon = false;
				isClickRouteIcon = false;
				inTheTip = false;
			}
		}
		mGestureDetector.onTouchEvent(e);
		return super.onTouchEvent(e, mapView);
	}
}
