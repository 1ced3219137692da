package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ellaza.android.maps.Camera3D;

/**
 * A POI icon placed by the renderer's label pass: the bitmap centred on (x, y), or a small dot of
 * color when there is no bitmap.
 */
public final class IconOverlay implements TileDrawer {
	public float x = 0;
	public float y = 0;
	public float angle = 0;
	public float alpha = 1.0f;
	public Bitmap bitmap = null;
	public Paint paint = null;
	public int color = 0;

	@Override
	public final void draw(Canvas canvas, Matrix matrix, float[] offset, Camera3D camera) {
		float cx = x + offset[0];
		float cy = y + offset[1];
		canvas.save();
		canvas.rotate(angle, cx, cy);
		// The paint is shared with the text labels, so its alpha and colour are put back.
		int oldAlpha = paint.getAlpha();
		int oldColor = paint.getColor();
		paint.setAlpha((int) (alpha * 255));
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2, cy - bitmap.getHeight() / 2, paint);
		} else {
			paint.setColor(color);
			paint.setAlpha((int) (alpha * 255));
			canvas.drawCircle(cx, cy, 3, paint);
		}
		paint.setColor(oldColor);
		paint.setAlpha(oldAlpha);
		canvas.restore();
	}
}
