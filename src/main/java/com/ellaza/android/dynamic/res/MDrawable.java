/*
 * Keeps a process-wide table of drawables keyed by integer id. It is filled from a packed binary
 * resource or by putDrawable, and emptied by removeAllDrawable. createDrawableRes decodes each
 * record into a StateListDrawable whose states come from getStateArrs and whose images are decoded
 * from embedded bytes or made from a color. Readers get fresh instances built from the stored
 * drawable's constant state rather than the stored object itself.
 */
package com.ellaza.android.dynamic.res;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ellaza.android.tools.ByteArrayUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class MDrawable {

	public static final int IMAGE_DRAWABLE = 0x00;
	public static final int COLOR_DRAWABLE = 0x01;
	public static final int IMAGE_BYTES = 0x02;
	public static final int IMAGE_NINEPATCH_DRAWABLE = 0x03;
	public static final int IMAGE_NINEPATCH_SELECTOR = 0x04;
	public static final ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);

	/**
	 * Static, so entries live until removeAllDrawable and are shared by every caller in the
	 * process.
	 */
	private static Hashtable<Integer, Drawable> ht_drawable_container = new Hashtable<Integer, Drawable>();

	/**
	 * The layout is a 2-byte record count, then for each record a 4-byte id, a state-count byte
	 * and that many states. Each state is one packed type byte, a 4-byte tag and, for an image,
	 * tag bytes of image data; for a color the tag itself is the color value. A bad image length
	 * returns at once, dropping that record and every later one.
	 */
	public static void createDrawableRes(byte[] buffer) {
		int tag = 0;
		int id = 0;
		byte[] tmp2Bytes = new byte[2];
		byte[] tmp4Bytes = new byte[4];
		int offset = 0;
		System.arraycopy(buffer, offset, tmp2Bytes, 0, 2);
		offset += 2;
		int num = ByteArrayUtil.byte2Int(tmp2Bytes);
		for (int i = 0; i < num; i++) {
			System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
			offset += 4;
			id = ByteArrayUtil.byte2Int(tmp4Bytes);
			// The byte is signed, so counts above 127 come out negative, and such a record, like
			// one with a zero count, adds nothing.
			int stateNum = (int)buffer[offset++];
			if(stateNum > 0){
				StateListDrawable newDrawable = new StateListDrawable();
				int[] tmp;
				Drawable tmpD;
				for(int j = 0; j< stateNum; j++){
					// tmp[0]: state type, tmp[1]: drawable kind
					tmp = ByteArrayUtil.byteTo2Int(buffer[offset++]);
					System.arraycopy(buffer, offset, tmp4Bytes, 0, 4);
					offset += 4;
					tag = ByteArrayUtil.byte2Int(tmp4Bytes);
					tmpD = null;
					if (tmp[1] == IMAGE_DRAWABLE) {
						if (tag < 0 || tag > buffer.length - offset) {
							return;
						}
						byte[] tmpBytes = new byte[tag];
						System.arraycopy(buffer, offset, tmpBytes, 0, tag);
						offset += tag;
						tmpD = byteToDrawable(tmpBytes);
					} else if(tmp[1] == COLOR_DRAWABLE){
						tmpD = new ColorDrawable(tag);
					}
					// Undecodable images and kinds other than image or color fall back to
					// transparent, so the state still takes its slot.
					if(tmpD == null){
						tmpD = MDrawable.transparent;
					}
					// States are added in file order and StateListDrawable uses the first match,
					// so a type-0 (empty) state placed before the others always matches and hides
					// them.
					newDrawable.addState(getStateArrs(tmp[0]), tmpD);
				}
				// An id already present keeps its first drawable, whereas putDrawable replaces it.
				if(!ht_drawable_container.containsKey(id)){
					ht_drawable_container.put(id, newDrawable);
				}
			}
		}
	}

	public static void putDrawable(int id, Drawable drawable) {
		ht_drawable_container.put(id, drawable);
	}

	public static Drawable getDrawable(int id) {
		// newDrawable gives each caller its own instance, so bounds and state set by one view do
		// not carry over to others using the same id.
		return ht_drawable_container.containsKey(id)?ht_drawable_container.get(id).getConstantState().newDrawable():null;
	}
	
	/**
	 * Recycles the bitmaps of stored bitmap drawables and of bitmap children in state and level
	 * lists. Instances handed out earlier share those bitmaps, so call this only once no view
	 * still draws one. Errors on one entry are ignored so the rest are still cleared.
	 */
	public static void removeAllDrawable(){
		if(ht_drawable_container!=null){
			int key = 0;
			Enumeration<Integer> e = ht_drawable_container.keys();
			while(e.hasMoreElements()){
				key = e.nextElement();
				try {
					Drawable d = ht_drawable_container.get(key);
					if (d != null) {
						d.setCallback(null);
						if(d instanceof BitmapDrawable){
							((BitmapDrawable) d).getBitmap().recycle();
						}else if(d instanceof StateListDrawable){
							StateListDrawable sd = (StateListDrawable)d;
							DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) sd.getConstantState();
							Drawable[] dbs = dcs.getChildren();
							for (int i = 0; i < dcs.getChildCount() && i < dbs.length; i++) {
								Drawable da = dbs[i];
								if (da != null && da instanceof BitmapDrawable) {
									((BitmapDrawable) da).getBitmap().recycle();
								}
							}
						}else if(d instanceof LevelListDrawable){
							LevelListDrawable lld = (LevelListDrawable)d;
							DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) lld.getConstantState();
							Drawable[] dbs = dcs.getChildren();
							for (int i = 0; i < dcs.getChildCount() && i < dbs.length; i++) {
								Drawable da = dbs[i];
								if (da != null && da instanceof BitmapDrawable) {
									((BitmapDrawable) da).getBitmap().recycle();
								}
							}
						}
						
					}
				} catch (Exception ex) {
					
				}
				ht_drawable_container.remove(key);
			}
			System.gc();
		}
	}

	public static Drawable getNewDrawable(int id) {
		Drawable tmp = null;
		if (ht_drawable_container.containsKey(id)) {
			tmp = ht_drawable_container.get(id);
			if(tmp != null){
				return tmp.getConstantState().newDrawable();
			}
		}
		return null;
	}

	/**
	 * Returns null when decoding fails, letting the caller substitute transparent.
	 */
	private static final Drawable byteToDrawable(byte[] bytes) {
		InputStream is = new BufferedInputStream(new ByteArrayInputStream(bytes));
		try {
			return Drawable.createFromStream(is, "drawable");
		} catch (Exception e) {
			return null;
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (Exception e) {
				}
				
			}
		}
	}

	public static int[] getStateArrs(int type) {
		int[] states = null;
		switch (type) {
		case 0:
			states = new int[0];
			break;
		case 1:
			states = new int[] { android.R.attr.state_selected };
			break;
		case 2:
			states = new int[] { android.R.attr.state_pressed };
			break;
		case 3:
			states = new int[] { android.R.attr.state_focused };
			break;
		case 4:
			states = new int[] { android.R.attr.state_window_focused };
			break;
		case 5:
			states = new int[] { android.R.attr.state_focused, android.R.attr.state_selected };
			break;
		case 6:
			states = new int[] { android.R.attr.state_enabled };
			break;
		case 7:
			states = new int[] { android.R.attr.state_focused, android.R.attr.state_enabled };
			break;
		default:
			states = new int[0];
			break;
		}
		return states;
	}

	/**
	 * Uses the same type codes as getStateArrs, but returns five 0/1 flags in the order pressed,
	 * enabled, focused, selected, window focused; type 5 gives [0,0,1,1,0]. Unknown types give an
	 * empty array, not five zeros.
	 */
	public static int[] getStateArrs1(int type) {
		int[] states = null;
		switch (type) {
		case 0:
			states = new int[5];
			break;
		case 1:
			states = new int[5];
			states[3] = 1;
			break;
		case 2:
			states = new int[5];
			states[0] = 1;
			break;
		case 3:
			states = new int[5];
			states[2] = 1;
			break;
		case 4:
			states = new int[5];
			states[4] = 1;
			break;
		case 5:
			states = new int[5];
			states[2] = 1;
			states[3] = 1;
			break;
		case 6:
			states = new int[5];
			states[1] = 1;
			break;
		case 7:
			states = new int[5];
			states[1] = 1;
			states[2] = 1;
			break;
		default:
			states = new int[0];
			break;
		}
		return states;
	}

}
