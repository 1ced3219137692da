/*
 * An Android Point with an extra integer tag set at construction.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Point;

public final class TaggedPoint extends Point
{
	public int tag = 0;

	public TaggedPoint(int tag, int x, int y)
	{
		super(x, y);
		this.tag = tag;
	}
}
