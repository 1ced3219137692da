/*
 * A RelativeLayout that shows ads from the shared MAdDataManager in a ViewFlipper, with one row
 * per ad holding an icon, scrolling text and an optional distance. The view registers as the
 * manager's listener; finishFreshData posts setAdmobData, which rebuilds the rows and starts the
 * timer. mHandler's refresh message moves to the next row after that ad's own delay, and its hide
 * message toggles visibility at the manager's hide interval. Loading starts at the first size
 * change or non-GONE setVisibility call, whichever comes first, and starts again when the view is
 * re-attached. Touches pause rotation, and a release inside the view opens the current ad's URL.
 */
package com.ellaza.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellaza.android.dynamic.widget.AutoRunTextView;
import com.ellaza.android.pad.mapbarmap.Configs;

import java.util.Vector;

public class AdView extends RelativeLayout implements MAdDataListener
{
	/**
	 * Message codes for mHandler: advance to the next row, and toggle the hide cycle.
	 */
	private static final int 	ADMOD_FRESH_MSG_FLAG = 1000003;
	private static final int 	ADMOD_HIDE_MSG_FLAG = 1000004;
	/**
	 * Every row's AutoRunTextView gets this same id, so findViewById on any row finds its
	 * scrolling text.
	 */
	private static final int 	MADOBJ_ID = 10000000;
	
	/**
	 * Bound to the looper of the thread that loads the class; finishFreshData posts through it so
	 * setAdmobData runs on that thread.
	 */
	private static Handler 		uiThreadHandler = new Handler();
	
	private ViewFlipper			mFlipper;
	
	private int 				mHeight;
	private int 				mWidth;
	
	/**
	 * For this field and the ones below, -1 means the layout did not set the attribute, so the
	 * manager's value is used instead.
	 */
	private int 				mFontSize = -1;
	private int 				mFontColor = -1;
	private String 				mFontFamily = null;
	private int 				mPressedFontColor = -1;
	private int 				mAdBgColor = -1;
	private int 				mAdPressedColor = -1;
	private int 	         	mAnimationType = -1;
	/**
	 * Set when the layout gives android:background; setAdmobData then leaves the background alone.
	 */
	private boolean				isBackGroundImg = false;
	/**
	 * When true, controlAdShow and setControll never start the hide/show cycle.
	 */
	private boolean 			isControlAd = false;
	private boolean				isOnScreen;
	private boolean 			isKeyType = false; 			//true表示关键字启动，false表示非关键字
	private boolean             isAttach = false;
	
	/**
	 * Lock that setAdmobData runs under.
	 */
	private String 	     		synObj = "";
	private int 				mWindowVisibility = View.VISIBLE;
	private int 				mCurrentIndex = 0;
	private MAdDataManager 		mAdDataManager;
	private Vector<MAdObject>   vMAdmobs;
	private Context 			mContext;
	/**
	 * Message 1 polls every 100 ms until onAttachedToWindow has set isAttach, then builds the rows
	 * once and clears the flag. This keeps setVisibility from building rows before the view is
	 * attached.
	 */
	private Handler 			mADVHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(isAttach)
	        	{
	        		finishFreshData();
	        		isAttach = false;
	        	}
	        	else
	        	{
	        		mADVHandler.removeMessages(1);
		    		Message message = mADVHandler.obtainMessage(1);
		    		mADVHandler.sendMessageDelayed(message, 100);
	        	}
	        }
	    };
    
    /**
     * Mirrors the pressed state set in setPressed; it pauses rotation and selects the pressed
     * drawing in onDraw.
     */
    private boolean isDown = false;
    /**
     * Ensures setControll schedules the hide timer only once per attachment.
     */
    private boolean isSetControll = false;
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			try
			{
				switch(msg.what)
				{
					// While the view is pressed, the message is consumed without rescheduling;
					// ACTION_UP restarts the chain. Otherwise the index wraps to 0 after the last
					// ad. The incoming row's text is reset before showNext, and the next advance
					// is scheduled only when a child exists at that index.
					case ADMOD_FRESH_MSG_FLAG:
					{
						if(!isDown)
						{
							mCurrentIndex ++;
							if(vMAdmobs != null && mCurrentIndex >= vMAdmobs.size())
							{
								mCurrentIndex = 0;
							}
							View tempView = mFlipper.getChildAt(mCurrentIndex);
							if(tempView != null)
							{
								AutoRunTextView artv = (AutoRunTextView)tempView.findViewById(MADOBJ_ID);
								if (artv != null)
								{
									artv.reset();
								}
								mFlipper.showNext();
							
								freshAdmod();
							}
						
						}
						break;
					}
					case ADMOD_HIDE_MSG_FLAG:
					{
						controlAdShow();
						break;
					}
				}
			}
			catch (Exception e) {
			}
		};
	};
	
    public AdView(Context context)
    {
        this(context, null);
    }
    
    public AdView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public AdView(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
		mContext = context;
		setFocusable(true);						//获取焦点
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		
		if (attrs != null)
		{
			final String selfspace = "http://schemas.android.com/apk/res/android";
			final String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
			// Custom attributes are read from the app's own namespace, and -1 is the default when
			// an attribute is absent.
			mFontSize = attrs.getAttributeUnsignedIntValue(namespace, "textSize", -1);			//字体大小
			mFontFamily = attrs.getAttributeValue(namespace, "textFamily");
			mFontColor = attrs.getAttributeUnsignedIntValue(namespace, "textColor", -1);		//字体颜色
			mPressedFontColor = attrs.getAttributeUnsignedIntValue(namespace, "pressedTextColor", -1);
			mAdBgColor = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor", -1);	//背景色
			mAdPressedColor = attrs.getAttributeUnsignedIntValue(namespace, "pressedColor", -1); //按下色
			mAnimationType = attrs.getAttributeUnsignedIntValue(namespace, "animationType", -1);	//动画类型
			isControlAd = attrs.getAttributeBooleanValue(namespace, "isControlAd", false);
			
			String bk = attrs.getAttributeValue(selfspace, "background");
			if (bk != null)
			{
				isBackGroundImg = true;
			}
		}
		
		// The view registers here; setVisibility and the attach/detach callbacks later remove or
		// re-add it.
		mAdDataManager = MAdDataManager.getInstance(mContext);
		mAdDataManager.addListener(this);
    }
    
    public void enableLocation()
    {
    	if(mAdDataManager != null)
    	{
    		mAdDataManager.enableLocation();
    	}
    }
    
    public void disableLocation()
    {
    	if(mAdDataManager != null)
    	{
    		mAdDataManager.disableLocation();
    	}
    }
    
    /**设置关键字*/
    public void setKeyWord(String keyWord)
    {
    	if(mAdDataManager != null)
    	{
    		// A blank keyword switches back to non-keyword mode without a refresh. A changed
    		// keyword is stored trimmed and triggers a refresh.
    		if(keyWord != null && !"".equals(keyWord.trim()))
    		{
    			isKeyType = true;
    			
    			String temp=mAdDataManager.getKeyWord();
    			if(!keyWord.equals(temp)){
    				mAdDataManager.setKeyWord(keyWord.trim());
    				refreshAd();
    			}
    		}
    		else
    		{
    			isKeyType = false;
    		}

    	}
    }
    
    /**刷新广告*/
    public void refreshAd()
    {
    	if(mAdDataManager != null)
    	{
    		// The manager gets true only in non-keyword mode.
    		if(isKeyType)
    		{
    			mAdDataManager.refreshAd(false);
    		}
    		else
    		{
    			mAdDataManager.refreshAd(true);
    		}
    	}
    }
    
    public void onLocationChanged(Location loc)
    {
    	if(loc != null)
    	{
    		mAdDataManager.onLocationChanged(loc);
    	}
    }
    
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// Kept so isAdViewVisible can take the window's visibility into account.
		mWindowVisibility = visibility;
	}
	
    /**
     * The flipper is created once. The shown code never calls startFlipping; rows advance through
     * mHandler calling showNext, so the flip interval is not what drives rotation.
     */
    private void addFlipper()
    {
    	if(mFlipper == null)
    	{
    		mFlipper = new ViewFlipper(mContext);    			//ViewFlipper要显示的View
    		mFlipper.setFlipInterval(2000);
    		RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        			LayoutParams.WRAP_CONTENT);
    		// The CENTER_VERTICAL rule is added only when SDK_INT is above 3.
    		if(Configs.SDK_INT > 3)
        	{
    			vlp.addRule(RelativeLayout.CENTER_VERTICAL);
        	}
        	mFlipper.setLayoutParams(vlp);
        	mFlipper.setVisibility(VISIBLE);
        	addView(mFlipper);
        	postInvalidate();
    	}
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// These sizes are used by onDraw for the highlight and passed to each row's text as its
		// parent height.
		mWidth = w;
		mHeight = h;
		// Clearing isReady makes this path run only once. If the manager reports data is already
		// available, the rows are built right away.
		if(isReady)
		{
			addFlipper();
			isReady = false;
			boolean hasGetData = mAdDataManager.startGetData();
			if(hasGetData)
			{
				finishFreshData();
			}
		}
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		// GONE unregisters the listener; any other value registers it again. If loading has not
		// started yet, it starts here, but rows are built through mADVHandler so they wait for
		// attachment.
		if(visibility == GONE)
		{
			mAdDataManager.removeListener(this);
		}
		else
		{
			mAdDataManager.addListener(this);
			if(isReady)
			{
				addFlipper();
				isReady = false;
				boolean hasGetData = mAdDataManager.startGetData();
				if(hasGetData)
				{
					mADVHandler.removeMessages(1);
					Message msg = mADVHandler.obtainMessage(1);
					mADVHandler.sendMessageDelayed(msg, 100);
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// With no rows to show, touches get only the default handling.
		if (mFlipper == null || vMAdmobs == null || vMAdmobs.isEmpty())
		{
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getAction();
	    // Pressing cancels the pending advance so the current row stays visible while held, and
	    // stops its marquee.
	    if (action == MotionEvent.ACTION_DOWN)
	    {
	       	setPressed(true);
	       	View currentView = mFlipper.getCurrentView();
	       	AutoRunTextView artv = (AutoRunTextView)currentView.findViewById(MADOBJ_ID);
	       	if(artv != null)
	       	{
	       		artv.stopMarquee();
	       	}
	       	mHandler.removeMessages(ADMOD_FRESH_MSG_FLAG);
	    }
	    else if (action == MotionEvent.ACTION_MOVE)
	    {
	    	float x = ev.getX();  
	        float y = ev.getY();  
	        // The event's coordinates are the view's own, so the bounds start at 0.
	        int left = 0;  
	        int top = 0;  
	        int right = getWidth();  
	        int bottom = getHeight();  
	        // Moving outside the view clears the pressed state, so the release will not open the
	        // ad.
	        if (x < left || x > right || y < top || y > bottom)  
	        {  
	        	setPressed(false);  
	        }  
	        else
	        {
	        	setPressed(true);
	        }
	    }
	    else if (action == MotionEvent.ACTION_UP)
	    {
	    	// Releasing restarts the advance timer and the marquee. The URL opens only if the
	    	// press is still active and the index is valid. FLAG_ACTIVITY_NEW_TASK is needed when
	    	// mContext is not an Activity.
	    	freshAdmod();
	       	View currentView = mFlipper.getCurrentView();
	       	AutoRunTextView artv = (AutoRunTextView)currentView.findViewById(MADOBJ_ID);
	       	if(artv != null)
	       	{
	       		artv.startMarquee();
	       	}
	    	if(isPressed() &&  mCurrentIndex < vMAdmobs.size())
	    	{
		    	try
				{
			    	MAdObject mAd = vMAdmobs.get(mCurrentIndex);
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getUrl()));
			    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	mContext.startActivity(intent);
				}
				catch(Exception e){}
	    	}
	    	setPressed(false);
	    }
	    else if (action == MotionEvent.ACTION_CANCEL)
	    {
	    	// A cancel restarts rotation and the marquee but never opens the ad.
	    	setPressed(false);
	    	freshAdmod();
	    	View currentView = mFlipper.getCurrentView();
	       	AutoRunTextView artv = (AutoRunTextView)currentView.findViewById(MADOBJ_ID);
	       	if(artv != null)
	       	{
	       		artv.startMarquee();
	       	}
	    }
	    return super.dispatchTouchEvent(ev);
	}
	
    @Override
    public void setPressed(boolean pressed)
    {
    	super.setPressed(pressed);
    	// Recording the state lets mHandler and onDraw see it, and invalidate redraws the
    	// highlight.
    	isDown = pressed;
	    invalidate();
    }

    private int getNextTime()
    {
    	// The current ad's delay in milliseconds, or 5000 when there is no list or the index is
    	// out of range.
    	int nextTime = 5000;
    	try
    	{
    		if(vMAdmobs != null &&  mCurrentIndex < vMAdmobs.size())
    		{
    			nextTime = vMAdmobs.get(mCurrentIndex).getTime();
    		}    	
    	}
    	catch(Exception e){}
    	return nextTime;
    }
  
    @Override
    public void onDraw(Canvas canvas)
	{
    	try
    	{
	    	super.onDraw(canvas);
	    	
	    	if(mFlipper == null || vMAdmobs == null || vMAdmobs.isEmpty())
			{
				return;
			}
	    
	    	int mPressColor = mAdPressedColor;
	    	if(mPressColor == -1)
	    	{
	    		mPressColor = mAdDataManager.getAdPressedColor();
	    	}
	    	
		    // When pressed, draws a translucent fill (alpha 90) plus a 7 px stroke, with bounds
		    // extending 1 px past the left and right edges. Otherwise draws a 1 px outline at
		    // alpha 50, inset from the edges.
		    if (isDown)
			{
				Rect bounds = new Rect(-1, 0, mWidth+1, mHeight);
				Paint paint = new Paint();
				paint.setColor(mPressColor);
				paint.setAlpha(90);
				canvas.drawRect(bounds, paint);
				
				Paint paintStroke = new Paint();
	            paintStroke.setColor(mPressColor);
	            paintStroke.setStyle(Paint.Style.STROKE);
	            paintStroke.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
	            paintStroke.setStrokeCap(Paint.Cap.ROUND);  // set the paint cap to round too
	            paintStroke.setStrokeWidth(7F);
	            canvas.drawRect(bounds, paintStroke);
			}
			else
			{
				Rect bounds = new Rect(1, 1, mWidth-1, mHeight-2);
				Paint paintStroke = new Paint();
	            paintStroke.setColor(mPressColor);
	            paintStroke.setStyle(Paint.Style.STROKE);
	            paintStroke.setStrokeWidth(1F);
	            paintStroke.setAlpha(50);
	            canvas.drawRect(bounds, paintStroke);
			}
    	}
    	catch(Exception e){}
	}
    
    /**
     * Stays true until the first load is started; onAttachedToWindow treats false as a re-attach.
     */
    private boolean isReady = true;
    
    private void freshAdmod()
    {
    	// Adds a delayed message without removing pending ones; setAdmobData and ACTION_DOWN
    	// remove them first.
    	mHandler.sendEmptyMessageDelayed(ADMOD_FRESH_MSG_FLAG, getNextTime());
    	
    }
    
    private void controlAdShow()
    {
    	// Toggles between VISIBLE and GONE every hideTime ms, but only when hideTime exceeds 30000
    	// ms. The next toggle is scheduled only while these conditions hold, so the chain ends
    	// after detach. Going GONE also unregisters the listener through setVisibility.
    	if(isOnScreen && !isControlAd)
		{
			int hideTime = mAdDataManager.getAdHideTime();
			if(hideTime > 30000)
			{
				int visible = getVisibility();
				if(visible == VISIBLE)
				{
					setVisibility(GONE);
				}
				else
				{
					setVisibility(VISIBLE);
				}
				mHandler.sendEmptyMessageDelayed(ADMOD_HIDE_MSG_FLAG, hideTime);
			}
		}
    }
    
    private void setControll()
    {
    	// Schedules the first hide message; the isSetControll flag keeps it to one per attachment.
    	if(isOnScreen && !isControlAd && !isSetControll)
		{
			int hideTime = mAdDataManager.getAdHideTime();
			if(hideTime > 30000)
			{
				isSetControll = true;
				mHandler.sendEmptyMessageDelayed(ADMOD_HIDE_MSG_FLAG, hideTime);
			}
		}
    }
    
    private void setAdmobData()
    {
    	// Does nothing when the view is not on screen or the manager has no ads for the current
    	// mode.
    	if(isOnScreen)
    	{
    		setControll();
	    	int size = mAdDataManager.getAdCount(isKeyType);
	    	if(size > 0 && mFlipper != null)
	    	{
	    		if(isKeyType)
	    		{
	    			mFlipper.clearAnimation();
	    		}
	    		if(!isBackGroundImg)
		    	{
		    		// An XML color takes priority. Otherwise the manager's color is applied and
		    		// then its drawable, which replaces that color when present.
		    		if(mAdBgColor != -1)
		    		{
		    			setBackgroundColor(mAdBgColor);
		    		}
		    		else
		    		{
		    			int bgColor = mAdDataManager.getAdBgColor();
		    			if(bgColor != -1)
		    			{
		    				setBackgroundColor(bgColor);
		    			}
		    			Drawable d = mAdDataManager.getBackGroundImg(isKeyType);
		    			if(d != null)
		    			{
		    				setBackgroundDrawable(d);
		    			}		    			
		    		}
		    	}
	    		
	    		int aniType = mAnimationType;
	    		if(aniType == -1)
	    		{
	    			aniType = mAdDataManager.getAnimationType();
	    		}
	    		// Types 1 to 7 select push down, push left, push right, hyperspace, fade, zoom and
	    		// solid; any other value uses push up.
	    		switch (aniType)
				{
					case 1:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.push_down_in);
						mFlipper.setOutAnimation(MAnimation.push_down_out);
						break;
					}
					case 2:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.push_left_in);
						mFlipper.setOutAnimation(MAnimation.push_left_out);
						break;
					}
					case 3:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.push_right_in);
						mFlipper.setOutAnimation(MAnimation.push_right_out);
						break;
					}
					case 6:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.zoom_in);
						mFlipper.setOutAnimation(MAnimation.zoom_out);
						break;
					}
					case 4:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.hyperspace_in);
						mFlipper.setOutAnimation(MAnimation.hyperspace_out);
						break;
					}	
					case 5:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.fade_in);
						mFlipper.setOutAnimation(MAnimation.fade_out);
						break;
					}
					case 7:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.solid_in);
						mFlipper.setOutAnimation(MAnimation.solid_out);
						break;
					}
					default:
					{
						//使用动画
						mFlipper.setInAnimation(MAnimation.push_up_in);
						mFlipper.setOutAnimation(MAnimation.push_up_out);
						break;
					}
				}
	    		
	    		int textSize = mFontSize;
		    	if(textSize == -1)
		    	{
		    		textSize = mAdDataManager.getFontSize();
		    	}
		    	int textColor = mFontColor;
		    	if(textColor == -1)
		    	{
		    		textColor = mAdDataManager.getFontColor();
		    	}
		    	// Old rows are removed before the new list is fetched. Each row is built in its
		    	// own try block, so an ad that throws is skipped.
		    	mFlipper.removeAllViews();
		    	vMAdmobs = mAdDataManager.getMAdmobs(isKeyType);
				for(int i=0; i<vMAdmobs.size(); i++)
				{
					try
					{
						MAdObject mAd = vMAdmobs.get(i);
			    		
						LinearLayout parentLayer = new LinearLayout(mContext);
						LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
			        			LayoutParams.WRAP_CONTENT);
						vlp.leftMargin = 0;
						vlp.topMargin = 0;
						parentLayer.setGravity(Gravity.CENTER_VERTICAL);
						parentLayer.setOrientation(LinearLayout.HORIZONTAL);
						parentLayer.setPadding(5, 3, 5, 3);
						parentLayer.setLayoutParams(vlp);
						parentLayer.setVisibility(VISIBLE);
						
				    	ImageView iv = new ImageView(mContext);
				    	LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				    			LayoutParams.WRAP_CONTENT);
				    	iv.setImageBitmap(mAd.getIcon());
				    	iv.setVisibility(VISIBLE);
				    	iv.setLayoutParams(vlp1);
				    	iv.setPadding(0, 0, 2, 0);
				    	parentLayer.addView(iv);
				    	
				    	AutoRunTextView artv = new AutoRunTextView(mContext);
				    	artv.setId(MADOBJ_ID);
				    	artv.setSingleLine(true);
				    	artv.setText(mAd.getName());
				    	artv.setParentHeight(mHeight);
				    	artv.setTextSize(textSize);
				    	artv.setTextColor(textColor);
				    	LinearLayout.LayoutParams vlp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				    			LayoutParams.WRAP_CONTENT);
				    	vlp2.weight = 1;
				    	artv.setVisibility(VISIBLE);
				    	artv.setLayoutParams(vlp2);
				    	parentLayer.addView(artv);
				    	
				    	// The distance appears only when positive, with a slightly smaller font
				    	// from formatFontSize.
				    	int dis = mAd.getDis();
				    	if(dis > 0)
				    	{
				    		TextView tv = new TextView(mContext);
					    	tv.setSingleLine(true);
					    	tv.setTextSize(formatFontSize(textSize));
					    	tv.setTextColor(textColor);
					    	LinearLayout.LayoutParams vlp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					    			LayoutParams.WRAP_CONTENT);
					    	tv.setPadding(2, 0, 0, 0);
					    	tv.setVisibility(VISIBLE);
					    	tv.setLayoutParams(vlp3);
					    	parentLayer.addView(tv);
					    	
					    	tv.setText(formatDis(dis));
				    	}
				    	mFlipper.addView(parentLayer);	
					}
					catch (Exception e) {}
				}
				
				// Rotation restarts at the first row. The pending advance is removed before a new
				// one is scheduled, so only one timer chain runs.
				mCurrentIndex = 0;
				
				postInvalidate();
				mHandler.removeMessages(ADMOD_FRESH_MSG_FLAG);
				freshAdmod();
	    	}
    	}
    }
    
    private String formatDis(int dis)
    {
    	String s = dis + "";
    	// Values above 1000 become thousands with one decimal place: 2345 gives 23.45, which
    	// rounds to 23 and then becomes 2.3. A value of exactly 1000 stays "1000".
    	if(dis > 1000)
    	{
    		double d = Math.round(dis*10.0/1000)/10.0;
    		s = d + "";
    	}
    	return s;
    }
    
    private int formatFontSize(int textSize)
    {
    	int retSize = textSize;
    	// Sizes above 12 shrink by 4, falling back to 2 and then to 1 if the result would drop
    	// below 12. For example, 20 gives 16, 14 gives 12 and 13 gives 12; sizes of 12 or less are
    	// unchanged.
    	if(retSize > 12)
    	{
    		retSize = retSize - 4;
    		if(retSize < 12)
    		{
    			retSize = textSize - 2;
    		}
    		if(retSize < 12)
    		{
    			retSize = textSize - 1;
    		}
    	}
    	return retSize;
    }

	@Override
	public void finishFreshData()
	{
		// The manager may call this from another thread, so the rebuild is posted to
		// uiThreadHandler instead of running here.
		uiThreadHandler.post(new Runnable()
	    {
	 	    @Override
	 	    public void run() {            
	 	    	synchronized(synObj)
	    		{
	    			setAdmobData();
	    		}	 	    	
	     }
     });
	}

	@Override
	public void startFreshData()
	{
		
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		isOnScreen = true;
		isAttach  = true;
		// Attached again after a detach: take back what onDetachedFromWindow stopped.
		if(!isReady)
		{
			isSetControll = false;
			mAdDataManager.addListener(this);
			if(mAdDataManager.startGetData())
			{
				finishFreshData();
			}
		}
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Stops both timers and sets isSetControll so no hide timer is scheduled until the next
		// attach resets it.
		isOnScreen = false;
		isAttach  = false;
		isSetControll = true;
		mHandler.removeMessages(ADMOD_FRESH_MSG_FLAG);
		mHandler.removeMessages(ADMOD_HIDE_MSG_FLAG);
		
		mAdDataManager.removeListener(this);
		
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean isAdViewVisible() 
	{
		// INVISIBLE still counts as visible here; only GONE, on either the window or the view,
		// counts as hidden.
		return ( mWindowVisibility != View.GONE && getVisibility() != View.GONE );
	}

	@Override
	public void stopAnimation() 
	{
		// Clears the current animation and stops any automatic flipping.
		if ( mFlipper != null )
		{
			mFlipper.clearAnimation();
			mFlipper.stopFlipping();
		}
	}

	@Override
	public boolean isKeyType()
	{
		return isKeyType;
	}

}
