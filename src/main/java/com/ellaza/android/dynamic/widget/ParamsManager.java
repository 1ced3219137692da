/*
 * ParamsManager applies a compact binary description of view attributes to Android views at
 * runtime. The first byte of the array picks LinearLayout, RelativeLayout or AbsListView layout
 * params. setParams builds fresh params, while updateParams edits the params already on the view;
 * both hand off to a parser that walks a count-prefixed list of six-byte type/mark/value records,
 * some of which are followed by inline payloads. Sizes are multiplied by a shared static scale,
 * computed once from the app's smaller screen side divided by 320. Image payloads become drawables
 * through byteToDrawable, byteToNinePatchDrawable and byteToSelector; byteToSelector reuses the
 * other two.
 */
package com.ellaza.android.dynamic.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellaza.android.dynamic.DataContainer;
import com.ellaza.android.dynamic.MActivityInterface;
import com.ellaza.android.dynamic.MDynamicInterface;
import com.ellaza.android.dynamic.MTermDataInfo;
import com.ellaza.android.dynamic.res.MDrawable;
import com.ellaza.android.dynamic.res.MString;
import com.ellaza.android.tools.ByteArrayUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * All members are static, so mScale and isSetScale are shared by every call in the process and are
 * not tied to one view or activity.
 */
public class ParamsManager {
	/**
	 * Becomes true only once a context implementing MActivityInterface has supplied the app size.
	 * Calls with other contexts leave it false, so a later call can still compute the scale.
	 */
	private static boolean isSetScale = false;
	/**
	 * Multiplier from design units to pixels, applied to sizes, margins, paddings and min/max
	 * dimensions. It stays 1 until setScale succeeds, so early calls with a plain context apply
	 * raw values.
	 */
	private static float mScale = 1;
	/**
	 * Computes the scale at most once: after the first successful run, later calls return at once,
	 * even if the app size changes afterwards.
	 */
	private static void setScale(Context context){
		if(!isSetScale){
			if(context instanceof MActivityInterface){
				isSetScale = true;
				MActivityInterface activity = (MActivityInterface)context;
				int width = activity.getAppWidth();
				int height = activity.getAppHeight();
				// Using the smaller side gives the same factor in portrait and landscape. For a
				// 480 by 800 app area, min is 480 and mScale becomes 480/320 = 1.5, so a design
				// value of 100 is laid out as 150 pixels.
				int min = Math.min(width, height);
				mScale = min/320f;
			}
		}
	}
	
	/**
	 * Creates new WRAP_CONTENT layout params of the kind named by bytes[0] and fills them from the
	 * record list. A null array is ignored, and a kind byte other than 0, 1 or 2 leaves the view
	 * untouched.
	 */
	public static void setParams(Context context,View view,byte[] bytes){
		if(bytes != null){
			// The scale must be known before any parser runs, because every dimension record
			// multiplies by mScale at the moment it is read.
			setScale(context);
			// Kind 0 targets children of a LinearLayout, 1 children of a RelativeLayout and 2 rows
			// inside an AbsListView. An empty array throws ArrayIndexOutOfBoundsException here.
			int type = bytes[0];
			switch(type){
			case 0:
				// WRAP_CONTENT is only the starting size; a width record holding -1 keeps it,
				// while other width and height records replace it.
				LayoutParams vlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				setLinearLayoutParams(context,view,vlp,bytes);
				break;
			case 1:
				RelativeLayout.LayoutParams rvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				setRelativeLayoutParams(context,view,rvlp,bytes);
				break;
			case 2:
				AbsListView.LayoutParams lvlp = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				setListViewParams(context,view,lvlp,bytes);
				break;
			}
		}
	}
	
	/**
	 * Applies the same records on top of the params the view already holds, so values the bytes do
	 * not mention survive. The view must already carry params of the class named by bytes[0];
	 * otherwise the cast throws ClassCastException.
	 */
	public static void updateParams(Context context,View view,byte[] bytes){
		if(bytes != null){
			setScale(context);
			int type = bytes[0];
			switch(type){
			case 0:
				LayoutParams vlp = (LayoutParams) view.getLayoutParams();
				setLinearLayoutParams(context,view,vlp,bytes);
				break;
			case 1:
				// Editing the existing object in place means rules for other verbs added earlier
				// stay in effect and new rules are added beside them.
				RelativeLayout.LayoutParams rvlp = (RelativeLayout.LayoutParams)view.getLayoutParams();
				setRelativeLayoutParams(context,view,rvlp,bytes);
				break;
			case 2:
				AbsListView.LayoutParams lvlp = (AbsListView.LayoutParams) view.getLayoutParams();
				setListViewParams(context,view,lvlp,bytes);
				break;
			}
		}
	}
	
	/**
	 * [L(2 Bytes)]
	 * [type(1 Bytes) + mark(1 Bytes) + value(4 Bytes)]
	 */
	public static void setRelativeLayoutParams(Context context,View view,RelativeLayout.LayoutParams vlp,byte[] bytes){
		// Walks the record list after the kind byte and applies each record either to the
		// RelativeLayout params or directly to the view. A null array returns without touching the
		// view. A too-short array throws out of the loop before setLayoutParams is reached,
		// although setters already called on the view keep their effect.
		if(bytes == null) return;
		// Offset 0 holds the kind byte, already consumed by setParams or updateParams, so parsing
		// starts at offset 1 with the two-byte record count.
		int pos = 1;
		int mark = 0;		//0x00 value,0x01 color,0x02 file,0x03 9 Patch,0x04 selected,0x05 file+cluster,0x06type+id,0x07 public file
		int L = 0;			//参数数量 有多少参数需要解析
		int type = 0;		//参数类型
		int value = 0;		//参数值
		// Scratch buffers shared by every record. Each use overwrites all of their bytes before
		// byte2Int reads them.
		byte[] tmp2Bytes = new byte[2];
		byte[] tmp4Bytes = new byte[4];
		// Snapshot of the current padding, so a record that changes one side keeps the other
		// three. Each padding record updates its local value and reapplies all four sides.
		int vLeft = view.getPaddingLeft();
		int vTop = view.getPaddingTop();
		int vRight = view.getPaddingRight();
		int vBottom = view.getPaddingBottom();
		System.arraycopy(bytes, pos, tmp2Bytes, 0, 2);
		pos += 2;
		// The two-byte count L bounds the loop: records beyond L are never read, and an L of zero
		// leaves only the closing setLayoutParams call.
		L = ByteArrayUtil.byte2Int(tmp2Bytes);
		// Invariant for every iteration: pos points at the type byte of the next record. Any
		// branch that reads a payload must advance pos by exactly the payload length, or every
		// later record is read from the wrong offset.
		for(int i=0;i<L;i++){
			// Java bytes are signed, so a type or mark byte of 0x80 or above becomes negative here
			// and matches no case or mark comparison.
			type = (int) bytes[pos++];
			mark = (int) bytes[pos++];
			System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			// Each record carries a 4-byte value whose meaning depends on type and mark: a size, a
			// flag, a color, a resource id, or the byte length of a payload that follows.
			value = ByteArrayUtil.byte2Int(tmp4Bytes);
			// Types without a case, and cases with an empty body, consume only the six fixed
			// bytes. A record that carries a payload must therefore use a type and mark whose
			// branch reads it.
			switch(type){
			case 0x00://layout_width
				// Values above 10000 mean FILL_PARENT. -1 leaves the width as it was, which is
				// WRAP_CONTENT for params made by setParams. Anything else is scaled, so 200 with
				// mScale 1.5 gives 300 pixels.
				if(value>10000){
					vlp.width = LayoutParams.FILL_PARENT;
				}else if(value!=-1){
					vlp.width = (int) ((float)value*mScale);
				}
				break;
			case 0x01://layout_height
				// Unlike width, -1 explicitly sets WRAP_CONTENT here, which also resets a height
				// that updateParams found on the view.
				if(value>10000){
				    vlp.height = LayoutParams.FILL_PARENT;
				}else if(value!=-1){
					vlp.height = (int) ((float)value*mScale);
				}else if(value==-1){
					vlp.height = LayoutParams.WRAP_CONTENT;
				}
				break;
			case 0x02:// layout_alignParentBottom
				// The parent-alignment rules act only on value 1. Any other value neither adds nor
				// removes a rule, so a rule already present from updateParams stays.
				if(value==1){
					vlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				break;
			case 0x03:// layout_alignParentLeft
				if(value==1){
					vlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				break;
			case 0x04:// layout_alignParentRight
				if(value==1){
					vlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				break;
			case 0x05:// layout_alignParentTop
				if(value==1){
					vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				break;
			case 0x06:// layout_centerInParent
				if(value==1){
					vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
				break;
			case 0x07:// layout_centerVertical
				if(value==1){
					vlp.addRule(RelativeLayout.CENTER_VERTICAL);
				}
				break;
			case 0x08:// layout_centerHorizontal
				if(value==1){
					vlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				}
				break;
			case 0x09:// layout_above
				// For the sibling-relative rules, value is taken as the anchor sibling's id: the
				// same number a type 0x25 record assigns with setId.
				vlp.addRule(RelativeLayout.ABOVE,value);
				break;
			case 0x0A:// layout_below
				vlp.addRule(RelativeLayout.BELOW,value);
				break;
			case 0x0B:
				vlp.addRule(RelativeLayout.LEFT_OF,value);
				break;
			case 0x0C:
				vlp.addRule(RelativeLayout.RIGHT_OF,value);
				break;
			case 0x0D:
				vlp.addRule(RelativeLayout.ALIGN_BASELINE,value);
				break;
			case 0x0E:
				vlp.addRule(RelativeLayout.ALIGN_BOTTOM,value);
				break;
			case 0x0F:
				vlp.addRule(RelativeLayout.ALIGN_LEFT, value);
				break;
			case 0x10:
				vlp.addRule(RelativeLayout.ALIGN_RIGHT, value);
				break;
			case 0x11:
				vlp.addRule(RelativeLayout.ALIGN_TOP, value);
				break;
			case 0x12:// layout_margin
				break;
			case 0x13:// margin
				// Sets all four margins to one scaled value. A later single-side record such as
				// 0x15 then overrides just that side, so the uniform margin has to come first in
				// the list.
				int tmp = (int)((float)value*mScale);
				vlp.setMargins(tmp, tmp, tmp, tmp);
				break;
			case 0x14:// layout_marginBottom
				// Each side margin is scaled separately and truncated toward zero: 5 with mScale
				// 1.5 gives 7.5, stored as 7.
				vlp.bottomMargin = (int)((float)value*mScale);
				break;
			case 0x15:// layout_marginLeft
				vlp.leftMargin = (int)((float)value*mScale);
				break;
			case 0x16:// layout_marginRight
				vlp.rightMargin = (int)((float)value*mScale);
				break;
			case 0x17:// layout_marginTop
				vlp.topMargin = (int)((float)value*mScale);
				break;
			case 0x18:
				
				break;
			case 0x19:// gravity layout_gravity
				// The value is a digit pattern decoded by getGravity. EditText and Button extend
				// TextView, so the TextView branch is the one that handles them.
				boolean isLinearLayout = view instanceof LinearLayout;
				if(isLinearLayout){
					(((LinearLayout)view)).setGravity(getGravity(value));
				}else if(view instanceof TextView){
					(((TextView)view)).setGravity(getGravity(value));
				}else if(view instanceof EditText){
					(((EditText)view)).setGravity(getGravity(value));
				}else if(view instanceof Button){
					(((Button)view)).setGravity(getGravity(value));
				}else if(view instanceof GridView){
					(((GridView)view)).setGravity(getGravity(value));
				}else if(view instanceof RelativeLayout){
					(((RelativeLayout)view)).setGravity(getGravity(value));
				}
				break;
			case 0x1A://padding
				// Sets one scaled padding on every side and stores it in all four locals, so later
				// single-side records start from the uniform value.
				vLeft = vTop = vRight = vBottom = (int)((float)value*mScale);
				view.setPadding(vLeft, vTop, vRight, vBottom);
				break;
			case 0x1B://paddingBottom
				// Example: current padding (5,5,5,5), value 8 and mScale 1.5 make vBottom 12, and
				// the call applies (5,5,5,12).
				vBottom = (int)((float)value*mScale);
				view.setPadding(vLeft, vTop, vRight, vBottom);
				break;
			case 0x1C://paddingLeft
				vLeft = (int)((float)value*mScale);
				view.setPadding(vLeft, vTop, vRight, vBottom);
				break;
			case 0x1D://paddingRight
				vRight = (int)((float)value*mScale);
				view.setPadding(vLeft, vTop, vRight, vBottom);
				break;
			case 0x1E://paddingTop
				vTop = (int)((float)value*mScale);
				view.setPadding(vLeft, vTop, vRight, vBottom);
				break;
			// The mark selects how the background is supplied. Marks 0x02, 0x03 and 0x04 carry
			// inline image bytes whose length is value. Marks 0x05, 0x06 and 0x07 carry one extra
			// 4-byte number. The others carry nothing after the fixed six bytes.
			case 0x1F://background 资源提供包内id
				if(mark == 0x00){//Drawable
					// Mark 0 treats value as an id understood by MDrawable.getDrawable, and
					// whatever that returns replaces the background.
					view.setBackgroundDrawable(MDrawable.getDrawable(value));
				}else if(mark == 0x02){//Bitmap drawable
					// A positive value is the image byte count, decoded at half size by
					// byteToDrawable. A value of 0 or less carries no payload and removes the
					// background.
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						view.setBackgroundDrawable(byteToDrawable(tmpBytes));
					}else{
						view.setBackgroundDrawable(null);
					}
				}else if(mark == 0x01){//color
					// Mark 1 treats value as a packed ARGB color; for example, 0xFF0000FF is
					// opaque blue.
					view.setBackgroundColor(value);
				}else if(mark == 0x03){//9Patch Bitmap 文件（byte[]）
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						// The view's current padding is passed as a floor, so the nine-patch
						// cannot shrink padding set by earlier records. Padding records must come
						// before the background record to be respected.
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						view.setBackgroundDrawable(byteToNinePatchDrawable(tmpBytes,padding));
					}
				}else if(mark == 0x04){//selected StateList 文件（byte[]）
					// Mark 4 decodes an inline state list with byteToSelector. If that returns
					// null, the background is cleared.
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						view.setBackgroundDrawable(byteToSelector(tmpBytes,padding));
					}
				}else if(mark==0x05){//9Patch / selector 文件包
					if(value>0){
						// Mark 5 reads a further 4-byte file id. Value is the resource package id,
						// which together with the file id locates bytes held by DataContainer.
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// The remainder modulo 100000 selects the format: 0 is a nine-patch and 1
						// is a selector (file id 300001 gives 1). Other remainders fetch the bytes
						// but set nothing.
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						// Contexts implementing MDynamicInterface shift the package id by their
						// getAtbId offset, so value 3 with offset 1000 looks up id 1003. Other
						// contexts use value unchanged.
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						// A null result leaves the existing background in place.
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							if(fileType==0x0000){
								view.setBackgroundDrawable(byteToNinePatchDrawable(tmpBytes, padding));
							}else if(fileType==0x0001){
								view.setBackgroundDrawable(byteToSelector(tmpBytes, padding));
							}
						}
					}
				}else if(mark==0x06){
					// Mark 6 passes value and the trailing 4-byte file id to
					// DataContainer.getResDrawable without the getAtbId offset. It keeps the old
					// background when no drawable is found.
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable tmpDrawable = DataContainer.getResDrawable(value, fileId);
						if(tmpDrawable!=null){
							view.setBackgroundDrawable(tmpDrawable);
						}
					}
				}else if(mark==0x07){
					// Mark 7 uses value only as a presence flag: the drawable id comes from the
					// trailing 4 bytes and goes to MDrawable.getDrawable.
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = MDrawable.getDrawable(id);
						if(drawable!=null){
							view.setBackgroundDrawable(drawable);
						}
					}
				}
				break;
			case 0x20:
				// Casts without a type check, so this record is only valid for a ListView. Mark 1
				// selects multiple choice, mark 0 single choice, and other marks leave the mode
				// unchanged.
				if(mark == 0x01){
					((ListView)view).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				}else if(mark==0x00){
					((ListView)view).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
				break;
			case 0x21://clickable
				// This record can only turn clickability on; a mark other than 1 leaves the view's
				// current setting.
				if(mark==0x1){
					view.setClickable(true);
				}
				break;
			case 0x22://divider 图片格式
				// Divider marks are numbered differently from background marks: 1 is inline image
				// bytes, 2 a package file, 3 a package id, and anything else an MDrawable id.
				if(mark == 0x01){//Bitmap Drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						// ExpandableListView extends ListView, so this first branch already covers
						// it.
						if(view instanceof ListView){
							((ListView)view).setDivider(byteToDrawable(tmpBytes));
						}else if(view instanceof ExpandableListView){
							((ExpandableListView)view).setDivider(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包内 file/cluster 方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// Same modulo rule as the background, with a third format: remainder 2 is
						// a plain bitmap decoded by byteToDrawable.
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							Drawable tmpDivider = null;
							if(fileType==0x0000){//9Patch
								tmpDivider = byteToNinePatchDrawable(tmpBytes, padding);
							}else if(fileType==0x0001){//Selector
								tmpDivider = byteToSelector(tmpBytes, padding);
							}else if(fileType==0x0002){//Drawable
								tmpDivider = byteToDrawable(tmpBytes);
							}
							// An unknown remainder or a failed decode leaves the current divider.
							if(tmpDivider!=null){
								if(view instanceof ListView){
									((ListView)view).setDivider(tmpDivider);
								}else if(view instanceof ExpandableListView){
									((ExpandableListView)view).setDivider(tmpDivider);
								}
							}
						}
					}
				}else if(mark==0x03){//资源包内 id方式
					// Here value is the package id and the trailing 4 bytes are the file id passed
					// to DataContainer.getResDrawable.
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, id);
						if(drawable!=null){
							if(view instanceof ListView){
								((ListView)view).setDivider(drawable);
							}else if(view instanceof ExpandableListView){
								((ExpandableListView)view).setDivider(drawable);
							}
						}
					}
				}else{//Drawable
					// No payload: value is an MDrawable id, and its result replaces the divider.
					if(view instanceof ListView){
						((ListView)view).setDivider(MDrawable.getDrawable(value));
					}else if(view instanceof ExpandableListView){
						((ExpandableListView)view).setDivider(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x23:
				
				break;
			case 0x24://focusable
				// Only 1 and 0 change focusability; other values leave it as it is.
				if(value==1){
					view.setFocusable(true);
				}else if(value==0){
					view.setFocusable(false);
				}
				break;
			case 0x25://id
				// Assigns value as the view id when mark is 1. This is the number that
				// RelativeLayout rules 0x09 to 0x11 on other views refer to.
				if(mark == 0x01){
					view.setId(value);
				}
				break;
			case 0x26:
				
				break;
			case 0x27://listSelector 图片 资源包内 id 方式
				// Casts to ListView unchecked, like the choice-mode record, and acts only on mark
				// 0.
				if(mark == 0x00){//drawable
					((ListView)view).setSelector(MDrawable.getDrawable(value));
				}
				break;
			case 0x28://longClickable false/true
				// Any mark except 1 turns long-click off, unlike clickable, which this code never
				// turns off.
				if(mark==0x1){
					view.setLongClickable(true);
				}else{
					view.setLongClickable(false);
				}
				break;
			case 0x29://minHeight
				// Minimum sizes are scaled like widths: 40 with mScale 2 gives 80 pixels.
				view.setMinimumHeight((int)((float)value*mScale));
				break;
			case 0x2A://minWidth
				view.setMinimumWidth((int)((float)value*mScale));
				break;
			case 0x2B:
				
				break;
			case 0x2C:
				
				break;
			case 0x2D:
				
				break;
			case 0x2E:
				
				break;
			case 0x2F://visibility true/false
				// Value 1 hides the view with GONE, so it takes no space. Every other value,
				// including 0, makes it VISIBLE.
				if(value==0x1){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
				break;
			case 0x30://text
				// The text shown depends on mark: 1 is an inline UTF-8 string, 2 a formatted
				// lookup into stored term data, and anything else an MString id in value.
				String preValue = "";
				if(mark == 0x01){
					// An inline length of 0 or less reads nothing and leaves the text empty.
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							preValue = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}else if(mark == 0x02){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							// The lookup payload uses fixed offsets: module id at 0, group id at
							// 4, a one-byte term index at 8, a field index at 9, the format length
							// at 13, and the format string from 17. Value must therefore be at
							// least 17 plus that length.
							System.arraycopy(tmpByte, 0, tmp4Bytes, 0, 4);
							int moduleId = ByteArrayUtil.byte2Int(tmp4Bytes);
							System.arraycopy(tmpByte, 4, tmp4Bytes, 0, 4);
							int groupId = ByteArrayUtil.byte2Int(tmp4Bytes);
							// A single signed byte, so term indexes above 127 come out negative.
							int termIndex = (int) tmpByte[8];
							System.arraycopy(tmpByte, 9, tmp4Bytes, 0, 4);
							int gpsIndex = ByteArrayUtil.byte2Int(tmp4Bytes);
							System.arraycopy(tmpByte, 13, tmp4Bytes, 0, 4);
							int formLen = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] formatBytes = new byte[formLen];
							System.arraycopy(tmpByte, 17, formatBytes, 0, formLen);
							// The format string is the fallback text, shown when no stored value
							// is found.
							preValue = new String(formatBytes,"utf-8");
							//use stored term data when present
							Vector<MTermDataInfo> datas = DataContainer.getTermDatas(moduleId, groupId);
							if(datas!=null&&!datas.isEmpty()){
						        // A negative termIndex passes this check but makes elementAt
						        // throw. The catch below absorbs that, and the format text stays.
						        if(termIndex<datas.size()){
						        	// Example: termIndex 2 and gpsIndex 5 take the entry that the
						        	// third MTermDataInfo returns from get(5). Its toString
						        	// replaces the format text when it is non-null.
						        	Object obj = datas.elementAt(termIndex).get(gpsIndex);
						        	if(obj!=null){
						        		preValue = obj.toString();
						        	}
						        }
							}
						} catch (Exception e) {
							// Any failure while reading the payload or doing the lookup is only
							// logged. The text set below is whatever preValue held at that point.
							e.printStackTrace();
						}
					}
				}
				if(view instanceof TextView){
					// Marks 1 and 2 use the decoded string; other marks resolve value through
					// MString. EditText and Button, as TextView subclasses, take this branch.
					if(mark == 0x01 || mark == 0x02){
						(((TextView)view)).setText(preValue);
					}else{
						(((TextView)view)).setText(MString.getString(value));
					}
				}else if(view instanceof EditText){
					if(mark == 0x01 || mark == 0x02){
						(((EditText)view)).setText(preValue);
					}else{
						(((EditText)view)).setText(MString.getString(value));
					}
				}else if(view instanceof Button){
					if(mark == 0x01 || mark == 0x02){
						(((Button)view)).setText(preValue);
					}else{
						(((Button)view)).setText(MString.getString(value));
					}
				}
				break;
			case 0x31://textColor
				// Value is used directly as an ARGB color, not as a color resource id.
				if(view instanceof TextView){
					(((TextView)view)).setTextColor(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setTextColor(value);
				}else if(view instanceof Button){
					(((Button)view)).setTextColor(value);
				}
				break;
			case 0x32://textColorHint
				if(view instanceof TextView){
					(((TextView)view)).setHintTextColor(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setHintTextColor(value);
				}
				break;
			case 0x33://hint
				// Hints follow the text rules, except that only mark 1 is inline; every other mark
				// reads an MString id.
				CharSequence preHint = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							preHint = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}else{
					preHint = MString.getString(value);
				}
				if(view instanceof TextView){
					(((TextView)view)).setHint(preHint);
				}else if(view instanceof EditText){
					(((EditText)view)).setHint(preHint);
				}
				break;
			case 0x34:
				break;
			case 0x35:
				
				break;
			case 0x36://textSize
				// Text size goes to setTextSize unscaled. That method reads it as scaled pixels
				// (sp), so mScale is not applied here.
				if(view instanceof TextView){
					(((TextView)view)).setTextSize(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setTextSize(value);
				}else if(view instanceof Button){
					(((Button)view)).setTextSize(value);
				}
				break;
			case 0x37://(bold)
				// Value and mark are ignored; the record always switches to the default bold
				// typeface.
				if(view instanceof TextView){
					(((TextView)view)).setTypeface(Typeface.DEFAULT_BOLD);
				}
				break;
			case 0x38://singleLine
				// Value 1 forces a single line and 0 allows several; other values change nothing.
				if(view instanceof TextView){
					if(value==0x1){
						(((TextView)view)).setSingleLine(true);
					}else if(value == 0x00){
						(((TextView)view)).setSingleLine(false);
					}
				}else if(view instanceof EditText){
					if(value==0x1){
						(((EditText)view)).setSingleLine();
						(((EditText)view)).setSingleLine(true);
					}else if(value == 0x00){
						(((EditText)view)).setSingleLine(false);
					}
				}else if(view instanceof Button){
					if(value==0x1){
						(((Button)view)).setSingleLine();
					}else if(value == 0x00){
						(((EditText)view)).setSingleLine(false);
					}
				}
				break;
			case 0x39://cacheColorHint
				// Sets the list's scrolling cache color, using value as an ARGB color.
				// ExpandableListView is handled by the ListView branch.
				if(view instanceof ListView){
					((ListView)view).setCacheColorHint(value);
				}else if(view instanceof GridView){
					(((GridView)view)).setCacheColorHint(value);
				}else if(view instanceof ExpandableListView){
					((ExpandableListView)view).setCacheColorHint(value);
				}
				break;
			case 0x3A://orientation vertical/horizontal
				// Value 0 makes the layout horizontal; every other value makes it vertical.
				if(view instanceof LinearLayout){
					if(value==0)
						(((LinearLayout)view)).setOrientation(LinearLayout.HORIZONTAL);
					else
						(((LinearLayout)view)).setOrientation(LinearLayout.VERTICAL);
				}
				break;
			case 0x3B://src Drawable file
				// Image source marks: 1 is inline image bytes, 2 a package id in value plus a
				// trailing 4-byte file id, and anything else an MDrawable id. Payloads are
				// consumed even when the view is not an ImageView.
				if(mark == 0x01){//图片
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ImageView){
							(((ImageView)view)).setImageDrawable(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包 提供 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof ImageView){
								(((ImageView)view)).setImageDrawable(drawable);
							}
						}
					}
				}else{//画图ID
					if(view instanceof ImageView){
						(((ImageView)view)).setImageDrawable(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x3C://enable false/true
				// Only 1 enables and 0 disables; other values leave the state unchanged.
				if(value==1){
					view.setEnabled(true);
				}else if(value==0){
					view.setEnabled(false);
				}
				break;
			// The value is ignored and the grid always uses AUTO_FIT. The cast assumes the view is
			// a GridView.
			case 0x3D://numColumns auto_fit(-1)
				((GridView)view).setNumColumns(GridView.AUTO_FIT);
				break;
			// Column width is passed in raw pixels, without mScale.
			case 0x3E://columnWidth <int>
				((GridView)view).setColumnWidth(value);
				break;
			case 0x3F://selector DrawableFile
				// Grid selector: mark 1 reads a trailing file id for DataContainer.getResDrawable.
				// Any other mark with a positive value carries an inline state-list payload,
				// decoded with no padding floor.
				if(mark == 0x01){//Drawable文件
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable tmpDrawable = DataContainer.getResDrawable(value, fileId);
						if(tmpDrawable!=null){
							((GridView)view).setSelector(tmpDrawable);
						}
					}
				}else{
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						((GridView)view).setSelector(byteToSelector(tmpBytes, null));
					}
				}
				break;
			case 0x40://drawableLeft
				// Compound drawables are applied only to Buttons, but the payload bytes are always
				// consumed when value is positive.
				if(mark==0x01){//图片
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						// setCompoundDrawablesWithIntrinsicBounds replaces all four sides. A
						// drawableRight record after this one therefore clears the left drawable,
						// and the reverse also holds.
						if(view instanceof Button){
							((Button)view).setCompoundDrawablesWithIntrinsicBounds(byteToDrawable(tmpBytes), null, null, null);
						}
					}
				}else if(mark==0x02){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof Button){
								((Button)view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							}
						}
					}
				}else{
					if(view instanceof Button){
						((Button)view).setCompoundDrawablesWithIntrinsicBounds(MDrawable.getDrawable(value), null, null, null);
					}
				}
				break;
			case 0x41://drawableRight
				// Same mark scheme as drawableLeft, with the image placed on the right side.
				if(mark==0x01){
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof Button){
							((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, byteToDrawable(tmpBytes), null);
						}
					}
				}else if(mark==0x02){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof Button){
								((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							}
						}
					}
				}else{
					if(view instanceof Button){
						((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, MDrawable.getDrawable(value), null);
					}
				}
				
				break;
			case 0x42:
				// Mark 1 makes a container take its drawable state from its children, so it can
				// show a pressed state when a child is pressed. Other marks turn this off.
				boolean flag = false;
				if(mark == 0x01){
					flag = true;
				}
				if(view instanceof LinearLayout){
					((LinearLayout)view).setAddStatesFromChildren(flag);
				}else if(view instanceof RelativeLayout){
					((RelativeLayout)view).setAddStatesFromChildren(flag);
				}
				break;
			case 0x43://text from SharedPreferences
				// Reuses the preValue declared under 0x30. Both cases share the switch block's
				// scope, so it is reset here before use.
				preValue = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							
							// Payload layout: 4-byte key length, key bytes, 4-byte default length,
							// default bytes. A 5-byte key and a 2-byte default need a value of
							// 4+5+4+2 = 15.
							System.arraycopy(tmpByte, 0, tmp4Bytes, 0, 4);
							int m = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] name = new byte[m];
							System.arraycopy(tmpByte, 4, name, 0, m);
							int m2 = m+4;
							String preKey = new String(name,"utf-8");
							
							System.arraycopy(tmpByte, m2, tmp4Bytes, 0, 4);
							m2 += 4;
							m = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] value1 = new byte[m];
							System.arraycopy(tmpByte, m2, value1, 0, m);
							m2 += m;
							String defaultValue = new String(value1,"utf-8");
							// Reads the app's default SharedPreferences. A stored string for the
							// key wins; otherwise the default from the payload is shown.
							SharedPreferences prepersons = PreferenceManager.getDefaultSharedPreferences(context);
							preValue = prepersons.getString(preKey, defaultValue);
						} catch (UnsupportedEncodingException e) {
							// Only the encoding error is caught. Bad lengths in the payload throw
							// out of this method, and the layout params are then not applied.
							e.printStackTrace();
						}
					}
				}
				if(view instanceof TextView){
					// Only mark 1 uses the preference text; any other mark falls back to an
					// MString id in value.
					if(mark == 0x01){
						(((TextView)view)).setText(preValue);
					}else{
						(((TextView)view)).setText(MString.getString(value));
					}
				}else if(view instanceof EditText){
					if(mark == 0x01){
						(((EditText)view)).setText(preValue);
					}else{
						(((EditText)view)).setText(MString.getString(value));
					}
				}else if(view instanceof Button){
					if(mark == 0x01){
						(((Button)view)).setText(preValue);
					}else{
						(((Button)view)).setText(MString.getString(value));
					}
				}
				break;
			case 0x44://javaScript
				// Enables JavaScript on a WebView for mark 1 and disables it for any other mark.
				// Other views ignore the record.
				if(view instanceof WebView){
					if(mark==0x01){
						((WebView)view).getSettings().setJavaScriptEnabled(true);
					}else{
						((WebView)view).getSettings().setJavaScriptEnabled(false);
					}
				}
				break;
			case 0x45://javaScript AndroidClass
				if(view instanceof WebView){
					// The name bytes are skipped only inside this branch. The stream may carry
					// them only when the view is a WebView and mark is 1; otherwise later records
					// are read at the wrong offset.
					if(mark==0x01&&value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							// The context object is exposed to page scripts under the decoded
							// name.
							String m = new String(tmpByte,"utf-8");
							((WebView)view).addJavascriptInterface(context, m);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}
				}
				break;
			case 0x46://scrollbarStyle
				// Value is passed straight to setScrollBarStyle, so it must be one of the View
				// scrollbar style constants.
				if(view instanceof WebView){
					((WebView)view).setScrollBarStyle(value);
				}
				break;
			case 0x47://webHtml
				if(view instanceof WebView){
					// As with the JavaScript name, the HTML payload is consumed only for a
					// WebView. The decoded text is loaded as an in-memory page in UTF-8.
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							String webHTML = new String(tmpByte,"utf-8");
							((WebView)view).loadDataWithBaseURL("fake://not/needed", webHTML, "text/html", "utf-8", null);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 0x48:
				// Value and mark are ignored; a ScrollView is made to stretch its child to fill
				// the viewport.
				if(view instanceof ScrollView){
					(((ScrollView)view)).setFillViewport(true);
				}
				break;
			case 0x49://文本样式
				// With mark 1, value is a style resource id in the app. With other marks, value is
				// the byte length of a style name resolved by name.
				if(mark==0x01){//value 为样式资源id
					if(view instanceof TextView){
						(((TextView)view)).setTextAppearance(context, value);
					}else if(view instanceof EditText){
						(((EditText)view)).setTextAppearance(context, value);
					}else if(view instanceof Button){
						(((Button)view)).setTextAppearance(context, value);
					}
				}else{
					if(value>0){
						String styleName = null;
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							styleName = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(styleName!=null){
							String packageName = context.getPackageName();
						    Resources resources = context.getResources();
						    // The name must carry its type: a payload of style/Title in package
						    // com.example.app looks up com.example.app:style/Title. A name that
						    // does not exist yields 0.
						    int resid = resources.getIdentifier(packageName+":"+styleName, null, null);
						    if(view instanceof TextView){
								(((TextView)view)).setTextAppearance(context, resid);
							}else if(view instanceof EditText){
								(((EditText)view)).setTextAppearance(context, resid);
							}else if(view instanceof Button){
								(((Button)view)).setTextAppearance(context, resid);
							}
						}
					}
				}
				break;
			case 0x4A://lineSpace
				// Value is the extra line spacing in pixels and mark the spacing multiplier. Mark
				// is also reused as the compound drawable padding and the fading edge length, so
				// mark 1 with value 4 adds 4 pixels per line and sets both to 1.
				if(view instanceof TextView){
					(((TextView)view)).setLineSpacing(value, mark);
					(((TextView)view)).setCompoundDrawablePadding(mark);
					(((TextView)view)).setFadingEdgeLength(mark);
				}
				break;
			case 0x4B:
				// Stretches the image to the view bounds regardless of aspect ratio; value and
				// mark are ignored.
				if(view instanceof ImageView){
					((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
				}
				break;
			case 0x4C://childDivider
				// Child divider of an ExpandableListView, using the same mark numbering and
				// payload layouts as divider record 0x22.
				if(mark == 0x01){//Bitmap Drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ExpandableListView){
							((ExpandableListView)view).setChildDivider(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包内 file/cluster 方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							Drawable tmpDivider = null;
							if(fileType==0x0000){//9Patch
								tmpDivider = byteToNinePatchDrawable(tmpBytes, padding);
							}else if(fileType==0x0001){//Selector
								tmpDivider = byteToSelector(tmpBytes, padding);
							}else if(fileType==0x0002){//Drawable
								tmpDivider = byteToDrawable(tmpBytes);
							}
							if(tmpDivider!=null){
								if(view instanceof ExpandableListView){
									((ExpandableListView)view).setChildDivider(tmpDivider);
								}
							}
						}
					}
				}else if(mark==0x03){//资源包内 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, id);
						if(drawable!=null){
							if(view instanceof ExpandableListView){
								((ExpandableListView)view).setChildDivider(drawable);
							}
						}
					}
				}else{//Drawable
					if(view instanceof ExpandableListView){
						((ExpandableListView)view).setChildDivider(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x4D:
				// Maximum height and width are scaled like other dimensions and apply to TextView
				// and its subclasses.
				if(view instanceof TextView){
					(((TextView)view)).setMaxHeight((int)((float)value*mScale));
				}
				break;
			case 0x4E:
				if(view instanceof TextView){
					(((TextView)view)).setMaxWidth((int)((float)value*mScale));
				}
				break;
			case 0x4F://输入法动作
				if(view instanceof EditText){
					// Mark 1 leaves the IME action unspecified; any other mark sets Done as the
					// keyboard action.
					int input_type = mark==0x01?EditorInfo.IME_ACTION_UNSPECIFIED:EditorInfo.IME_ACTION_DONE;
					(((EditText)view)).setImeOptions(input_type);
				}
				break;
			}
		}
		// Changes to the params object take effect only here, and attaching the params also
		// requests a new layout of the view.
		view.setLayoutParams(vlp);
	}
	
	/**root LL
	 * [ L(2 Bytes)
	 *  type(1 Bytes) + mark(1 Bytes) + value(4 Bytes)
	 * ]
	 */
	public static void setLinearLayoutParams(Context context,View view,LayoutParams vlp,byte[] bytes){
		// Parses the same record format and type codes as setRelativeLayoutParams but fills
		// LinearLayout params. RelativeLayout rule types are read and skipped, and type 0x18 sets
		// the weight.
		if(bytes == null) return;
		int pos = 1;
		int value = 0;
		int type = 0;
		int mark = 0;
		int L = 0;
		byte[] tmp2Bytes = new byte[2];
		byte[] tmp4Bytes = new byte[4];
		// Padding snapshot as in setRelativeLayoutParams, plus hasPadding, which reapplies the
		// final values once after the loop.
		int paddingLeft = view.getPaddingLeft();
	    int paddingTop = view.getPaddingTop();
	    int paddingRight = view.getPaddingRight();
	    int paddingBottom = view.getPaddingBottom();
	    boolean hasPadding = false;
		System.arraycopy(bytes, pos, tmp2Bytes, 0, 2);
		pos += 2;
		L = ByteArrayUtil.byte2Int(tmp2Bytes);
		// Each record still consumes its six fixed bytes even when this parser ignores its type,
		// which keeps pos in step.
		for(int i=0;i<L;i++){
			type = (int) bytes[pos++];
			mark = (int) bytes[pos++];
			System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			value = ByteArrayUtil.byte2Int(tmp4Bytes);
			switch(type){
			case 0x00://layout_width
				// Width and height follow setRelativeLayoutParams: above 10000 fills the parent,
				// -1 keeps the width but sets a WRAP_CONTENT height, and other values are scaled.
				if(value>10000){
					vlp.width = LayoutParams.FILL_PARENT;
				}else if(value!=-1){
					vlp.width = (int) ((float)value*mScale);
				}
				break;
			case 0x01://layout_height
				if(value>10000){
				    vlp.height = LayoutParams.FILL_PARENT;
				}else if(value!=-1){
					vlp.height = (int) ((float)value*mScale);
				}else if(value==-1){
					vlp.height = LayoutParams.WRAP_CONTENT;
				}
				break;
			// Types 0x02 to 0x11 have no LinearLayout meaning and are consumed without effect.
			case 0x02:// layout_alignParentBottom
				
				break;
			case 0x03:// layout_alignParentLeft
				break;
			case 0x04:// layout_alignParentRight
				break;
			case 0x05:// layout_alignParentTop
				break;
			case 0x06:// layout_centerInParent
				break;
			case 0x07:// layout_centerVertical
				break;
			case 0x08:// layout_centerHorizontal
				break;
			case 0x09:// layout_above
				break;
			case 0x0A:// layout_below
				break;
			case 0x0B:
				
				break;
			case 0x0C:
				
				break;
			case 0x0D:
				
				break;
			case 0x0E:
				
				break;
			case 0x0F:
				
				break;
			case 0x10:
				
				break;
			case 0x11:
				
				break;
			case 0x12:// layout_margin
				break;
			case 0x13:// margin
				int tmp = (int)((float)value*mScale);
				// LinearLayout.LayoutParams carry margins, so the margin records work as in
				// setRelativeLayoutParams.
				vlp.setMargins(tmp, tmp, tmp, tmp);
				break;
			case 0x14:// layout_marginBottom
				vlp.bottomMargin = (int)((float)value*mScale);
				break;
			case 0x15:// layout_marginLeft
				vlp.leftMargin = (int)((float)value*mScale);
				break;
			case 0x16:// layout_marginRight
				vlp.rightMargin = (int)((float)value*mScale);
				break;
			case 0x17:// layout_marginTop
				vlp.topMargin = (int)((float)value*mScale);
				break;
			case 0x18:
				//设置权重
				if(mark==0x01){
					// Mark 1 gives tenths: value 15 becomes weight 1.5. Other marks use value as a
					// whole weight, so 2 becomes 2.0.
					float tv = (float)value/10f;
					vlp.weight = tv;
				}else{
					vlp.weight = value;
				}
				break;
			case 0x19:// gravity layout_gravity
				boolean isLinearLayout = view instanceof LinearLayout;
				if(isLinearLayout){
					(((LinearLayout)view)).setGravity(getGravity(value));
				}else if(view instanceof TextView){
					(((TextView)view)).setGravity(getGravity(value));
				}else if(view instanceof EditText){
					(((EditText)view)).setGravity(getGravity(value));
				}else if(view instanceof Button){
					(((Button)view)).setGravity(getGravity(value));
				}else if(view instanceof GridView){
					(((GridView)view)).setGravity(getGravity(value));
				}else if(view instanceof RelativeLayout){
					(((RelativeLayout)view)).setGravity(getGravity(value));
				}
				break;
			case 0x1A://padding
				// hasPadding records that at least one padding record ran, so the closing
				// setPadding repeats the final four values.
				paddingLeft = paddingTop = paddingRight = paddingBottom = (int)((float)value*mScale);
				view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				hasPadding = true;
				break;
			case 0x1B://paddingBottom
				paddingBottom = (int)((float)value*mScale);
				view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				hasPadding = true;
				break;
			case 0x1C://paddingLeft
				paddingLeft = (int)((float)value*mScale);
				view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				hasPadding = true;
				break;
			case 0x1D://paddingRight
				paddingRight = (int)((float)value*mScale);
				view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				hasPadding = true;
				break;
			case 0x1E://paddingTop
				paddingTop = (int)((float)value*mScale);
				view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				hasPadding = true;
				break;
			case 0x1F://background 资源提供包内id
				if(mark == 0x00){//Drawable
					// Background records follow the same mark scheme as setRelativeLayoutParams,
					// including the padding floor for nine-patch and selector images.
					view.setBackgroundDrawable(MDrawable.getDrawable(value));
				}else if(mark == 0x02){//Bitmap drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						view.setBackgroundDrawable(byteToDrawable(tmpBytes));
					}else{
						view.setBackgroundDrawable(null);
					}
				}else if(mark == 0x01){//color
					view.setBackgroundColor(value);
				}else if(mark == 0x03){//9Patch Bitmap 文件（byte[]）
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						view.setBackgroundDrawable(byteToNinePatchDrawable(tmpBytes,padding));
					}
				}else if(mark == 0x04){//selected StateList 文件（byte[]）
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						view.setBackgroundDrawable(byteToSelector(tmpBytes,padding));
					}
				}else if(mark==0x05){//9Patch / selector 文件包
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// Example: file id 200000 leaves remainder 0, so the fetched bytes become
						// a nine-patch background.
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							if(fileType==0x0000){
								view.setBackgroundDrawable(byteToNinePatchDrawable(tmpBytes, padding));
							}else if(fileType==0x0001){
								view.setBackgroundDrawable(byteToSelector(tmpBytes, padding));
							}
						}
					}
				}else if(mark==0x06){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable tmpDrawable = DataContainer.getResDrawable(value, fileId);
						if(tmpDrawable!=null){
							view.setBackgroundDrawable(tmpDrawable);
						}
					}
				}else if(mark==0x07){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = MDrawable.getDrawable(id);
						if(drawable!=null){
							view.setBackgroundDrawable(drawable);
						}
					}
				}
				break;
			case 0x20:
				// Unchecked ListView cast, as in setRelativeLayoutParams.
				if(mark == 0x01){
					((ListView)view).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				}else if(mark==0x00){
					((ListView)view).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
				break;
			case 0x21://clickable
				if(mark==0x1){
					view.setClickable(true);
				}
				break;
			case 0x22://divider 图片格式
				// Divider mark numbering matches the other parsers: 1 inline, 2 package file, 3
				// package id, and anything else an MDrawable id.
				if(mark == 0x01){//Bitmap Drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ListView){
							((ListView)view).setDivider(byteToDrawable(tmpBytes));
						}else if(view instanceof ExpandableListView){
							((ExpandableListView)view).setDivider(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包内 file/cluster 方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							Drawable tmpDivider = null;
							if(fileType==0x0000){//9Patch
								tmpDivider = byteToNinePatchDrawable(tmpBytes, padding);
							}else if(fileType==0x0001){//Selector
								tmpDivider = byteToSelector(tmpBytes, padding);
							}else if(fileType==0x0002){//Drawable
								tmpDivider = byteToDrawable(tmpBytes);
							}
							if(tmpDivider!=null){
								if(view instanceof ListView){
									((ListView)view).setDivider(tmpDivider);
								}else if(view instanceof ExpandableListView){
									((ExpandableListView)view).setDivider(tmpDivider);
								}
							}
						}
					}
				}else if(mark==0x03){//资源包内 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, id);
						if(drawable!=null){
							if(view instanceof ListView){
								((ListView)view).setDivider(drawable);
							}else if(view instanceof ExpandableListView){
								((ExpandableListView)view).setDivider(drawable);
							}
						}
					}
				}else{//Drawable
					if(view instanceof ListView){
						((ListView)view).setDivider(MDrawable.getDrawable(value));
					}else if(view instanceof ExpandableListView){
						((ExpandableListView)view).setDivider(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x23:
				
				break;
			case 0x24://focusable
				if(value==1){
					view.setFocusable(true);
				}else if(value==0){
					view.setFocusable(false);
				}
				break;
			case 0x25://id
				if(mark == 0x01){
					view.setId(value);
				}
				break;
			case 0x26:
				
				break;
			case 0x27://listSelector 图片 资源包内 id 方式
				if(mark == 0x00){//drawable
					((ListView)view).setSelector(MDrawable.getDrawable(value));
				}
				break;
			case 0x28://longClickable false/true
				if(mark==0x1){
					view.setLongClickable(true);
				}else{
					view.setLongClickable(false);
				}
				break;
			case 0x29://minHeight
				view.setMinimumHeight((int)((float)value*mScale));
				break;
			case 0x2A://minWidth
				view.setMinimumWidth((int)((float)value*mScale));
				break;
			case 0x2B:
				
				break;
			case 0x2C:
				
				break;
			case 0x2D:
				
				break;
			case 0x2E:
				
				break;
			case 0x2F://visibility true/false
				if(value==0x1){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
				break;
			case 0x30://text
				String preValue = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							preValue = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}else if(mark == 0x02){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							System.arraycopy(tmpByte, 0, tmp4Bytes, 0, 4);
							int moduleId = ByteArrayUtil.byte2Int(tmp4Bytes);
							System.arraycopy(tmpByte, 4, tmp4Bytes, 0, 4);
							int groupId = ByteArrayUtil.byte2Int(tmp4Bytes);
							// Same 17-byte header as in setRelativeLayoutParams; the term index is
							// again one signed byte.
							int termIndex = (int) tmpByte[8];
							System.arraycopy(tmpByte, 9, tmp4Bytes, 0, 4);
							int gpsIndex = ByteArrayUtil.byte2Int(tmp4Bytes);
							System.arraycopy(tmpByte, 13, tmp4Bytes, 0, 4);
							int formLen = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] formatBytes = new byte[formLen];
							System.arraycopy(tmpByte, 17, formatBytes, 0, formLen);
							preValue = new String(formatBytes,"utf-8");
							//use stored term data when present
							Vector<MTermDataInfo> datas = DataContainer.getTermDatas(moduleId, groupId);
							if(datas!=null&&!datas.isEmpty()){
						        if(termIndex<datas.size()){
						        	Object obj = datas.elementAt(termIndex).get(gpsIndex);
						        	if(obj!=null){
						        		preValue = obj.toString();
						        	}
						        }
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(view instanceof TextView){
					if(mark == 0x01 || mark == 0x02){
						(((TextView)view)).setText(preValue);
					}else{
						(((TextView)view)).setText(MString.getString(value));
					}
				}else if(view instanceof EditText){
					if(mark == 0x01 || mark == 0x02){
						(((EditText)view)).setText(preValue);
					}else{
						(((EditText)view)).setText(MString.getString(value));
					}
				}else if(view instanceof Button){
					if(mark == 0x01 || mark == 0x02){
						(((Button)view)).setText(preValue);
					}else{
						(((Button)view)).setText(MString.getString(value));
					}
				}
				break;
			case 0x31://textColor
				if(view instanceof TextView){
					(((TextView)view)).setTextColor(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setTextColor(value);
				}else if(view instanceof Button){
					(((Button)view)).setTextColor(value);
				}
				break;
			case 0x32://textColorHint
				if(view instanceof TextView){
					(((TextView)view)).setHintTextColor(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setHintTextColor(value);
				}
				break;
			case 0x33://hint
				CharSequence preHint = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							preHint = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}else{
					preHint = MString.getString(value);
				}
				if(view instanceof TextView){
					(((TextView)view)).setHint(preHint);
				}else if(view instanceof EditText){
					(((EditText)view)).setHint(preHint);
				}
				break;
			case 0x34:
				break;
			case 0x35:
				
				break;
			case 0x36://textSize
				// Text size is not scaled here either; setTextSize treats it as sp.
				if(view instanceof TextView){
					(((TextView)view)).setTextSize(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setTextSize(value);
				}else if(view instanceof Button){
					(((Button)view)).setTextSize(value);
				}
				break;
			case 0x37://(bold)
				if(view instanceof TextView){
					(((TextView)view)).setTypeface(Typeface.DEFAULT_BOLD);
				}
				break;
			case 0x38://singleLine
				if(view instanceof TextView){
					// In this parser a single-line TextView also gets an end ellipsis, so
					// overflowing text is cut with a trailing ellipsis. setRelativeLayoutParams
					// sets single line only.
					if(value==0x1){
						(((TextView)view)).setSingleLine(true);
						(((TextView)view)).setEllipsize(TextUtils.TruncateAt.END);
					}else if(value == 0x00){
						(((TextView)view)).setSingleLine(false);
					}
				}else if(view instanceof EditText){
					if(value==0x1){
						(((EditText)view)).setSingleLine();
						(((EditText)view)).setSingleLine(true);
					}else if(value == 0x00){
						(((EditText)view)).setSingleLine(false);
					}
				}else if(view instanceof Button){
					if(value==0x1){
						(((Button)view)).setSingleLine();
					}else if(value == 0x00){
						(((EditText)view)).setSingleLine(false);
					}
				}
				break;
			case 0x39://cacheColorHint 颜色值 缓冲色
				if(view instanceof ListView){
					((ListView)view).setCacheColorHint(value);
				}else if(view instanceof GridView){
					(((GridView)view)).setCacheColorHint(value);
				}else if(view instanceof ExpandableListView){
					((ExpandableListView)view).setCacheColorHint(value);
				}
				break;
			case 0x3A://orientation vertical/horizontal
				if(view instanceof LinearLayout){
					if(value==0)
						(((LinearLayout)view)).setOrientation(LinearLayout.HORIZONTAL);
					else
						(((LinearLayout)view)).setOrientation(LinearLayout.VERTICAL);
				}
				break;
			case 0x3B://src Drawable file
				if(mark == 0x01){//图片
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ImageView){
							(((ImageView)view)).setImageDrawable(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包 提供 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof ImageView){
								(((ImageView)view)).setImageDrawable(drawable);
							}
						}
					}
				}else{//画图ID
					if(view instanceof ImageView){
						(((ImageView)view)).setImageDrawable(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x3C://enable false/true
				if(value==1){
					view.setEnabled(true);
				}else if(value==0){
					view.setEnabled(false);
				}
				break;
			case 0x3D://numColumns auto_fit(-1)
				((GridView)view).setNumColumns(GridView.AUTO_FIT);
				break;
			case 0x3E://columnWidth <int>
				((GridView)view).setColumnWidth(value);
				break;
			case 0x3F://selector
				if(mark == 0x01){//Drawable文件
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable tmpDrawable = DataContainer.getResDrawable(value, fileId);
						if(tmpDrawable!=null){
							((GridView)view).setSelector(tmpDrawable);
						}
					}
				}else{
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						((GridView)view).setSelector(byteToSelector(tmpBytes, null));
					}
				}
				break;
			case 0x40://drawableLeft
				if(mark==0x01){//图片
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						// Only Buttons receive the compound drawable; other views just skip the
						// payload.
						if(view instanceof Button){
							((Button)view).setCompoundDrawablesWithIntrinsicBounds(byteToDrawable(tmpBytes), null, null, null);
						}
					}
				}else if(mark==0x02){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof Button){
								((Button)view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							}
						}
					}
				}else{
					if(view instanceof Button){
						((Button)view).setCompoundDrawablesWithIntrinsicBounds(MDrawable.getDrawable(value), null, null, null);
					}
				}
				break;
			case 0x41://drawableRight
				if(mark==0x01){
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof Button){
							((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, byteToDrawable(tmpBytes), null);
						}
					}
				}else if(mark==0x02){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof Button){
								((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							}
						}
					}
				}else{
					if(view instanceof Button){
						((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, MDrawable.getDrawable(value), null);
					}
				}
				
				break;
			case 0x42:
				boolean flag = false;
				if(mark == 0x01){
					flag = true;
				}
				if(view instanceof LinearLayout){
					((LinearLayout)view).setAddStatesFromChildren(flag);
				}else if(view instanceof RelativeLayout){
					((RelativeLayout)view).setAddStatesFromChildren(flag);
				}
				break;
			case 0x43://text from SharedPreferences
				// Preference text uses the same key/default payload as in setRelativeLayoutParams,
				// and only encoding errors are caught.
				preValue = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							
							System.arraycopy(tmpByte, 0, tmp4Bytes, 0, 4);
							int m = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] name = new byte[m];
							System.arraycopy(tmpByte, 4, name, 0, m);
							int m2 = m+4;
							String preKey = new String(name,"utf-8");
							System.arraycopy(tmpByte, m2, tmp4Bytes, 0, 4);
							m2 += 4;
							m = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] value1 = new byte[m];
							System.arraycopy(tmpByte, m2, value1, 0, m);
							m2 += m;
							String defaultValue = new String(value1,"utf-8");
							SharedPreferences prepersons = PreferenceManager.getDefaultSharedPreferences(context);
							preValue = prepersons.getString(preKey, defaultValue);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				if(view instanceof TextView){
					if(mark == 0x01){
						(((TextView)view)).setText(preValue);
					}else{
						(((TextView)view)).setText(MString.getString(value));
					}
				}else if(view instanceof EditText){
					if(mark == 0x01){
						(((EditText)view)).setText(preValue);
					}else{
						(((EditText)view)).setText(MString.getString(value));
					}
				}else if(view instanceof Button){
					if(mark == 0x01){
						(((Button)view)).setText(preValue);
					}else{
						(((Button)view)).setText(MString.getString(value));
					}
				}
				break;
			case 0x44://javaScript
				if(view instanceof WebView){
					if(mark==0x01){
						((WebView)view).getSettings().setJavaScriptEnabled(true);
					}else{
						((WebView)view).getSettings().setJavaScriptEnabled(false);
					}
				}
				break;
			case 0x45://javaScript AndroidClass
				if(view instanceof WebView){
					// The payload is skipped only for a WebView with mark 1, so the same alignment
					// precondition applies here.
					if(mark==0x01&&value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							String m = new String(tmpByte,"utf-8");
							((WebView)view).addJavascriptInterface(context, m);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}
				}
				break;
			case 0x46://scrollbarStyle
				if(view instanceof WebView){
					((WebView)view).setScrollBarStyle(value);
				}
				break;
			case 0x47://webHtml
				if(view instanceof WebView){
					// The HTML bytes are consumed only when the view is a WebView.
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							String webHTML = new String(tmpByte,"utf-8");
							((WebView)view).loadDataWithBaseURL("fake://not/needed", webHTML, "text/html", "utf-8", null);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 0x48:
				if(view instanceof ScrollView){
					(((ScrollView)view)).setFillViewport(true);
				}
				break;
			case 0x49://文本样式
				if(mark==0x01){//value 为样式资源id
					if(view instanceof TextView){
						(((TextView)view)).setTextAppearance(context, value);
					}else if(view instanceof EditText){
						(((EditText)view)).setTextAppearance(context, value);
					}else if(view instanceof Button){
						(((Button)view)).setTextAppearance(context, value);
					}
				}else{
					if(value>0){
						String styleName = null;
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							styleName = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(styleName!=null){
							String packageName = context.getPackageName();
						    Resources resources = context.getResources();
						    // A name that cannot be resolved gives id 0, which is still passed to
						    // setTextAppearance.
						    int resid = resources.getIdentifier(packageName+":"+styleName, null, null);
						    if(view instanceof TextView){
								(((TextView)view)).setTextAppearance(context, resid);
							}else if(view instanceof EditText){
								(((EditText)view)).setTextAppearance(context, resid);
							}else if(view instanceof Button){
								(((Button)view)).setTextAppearance(context, resid);
							}
						}
					}
				}
				break;
			case 0x4A://lineSpace
				// Mark doubles as the line-spacing multiplier, the compound drawable padding and
				// the fading edge length.
				if(view instanceof TextView){
					(((TextView)view)).setLineSpacing(value, mark);
					(((TextView)view)).setCompoundDrawablePadding(mark);
					(((TextView)view)).setFadingEdgeLength(mark);
				}
				break;
			case 0x4B:
				if(view instanceof ImageView){
					((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
				}
				break;
			case 0x4C://childDivider
				// Child divider records use the divider mark scheme and affect only an
				// ExpandableListView.
				if(mark == 0x01){//Bitmap Drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ExpandableListView){
							((ExpandableListView)view).setChildDivider(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包内 file/cluster 方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							Drawable tmpDivider = null;
							if(fileType==0x0000){//9Patch
								tmpDivider = byteToNinePatchDrawable(tmpBytes, padding);
							}else if(fileType==0x0001){//Selector
								tmpDivider = byteToSelector(tmpBytes, padding);
							}else if(fileType==0x0002){//Drawable
								tmpDivider = byteToDrawable(tmpBytes);
							}
							if(tmpDivider!=null){
								if(view instanceof ExpandableListView){
									((ExpandableListView)view).setChildDivider(tmpDivider);
								}
							}
						}
					}
				}else if(mark==0x03){//资源包内 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, id);
						if(drawable!=null){
							if(view instanceof ExpandableListView){
								((ExpandableListView)view).setChildDivider(drawable);
							}
						}
					}
				}else{//Drawable
					if(view instanceof ExpandableListView){
						((ExpandableListView)view).setChildDivider(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x4D:
				if(view instanceof TextView){
					(((TextView)view)).setMaxHeight((int)((float)value*mScale));
				}
				break;
			case 0x4E:
				if(view instanceof TextView){
					(((TextView)view)).setMaxWidth((int)((float)value*mScale));
				}
				break;
			case 0x4F://输入法动作
				if(view instanceof EditText){
					// Mark 1 keeps the IME action unspecified; every other mark selects Done.
					int input_type = mark==0x01?EditorInfo.IME_ACTION_UNSPECIFIED:EditorInfo.IME_ACTION_DONE;
					(((EditText)view)).setImeOptions(input_type);
				}
				break;
			}
		}
		//将设置的参数 更新到对象中
		if(hasPadding){
			// Reapplying padding last makes the snapshot values final, even if a background set
			// later in the loop replaced the view's padding with the drawable's own padding.
			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		// The params object is attached last, as in the other parsers.
		view.setLayoutParams(vlp);
	}
	
	/**
	 * Parses the same record format for views placed inside an AbsListView. Its params hold no
	 * margins or weight, so types 0x02 to 0x18 are consumed without effect. Padding is applied per
	 * record, without the final pass of setLinearLayoutParams.
	 */
	public static void setListViewParams(Context context,View view,AbsListView.LayoutParams vlp,byte[] bytes){
		if(bytes == null) return;
		int pos = 1;
		int value = 0;
		int type = 0;
		int mark = 0;
		int L = 0;
		byte[] tmp2Bytes = new byte[2];
		byte[] tmp4Bytes = new byte[4];
		// Padding snapshot, so each single-side record keeps the other three sides.
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		System.arraycopy(bytes, pos, tmp2Bytes, 0, 2);
		pos += 2;
		L = ByteArrayUtil.byte2Int(tmp2Bytes);
		for(int i=0;i<L;i++){
			type = (int) bytes[pos++];
			mark = (int) bytes[pos++];
			System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			value = ByteArrayUtil.byte2Int(tmp4Bytes);
			switch(type){
			case 0x00://layout_width
				// Same width and height rules as the other parsers: above 10000 fills the parent,
				// -1 keeps the width but sets a WRAP_CONTENT height, and other values are scaled.
				if(value>10000){
					vlp.width = LayoutParams.FILL_PARENT;
				}else if(value!=-1){
					vlp.width = (int) ((float)value*mScale);
				}
				break;
			case 0x01://layout_height
				if(value>10000){
				    vlp.height = LayoutParams.FILL_PARENT;
				}else if(value!=-1){
					vlp.height = (int) ((float)value*mScale);
				}else if(value==-1){
					vlp.height = LayoutParams.WRAP_CONTENT;
				}
				break;
			case 0x02:// layout_alignParentBottom
				
				break;
			case 0x03:// layout_alignParentLeft
				break;
			case 0x04:// layout_alignParentRight
				break;
			case 0x05:// layout_alignParentTop
				break;
			case 0x06:// layout_centerInParent
				break;
			case 0x07:// layout_centerVertical
				break;
			case 0x08:// layout_centerHorizontal
				break;
			case 0x09:// layout_above
				break;
			case 0x0A:// layout_below
				break;
			case 0x0B:
				
				break;
			case 0x0C:
				
				break;
			case 0x0D:
				
				break;
			case 0x0E:
				
				break;
			case 0x0F:
				
				break;
			case 0x10:
				
				break;
			case 0x11:
				
				break;
			// Margin records 0x12 to 0x17 and the weight record 0x18 are read but ignored, since
			// these params have no field to hold them.
			case 0x12:
				
				break;
			case 0x13:
				
				break;
			case 0x14:
				
				break;
			case 0x15:
				
				break;
			case 0x16:
				
				break;
			case 0x17:
				
				break;
			case 0x18:
				
				break;
			case 0x19:// gravity layout_gravity
				boolean isLinearLayout = view instanceof LinearLayout;
				if(isLinearLayout){
					(((LinearLayout)view)).setGravity(getGravity(value));
				}else if(view instanceof TextView){
					(((TextView)view)).setGravity(getGravity(value));
				}else if(view instanceof EditText){
					(((EditText)view)).setGravity(getGravity(value));
				}else if(view instanceof Button){
					(((Button)view)).setGravity(getGravity(value));
				}else if(view instanceof GridView){
					(((GridView)view)).setGravity(getGravity(value));
				}else if(view instanceof RelativeLayout){
					(((RelativeLayout)view)).setGravity(getGravity(value));
				}
				break;
			case 0x1A://padding
				// Uniform padding example: value 6 with mScale 2 applies 12 pixels on every side.
				left = top = right = bottom = (int)((float)value*mScale);
				view.setPadding(left, top, right, bottom);
				break;
			case 0x1B://paddingBottom
				bottom = (int)((float)value*mScale);
				view.setPadding(left, top, right, bottom);
				break;
			case 0x1C://paddingLeft
				left = (int)((float)value*mScale);
				view.setPadding(left, top, right, bottom);
				break;
			case 0x1D://paddingRight
				right = (int)((float)value*mScale);
				view.setPadding(left, top, right, bottom);
				break;
			case 0x1E://paddingTop
				top = (int)((float)value*mScale);
				view.setPadding(left, top, right, bottom);
				break;
			case 0x1F://background 资源提供包内id
				// Background records follow the shared mark scheme; the view's current padding
				// acts as the floor for nine-patch and selector images.
				if(mark == 0x00){//Drawable
					view.setBackgroundDrawable(MDrawable.getDrawable(value));
				}else if(mark == 0x02){//Bitmap drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						view.setBackgroundDrawable(byteToDrawable(tmpBytes));
					}else{
						view.setBackgroundDrawable(null);
					}
				}else if(mark == 0x01){//color
					view.setBackgroundColor(value);
				}else if(mark == 0x03){//9Patch Bitmap 文件（byte[]）
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						view.setBackgroundDrawable(byteToNinePatchDrawable(tmpBytes,padding));
					}
				}else if(mark == 0x04){//selected StateList 文件（byte[]）
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						view.setBackgroundDrawable(byteToSelector(tmpBytes,padding));
					}
				}else if(mark==0x05){//9Patch / selector 文件包
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						// Remainder 0 selects a nine-patch and 1 a selector; any other remainder
						// sets no background.
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							if(fileType==0x0000){
								view.setBackgroundDrawable(byteToNinePatchDrawable(tmpBytes, padding));
							}else if(fileType==0x0001){
								view.setBackgroundDrawable(byteToSelector(tmpBytes, padding));
							}
						}
					}
				}else if(mark==0x06){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable tmpDrawable = DataContainer.getResDrawable(value, fileId);
						if(tmpDrawable!=null){
							view.setBackgroundDrawable(tmpDrawable);
						}
					}
				}else if(mark==0x07){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = MDrawable.getDrawable(id);
						if(drawable!=null){
							view.setBackgroundDrawable(drawable);
						}
					}
				}
				break;
			case 0x20:
				// The view must be a ListView for this cast to succeed.
				if(mark == 0x01){
					((ListView)view).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				}else if(mark==0x00){
					((ListView)view).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
				break;
			case 0x21://clickable
				if(mark==0x1){
					view.setClickable(true);
				}
				break;
			case 0x22://divider 图片格式
				if(mark == 0x01){//Bitmap Drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ListView){
							((ListView)view).setDivider(byteToDrawable(tmpBytes));
						}else if(view instanceof ExpandableListView){
							((ExpandableListView)view).setDivider(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包内 file/cluster 方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							Drawable tmpDivider = null;
							if(fileType==0x0000){//9Patch
								tmpDivider = byteToNinePatchDrawable(tmpBytes, padding);
							}else if(fileType==0x0001){//Selector
								tmpDivider = byteToSelector(tmpBytes, padding);
							}else if(fileType==0x0002){//Drawable
								tmpDivider = byteToDrawable(tmpBytes);
							}
							if(tmpDivider!=null){
								if(view instanceof ListView){
									((ListView)view).setDivider(tmpDivider);
								}else if(view instanceof ExpandableListView){
									((ExpandableListView)view).setDivider(tmpDivider);
								}
							}
						}
					}
				}else if(mark==0x03){//资源包内 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, id);
						if(drawable!=null){
							if(view instanceof ListView){
								((ListView)view).setDivider(drawable);
							}else if(view instanceof ExpandableListView){
								((ExpandableListView)view).setDivider(drawable);
							}
						}
					}
				}else{//Drawable
					if(view instanceof ListView){
						((ListView)view).setDivider(MDrawable.getDrawable(value));
					}else if(view instanceof ExpandableListView){
						((ExpandableListView)view).setDivider(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x23:
				
				break;
			case 0x24://focusable
				if(value==1){
					view.setFocusable(true);
				}else if(value==0){
					view.setFocusable(false);
				}
				break;
			case 0x25://id
				if(mark == 0x01){
					view.setId(value);
				}
				break;
			case 0x26:
				
				break;
			case 0x27://listSelector 图片 资源包内 id 方式
				if(mark == 0x00){//drawable
					((ListView)view).setSelector(MDrawable.getDrawable(value));
				}
				break;
			case 0x28://longClickable false/true
				if(mark==0x1){
					view.setLongClickable(true);
				}else{
					view.setLongClickable(false);
				}
				break;
			case 0x29://minHeight
				view.setMinimumHeight((int)((float)value*mScale));
				break;
			case 0x2A://minWidth
				view.setMinimumWidth((int)((float)value*mScale));
				break;
			case 0x2B:
				
				break;
			case 0x2C:
				
				break;
			case 0x2D:
				
				break;
			case 0x2E:
				
				break;
			case 0x2F://visibility true/false
				if(value==0x1){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
				break;
			case 0x30://text
				String preValue = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							preValue = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}else if(mark == 0x02){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							System.arraycopy(tmpByte, 0, tmp4Bytes, 0, 4);
							int moduleId = ByteArrayUtil.byte2Int(tmp4Bytes);
							System.arraycopy(tmpByte, 4, tmp4Bytes, 0, 4);
							int groupId = ByteArrayUtil.byte2Int(tmp4Bytes);
							// One signed byte, so indexes above 127 read as negative and the
							// lookup falls back to the format text.
							int termIndex = (int) tmpByte[8];
							System.arraycopy(tmpByte, 9, tmp4Bytes, 0, 4);
							int gpsIndex = ByteArrayUtil.byte2Int(tmp4Bytes);
							System.arraycopy(tmpByte, 13, tmp4Bytes, 0, 4);
							int formLen = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] formatBytes = new byte[formLen];
							System.arraycopy(tmpByte, 17, formatBytes, 0, formLen);
							preValue = new String(formatBytes,"utf-8");
							//use stored term data when present
							Vector<MTermDataInfo> datas = DataContainer.getTermDatas(moduleId, groupId);
							if(datas!=null&&!datas.isEmpty()){
						        if(termIndex<datas.size()){
						        	Object obj = datas.elementAt(termIndex).get(gpsIndex);
						        	if(obj!=null){
						        		preValue = obj.toString();
						        	}
						        }
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(view instanceof TextView){
					if(mark == 0x01 || mark == 0x02){
						(((TextView)view)).setText(preValue);
					}else{
						(((TextView)view)).setText(MString.getString(value));
					}
				}else if(view instanceof EditText){
					if(mark == 0x01 || mark == 0x02){
						(((EditText)view)).setText(preValue);
					}else{
						(((EditText)view)).setText(MString.getString(value));
					}
				}else if(view instanceof Button){
					if(mark == 0x01 || mark == 0x02){
						(((Button)view)).setText(preValue);
					}else{
						(((Button)view)).setText(MString.getString(value));
					}
				}
				break;
			case 0x31://textColor
				if(view instanceof TextView){
					(((TextView)view)).setTextColor(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setTextColor(value);
				}else if(view instanceof Button){
					(((Button)view)).setTextColor(value);
				}
				break;
			case 0x32://textColorHint
				if(view instanceof TextView){
					(((TextView)view)).setHintTextColor(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setHintTextColor(value);
				}
				break;
			case 0x33://hint
				CharSequence preHint = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							preHint = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}else{
					preHint = MString.getString(value);
				}
				if(view instanceof TextView){
					(((TextView)view)).setHint(preHint);
				}else if(view instanceof EditText){
					(((EditText)view)).setHint(preHint);
				}
				break;
			case 0x34:
				break;
			case 0x35:
				
				break;
			case 0x36://textSize
				if(view instanceof TextView){
					(((TextView)view)).setTextSize(value);
				}else if(view instanceof EditText){
					(((EditText)view)).setTextSize(value);
				}else if(view instanceof Button){
					(((Button)view)).setTextSize(value);
				}
				break;
			case 0x37://(bold)
				if(view instanceof TextView){
					(((TextView)view)).setTypeface(Typeface.DEFAULT_BOLD);
				}
				break;
			case 0x38://singleLine
				if(view instanceof TextView){
					// As in setLinearLayoutParams, a single-line TextView here is also ellipsized
					// at the end.
					if(value==0x1){
						(((TextView)view)).setSingleLine(true);
						(((TextView)view)).setEllipsize(TextUtils.TruncateAt.END);
					}else if(value == 0x00){
						(((TextView)view)).setSingleLine(false);
					}
				}else if(view instanceof EditText){
					if(value==0x1){
						(((EditText)view)).setSingleLine();
						(((EditText)view)).setSingleLine(true);
					}else if(value == 0x00){
						(((EditText)view)).setSingleLine(false);
					}
				}else if(view instanceof Button){
					if(value==0x1){
						(((Button)view)).setSingleLine();
					}else if(value == 0x00){
						(((EditText)view)).setSingleLine(false);
					}
				}
				break;
			case 0x39://cacheColorHint
				if(view instanceof ListView){
					((ListView)view).setCacheColorHint(value);
				}else if(view instanceof GridView){
					(((GridView)view)).setCacheColorHint(value);
				}else if(view instanceof ExpandableListView){
					((ExpandableListView)view).setCacheColorHint(value);
				}
				break;
			case 0x3A://orientation vertical/horizontal
				if(view instanceof LinearLayout){
					if(value==0)
						(((LinearLayout)view)).setOrientation(LinearLayout.HORIZONTAL);
					else
						(((LinearLayout)view)).setOrientation(LinearLayout.VERTICAL);
				}
				break;
			case 0x3B://src Drawable file
				if(mark == 0x01){//图片
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ImageView){
							(((ImageView)view)).setImageDrawable(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包 提供 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof ImageView){
								(((ImageView)view)).setImageDrawable(drawable);
							}
						}
					}
				}else{//画图ID
					if(view instanceof ImageView){
						(((ImageView)view)).setImageDrawable(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x3C://enable false/true
				if(value==1){
					view.setEnabled(true);
				}else if(value==0){
					view.setEnabled(false);
				}
				break;
			// Always AUTO_FIT, whatever the value; the view must be a GridView.
			case 0x3D://numColumns auto_fit(-1)
				((GridView)view).setNumColumns(GridView.AUTO_FIT);
				break;
			case 0x3E://columnWidth <int>
				((GridView)view).setColumnWidth(value);
				break;
			case 0x3F://selector DrawableFile
				if(mark == 0x01){//Drawable文件
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable tmpDrawable = DataContainer.getResDrawable(value, fileId);
						if(tmpDrawable!=null){
							((GridView)view).setSelector(tmpDrawable);
						}
					}
				}else{
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						((GridView)view).setSelector(byteToSelector(tmpBytes, null));
					}
				}
				break;
			case 0x40://drawableLeft
				if(mark==0x01){//图片
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof Button){
							((Button)view).setCompoundDrawablesWithIntrinsicBounds(byteToDrawable(tmpBytes), null, null, null);
						}
					}
				}else if(mark==0x02){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof Button){
								((Button)view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							}
						}
					}
				}else{
					if(view instanceof Button){
						((Button)view).setCompoundDrawablesWithIntrinsicBounds(MDrawable.getDrawable(value), null, null, null);
					}
				}
				break;
			case 0x41://drawableRight
				if(mark==0x01){
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof Button){
							((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, byteToDrawable(tmpBytes), null);
						}
					}
				}else if(mark==0x02){
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, fileId);
						if(drawable!=null){
							if(view instanceof Button){
								((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							}
						}
					}
				}else{
					if(view instanceof Button){
						((Button)view).setCompoundDrawablesWithIntrinsicBounds(null, null, MDrawable.getDrawable(value), null);
					}
				}
				
				break;
			case 0x42:
				boolean flag = false;
				if(mark == 0x01){
					flag = true;
				}
				if(view instanceof LinearLayout){
					((LinearLayout)view).setAddStatesFromChildren(flag);
				}else if(view instanceof RelativeLayout){
					((RelativeLayout)view).setAddStatesFromChildren(flag);
				}
				break;
			case 0x43://text from SharedPreferences
				// Preference text again reuses preValue and shows the stored string, or the
				// payload's default.
				preValue = "";
				if(mark == 0x01){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							System.arraycopy(tmpByte, 0, tmp4Bytes, 0, 4);
							int m = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] name = new byte[m];
							System.arraycopy(tmpByte, 4, name, 0, m);
							int m2 = m+4;
							String preKey = new String(name,"utf-8");
							
							System.arraycopy(tmpByte, m2, tmp4Bytes, 0, 4);
							m2 += 4;
							m = ByteArrayUtil.byte2Int(tmp4Bytes);
							byte[] value1 = new byte[m];
							System.arraycopy(tmpByte, m2, value1, 0, m);
							m2 += m;
							String defaultValue = new String(value1,"utf-8");
							SharedPreferences prepersons = PreferenceManager.getDefaultSharedPreferences(context);
							preValue = prepersons.getString(preKey, defaultValue);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				if(view instanceof TextView){
					if(mark == 0x01){
						(((TextView)view)).setText(preValue);
					}else{
						(((TextView)view)).setText(MString.getString(value));
					}
				}else if(view instanceof EditText){
					if(mark == 0x01){
						(((EditText)view)).setText(preValue);
					}else{
						(((EditText)view)).setText(MString.getString(value));
					}
				}else if(view instanceof Button){
					if(mark == 0x01){
						(((Button)view)).setText(preValue);
					}else{
						(((Button)view)).setText(MString.getString(value));
					}
				}
				break;
			case 0x44://javaScript
				if(view instanceof WebView){
					if(mark==0x01){
						((WebView)view).getSettings().setJavaScriptEnabled(true);
					}else{
						((WebView)view).getSettings().setJavaScriptEnabled(false);
					}
				}
				break;
			case 0x45://javaScript AndroidClass
				if(view instanceof WebView){
					// The JavaScript interface name is consumed only for a WebView with mark 1.
					if(mark==0x01&&value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							String m = new String(tmpByte,"utf-8");
							((WebView)view).addJavascriptInterface(context, m);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					}
				}
				break;
			case 0x46://scrollbarStyle
				if(view instanceof WebView){
					((WebView)view).setScrollBarStyle(value);
				}
				break;
			case 0x47://webHtml
				// The HTML payload is skipped only inside this WebView branch.
				if(view instanceof WebView){
					if(value>0){
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							String webHTML = new String(tmpByte,"utf-8");
							((WebView)view).loadDataWithBaseURL("fake://not/needed", webHTML, "text/html", "utf-8", null);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 0x48:
				if(view instanceof ScrollView){
					(((ScrollView)view)).setFillViewport(true);
				}
				break;
			case 0x49://文本样式
				if(mark==0x01){//value 为样式资源id
					if(view instanceof TextView){
						(((TextView)view)).setTextAppearance(context, value);
					}else if(view instanceof EditText){
						(((EditText)view)).setTextAppearance(context, value);
					}else if(view instanceof Button){
						(((Button)view)).setTextAppearance(context, value);
					}
				}else{
					if(value>0){
						String styleName = null;
						byte[] tmpByte = new byte[value];
						System.arraycopy(bytes, pos, tmpByte, 0, value);
						pos += value;
						try {
							styleName = new String(tmpByte,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(styleName!=null){
							String packageName = context.getPackageName();
						    Resources resources = context.getResources();
						    // Resolves names of the form type/name inside the app's own package;
						    // an unknown name gives 0.
						    int resid = resources.getIdentifier(packageName+":"+styleName, null, null);
						    if(view instanceof TextView){
								(((TextView)view)).setTextAppearance(context, resid);
							}else if(view instanceof EditText){
								(((EditText)view)).setTextAppearance(context, resid);
							}else if(view instanceof Button){
								(((Button)view)).setTextAppearance(context, resid);
							}
						}
					}
				}
				break;
			case 0x4A://lineSpace
				if(view instanceof TextView){
					(((TextView)view)).setLineSpacing(value, mark);
					(((TextView)view)).setCompoundDrawablePadding(mark);
					(((TextView)view)).setFadingEdgeLength(mark);
				}
				break;
			case 0x4B:
				if(view instanceof ImageView){
					((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
				}
				break;
			case 0x4C://childDivider
				if(mark == 0x01){//Bitmap Drawable
					if(value>0){
						byte[] tmpBytes = new byte[value];
						System.arraycopy(bytes, pos, tmpBytes, 0, value);
						pos += value;
						if(view instanceof ExpandableListView){
							((ExpandableListView)view).setChildDivider(byteToDrawable(tmpBytes));
						}
					}
				}else if(mark==0x02){//资源包内 file/cluster 方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int fileId = ByteArrayUtil.byte2Int(tmp4Bytes);
						int fileType = fileId%100000;
						Rect padding = new Rect(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
						int id = value;
						if(context instanceof MDynamicInterface){
							id += ((MDynamicInterface)context).getAtbId();
						}
						byte[] tmpBytes = DataContainer.getBytes(id,fileId);
						if(tmpBytes!=null){
							Drawable tmpDivider = null;
							if(fileType==0x0000){//9Patch
								tmpDivider = byteToNinePatchDrawable(tmpBytes, padding);
							}else if(fileType==0x0001){//Selector
								tmpDivider = byteToSelector(tmpBytes, padding);
							}else if(fileType==0x0002){//Drawable
								tmpDivider = byteToDrawable(tmpBytes);
							}
							if(tmpDivider!=null){
								if(view instanceof ExpandableListView){
									((ExpandableListView)view).setChildDivider(tmpDivider);
								}
							}
						}
					}
				}else if(mark==0x03){//资源包内 id方式
					if(value>0){
						System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
						pos += 4;
						int id = ByteArrayUtil.byte2Int(tmp4Bytes);
						Drawable drawable = DataContainer.getResDrawable(value, id);
						if(drawable!=null){
							if(view instanceof ExpandableListView){
								((ExpandableListView)view).setChildDivider(drawable);
							}
						}
					}
				}else{//Drawable
					if(view instanceof ExpandableListView){
						((ExpandableListView)view).setChildDivider(MDrawable.getDrawable(value));
					}
				}
				break;
			case 0x4D:
				if(view instanceof TextView){
					(((TextView)view)).setMaxHeight((int)((float)value*mScale));
				}
				break;
			case 0x4E:
				if(view instanceof TextView){
					(((TextView)view)).setMaxWidth((int)((float)value*mScale));
				}
				break;
			case 0x4F://输入法动作
				if(view instanceof EditText){
					int input_type = mark==0x01?EditorInfo.IME_ACTION_UNSPECIFIED:EditorInfo.IME_ACTION_DONE;
					(((EditText)view)).setImeOptions(input_type);
				}
				break;
			}
		}
		// Attaches the AbsListView params; with updateParams, the view must already hold params of
		// this class.
		view.setLayoutParams(vlp);
	}
	
	/** each decimal digit set to 1, counted from the right, selects one gravity flag */
	private static int getGravity(int value){
		// Digit position n, counted from the right, maps to entry n of this table, so TOP is the
		// ones digit and FILL the tenth digit. A 10-digit int can address all ten.
		int[] mGravity = new int[]{
		        	            Gravity.TOP,
		        	            Gravity.BOTTOM,
		        	            Gravity.LEFT,
		        	            Gravity.RIGHT,
		        	            Gravity.CENTER_VERTICAL,
		        	            Gravity.FILL_VERTICAL,
		        	            Gravity.CENTER_HORIZONTAL,
		        	            Gravity.FILL_HORIZONTAL,
			                Gravity.CENTER,
			                Gravity.FILL
		};
		int len = 0;
		int reInt = 0;
		// Works on the decimal text, so digits other than 1 are ignored and a leading minus sign
		// never matches. Example: 10100 has 1s at positions 2 and 4, giving LEFT |
		// CENTER_VERTICAL.
		String v = String.valueOf(value);
		len = v.length();
		for(int i=len-1;i>=0;i--){
			if(v.charAt(i)=='1'){
				// The first flag is assigned and later ones are ORed in, which gives the same
				// result as ORing into 0. Value 0 yields 0, which Gravity treats as no gravity.
				if(reInt==0){
					reInt = mGravity[len-1-i];
				}else{
					reInt |= mGravity[len-1-i];
				}
			}
		}
		return reInt;
	}
	
	/**StateListDrawable Data构造
	 * [count(1byte)] + [type(1byte)(=0x00 file,=0x01 color,=0x03 9Patch file) + L(4bytes) + file(byte[]) + stateCount(1byte) + state(1byte)[]]
	 * @param buffer
	 * @param padding
	 */
	public static final Drawable byteToSelector(byte[] buffer,Rect padding){
		// Builds a StateListDrawable from a counted list of entries, each an image plus the states
		// that select it. A count of zero or less, or any exception while reading, yields null.
		StateListDrawable drawable = null;
		int mark = 0;
		int len = 0;
		int pos = 0;
		int stateLen = 0;
		byte[] tmpBytes = null;
		byte[] tmp4Bytes = new byte[4];
		Drawable tmpD = null;
		try {
			// The count is a signed byte, so a count byte of 0x80 or above reads as negative and
			// produces null.
			mark = buffer[pos];
			pos ++;
			if(mark>0){
				drawable = new StateListDrawable();
				for(int i=0;i<mark;i++){
					tmpD = null;
					int type = buffer[pos];
					pos ++;
					System.arraycopy(buffer, pos, tmp4Bytes, 0, 4);
					pos += 4;
					// len is the payload length for types 0 and 3, but for type 1 it is the ARGB
					// color itself and no payload follows.
					len = ByteArrayUtil.byte2Int(tmp4Bytes);
					if(type == 0x00){
						tmpBytes = new byte[len];
						System.arraycopy(buffer, pos, tmpBytes, 0, len);
						pos += len;
						tmpD = byteToDrawable(tmpBytes);
					}else if(type == 0x01){
						// The color comes straight from the length field; for example, 0xFFFFFFFF
						// is opaque white.
						tmpD = new ColorDrawable(len);
					}else if(type == 0x03){
						tmpBytes = new byte[len];
						System.arraycopy(buffer, pos, tmpBytes, 0, len);
						pos += len;
						tmpD = byteToNinePatchDrawable(tmpBytes,padding);
					}
					// Unknown types or failed decodes fall back to MDrawable.transparent, so every
					// listed state still gets an entry.
					if(tmpD==null){
						tmpD = MDrawable.transparent;
					}
					// The state count after each image is also a signed byte. Each state byte is
					// expanded by MDrawable.getStateArrs into the state array for addState.
					stateLen = buffer[pos];
					pos ++;
					for(int j=0;j<stateLen;j++){
						int state = buffer[pos];
						pos++;
						if(j==0){
							// States are added in stream order, and StateListDrawable picks the
							// first entry whose state array matches, so more specific states must
							// come before general ones.
							drawable.addState(MDrawable.getStateArrs(state), tmpD);
						}else{
							// Later states get a fresh drawable from the constant state, so each
							// added state holds its own instance. A drawable without a constant
							// state throws here, and the catch returns null for the whole
							// selector.
							drawable.addState(MDrawable.getStateArrs(state), tmpD.getConstantState().newDrawable());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Partial results are discarded: a read past the buffer or a decode error returns null
			// rather than a half-built selector.
			return null;
		}
		return drawable;
	}
	
	/**Decodes image bytes into a Drawable
	 * @param bytes
	 * @param inSampleSize
	 * @return
	 */
	public static final Drawable byteToDrawable(byte[] bytes,int inSampleSize){
		// Decodes image bytes into a BitmapDrawable subsampled by inSampleSize. A null array or an
		// OutOfMemoryError yields null instead of throwing.
		Bitmap bm = null;
		Drawable drawable = null;
		try{
			Options option = new Options();
			// inSampleSize 2 decodes every second pixel in each direction, so a 400 by 300 image
			// becomes 200 by 150 and uses a quarter of the memory.
			option.inSampleSize = inSampleSize;
			bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,option);
			try{
				Method method;
				// Density 0 marks the bitmap as having no density, so it is not rescaled for
				// screen density. Reflection keeps this working where setDensity is absent, and
				// any failure, including a null bitmap from undecodable bytes, is ignored.
				method = bm.getClass().getMethod("setDensity", int.class);
				if(method != null){
					method.invoke(bm,0);
				}
			}catch(Exception e){
				
			}
			drawable = new BitmapDrawable(bm);
		}catch(Exception | OutOfMemoryError e){
			
		}
		return drawable;
	}
	
	public static final Drawable byteToDrawable(byte[] bytes){
		// The default halves both dimensions, and every inline image in the parsers goes through
		// this overload.
		return byteToDrawable(bytes,2);
	}
	
	/**Decodes image bytes into a Bitmap
	 * @param bytes
	 * @param inSampleSize
	 * @return
	 */
	public static final Bitmap byteToBitmap(byte[] bytes,int inSampleSize){
		// Like byteToDrawable but returns the Bitmap itself. Decoding errors leave it null, and an
		// OutOfMemoryError is logged before returning null.
		Bitmap bitmap = null;
		try{
			try{
				Options option = new Options();
				option.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,option);
			}catch(Exception e){
			}
			try{
				Method method;
				// Runs even when decoding failed; the resulting NullPointerException is swallowed
				// by this inner catch, and null is returned.
				method = bitmap.getClass().getMethod("setDensity", int.class);
				if(method != null){
					method.invoke(bitmap,0);
				}
			}catch(Exception e){
				
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	public static final Bitmap byteToBitmap(byte[] bytes){
		// Same default sample size of 2 as byteToDrawable.
		return byteToBitmap(bytes,2);
	}
	
	//L(4bytes) + 9Patch chunk(L bytes, padding from offset 12) + file(bytes)
	public static final Drawable byteToNinePatchDrawable(byte[] bytes,Rect padding){
		// Splits the bytes into a nine-patch chunk and an image, decodes the image, and builds a
		// NinePatchDrawable whose padding is at least the given padding. Any failure is logged and
		// returns null.
		Drawable drawable = null;
		try {
			// A null padding means no floor, so the chunk's own padding is used, except that
			// negative chunk values are raised to 0.
			if(padding == null){
				padding = new Rect();
			}
			int pos = 0;
			byte[] tmp4Bytes = new byte[4];
			System.arraycopy(bytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			int paddingLen = ByteArrayUtil.byte2Int(tmp4Bytes);
			byte[] paddingBytes = new byte[paddingLen];
			System.arraycopy(bytes, pos, paddingBytes, 0, paddingLen);
			pos += paddingLen;
			// Everything after the chunk is image data: a 1000-byte buffer with a 60-byte chunk
			// leaves 1000 - 4 - 60 = 936 image bytes.
			int fileLen = bytes.length - 4 - paddingLen;
			byte[] fileBytes = new byte[fileLen];
			System.arraycopy(bytes, pos, fileBytes, 0, fileLen);
			pos += fileLen;
			// Decodes at full size, not at the half size that byteToDrawable uses.
			Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileLen);
			try{
				Method method;
				method = bitmap.getClass().getMethod("setDensity", int.class);
				if(method != null){
					method.invoke(bitmap,0);
				}
			}catch(Exception e){
				
			}
			// The four padding integers are read from chunk offsets 12, 16, 20 and 24 in left,
			// top, right, bottom order. A chunk shorter than 28 bytes throws, and the method
			// returns null.
			pos = 12;
			System.arraycopy(paddingBytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			int left = ByteArrayUtil.byte2Int(tmp4Bytes);
			System.arraycopy(paddingBytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			int top = ByteArrayUtil.byte2Int(tmp4Bytes);
			System.arraycopy(paddingBytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			int right = ByteArrayUtil.byte2Int(tmp4Bytes);
			System.arraycopy(paddingBytes, pos, tmp4Bytes, 0, 4);
			pos += 4;
			int bottom = ByteArrayUtil.byte2Int(tmp4Bytes);
			// Each side takes the larger of the chunk padding and the supplied padding: chunk left
			// 4 against view padding 10 gives 10, while chunk top 6 against 0 keeps 6.
			if(padding.left>left){
				left = padding.left;
			}
			if(padding.top>top){
				top = padding.top;
			}
			if(padding.right>right){
				right = padding.right;
			}
			if(padding.bottom>bottom){
				bottom = padding.bottom;
			}
			Rect offsetPadding = new Rect(left, top, right, bottom);
			// The chunk is passed to NinePatchDrawable unchanged; only the padding Rect is
			// adjusted.
			drawable = new NinePatchDrawable(bitmap, paddingBytes, offsetPadding, null);
		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return drawable;
	}
	
	
}
