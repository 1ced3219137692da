/*
 * Holds one map label's text, anchor, rotation mode and font size, and decides at construction
 * whether the text is split over two lines. wrapText fills lines and multiline and builds a key
 * from the text. That key is stored with the size on the TaggedMapPoint attached to bounds.
 * textWidth stays 0 until measure is called with a paint.
 */
package com.ellaza.android.maps.vector;

import java.util.Arrays;

import android.graphics.Paint;

import com.ellaza.android.maps.util.StringUtil;
import com.ellaza.map.TaggedMapPoint;

public final class LabelText {

	public float x = 0;
	public float y = 0;
	
	public float offsetX = 0;
	public float offsetY = 0;
	
	/**
	 * Starts as two empty slots; a single-line label uses only lines[0], and a two-word split
	 * replaces the whole array.
	 */
	public String[] lines = new String[2]; 
	public String text = null;
	public int mode = 0;
	public int fontSize = 0;
	public float textWidth = 0;
	public TileRect bounds = null;
	public int placed = 0;
	public boolean flagged = false;
	public boolean enabled = false;
	public boolean multiline = false;
	
	public LabelText(float x, float y, int mode, int size, String text) {
		this.x = x;
		this.y = y;
		this.mode = mode;
		this.fontSize = size;
		this.text = text;
		
		String key = wrapText(text);
		flagged = CjkText.isCjk(text);
		bounds = new TileRect(0, 0, 0, 0);
		bounds.mapObject = new TaggedMapPoint(0, 0);
		bounds.mapObject.setTagAndLevel(key, size);
	}
	
	private String wrapText(String text)
	{
		StringBuilder key = new StringBuilder();
		try
		{
			if (StringUtil.isNotBlank(text))
			{
				// Rotated labels and texts of seven characters or fewer stay on one line. For
				// example, the 12-character mode-0 text "North Harbor" splits into two lines with
				// key "NorthHarbor"; a blank text leaves lines empty and the key empty.
				if (mode != 0 
					|| text.length() <= 7)
				{
					lines[0] = text;
					key.append(text);
					multiline = false;
				}
				else
				{
					// default wrap by space
					text = text.replaceAll("  ", " ");
					String[] parts = text.split(" ");
					if ( parts.length == 2 
						&& StringUtil.isNotBlank(parts[0]) 
						&& StringUtil.isNotBlank(parts[1]))
					{
						lines = parts;
						key.append(parts[0]);
						key.append(parts[1]);
						multiline = true;
					}
					else
					{
						lines[0] = text;
						key.append(text);
						multiline = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return key.toString();
	}
	
	public final void measure(Paint paint)
	{
		// A two-line label takes the wider of its lines; a blank single-line text measures 0.
		textWidth = multiline ? Math.max(paint.measureText(lines[0]), paint.measureText(lines[1])) : 
			StringUtil.isNotBlank(text) ? paint.measureText(text) : 0;
	}
	
	@Override
	public final String toString() {
		return Arrays.toString(lines) + mode + "," + fontSize + "@" + x + "," + y;
	}
}
