package com.ellaza.android.common;

/**
 * Extra drawing parameters handed to TileCache.handleImageView. No member is read yet; callers
 * pass null.
 */
public class DrawParams {
}
