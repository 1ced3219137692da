/*
 * Takes a width and a height but holds no state.
 */
package com.ellaza.android.maps.vector;

public final class Size {

	public Size(float w, float h)
	{
	}
}
