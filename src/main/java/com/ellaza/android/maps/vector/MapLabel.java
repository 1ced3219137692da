package com.ellaza.android.maps.vector;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.util.MapConfig2;

/**
 * <p>
 * A class for drawing text in the map, optionally rotated by an angle.<br>
 * </p>
 */
public final class MapLabel implements TileDrawer
{
	/** The x coordinate of the label. */
	public float x = 0;
	/** The y coordinate of the label. */
	public float y = 0;

	/**
	 * These are added when text is flipped or turned to 270 degrees, and to unrotated text.
	 */
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	/**
	 * <p>Whether a rotated label follows the screen matrix in 3D view.</p>
	 */
	public boolean vertical = false;
	/** 
	 *  Whether the text may be drawn character by character when it would run near vertical. <br />
	 * */
	public boolean rotatable = true;
	/**
	 *  The paints used for rotated text; the second one is drawn first.
	 * */
	public Paint[] paints = null;
	public Paint paint = null;
	/**
	 *  The color of main paint.
	 * */
	public int color = 0;
	/**
	 *  The text of this map label.
	 * */
	public String text = null;
	
	public float angle = 0;

	/**
	 * Renders this map label on the given canvas.
	 * 
	 * @param g
	 * The canvas to draw on
	 * @param screenMatrix
	 * The matrix mapping to the screen in 3D view
	 * @param offset
	 * A pair real of screen offsets to draw with
	 * @param camera
	 * The shared camera object
	 */
	@Override
	public final void draw(final Canvas g, final Matrix screenMatrix, float[] offset, Camera3D camera)
	{
		try
		{
			if (angle != 0)
			{
				g.save();
				try
				{
					// screenMatrix works in raw pixels, so the canvas is scaled down by the
					// density before the matrix is applied and back up after it.
					if(camera.is3DView()&&vertical){
						if(screenMatrix!=null){
							g.scale(1/MapConfig2.densityScale, 1/MapConfig2.densityScale);
							g.concat(screenMatrix);
							g.scale(MapConfig2.densityScale, MapConfig2.densityScale);
						}
					}
					// This normalises the angle to [0,360). For example, angle 30 and heading 100
					// give -130, then 230.
					float headingAngle = ((-angle-camera.getHeading())%360+360)%360 ;
					float angle2 = -angle;
					
					// Within 45 degrees of 90 the characters are stacked one per text-size step.
					// The 90 range includes its bounds and the 270 range does not.
					if(rotatable&& Math.abs(headingAngle-90)<=45){
						g.translate(x - MapConfig2.labelSize / 2.0f + offset[0], y + offset[1]);
						g.rotate(angle2);
						g.rotate(-90);
						// draw vertical text
						if(paints!=null && text!=null)
						{
							float textSize = paints[0].getTextSize();
							// paints[1] is drawn under paints[0]. The step size is taken from
							// paints[0].
							for(int i = 1; i <= text.length(); i++)
							{
								g.translate(0, textSize);
								g.drawText(text.substring(i-1, i), 0, 0, paints[1]);
								g.drawText(text.substring(i-1, i), 0, 0, paints[0]);
							}
						}
					} else if( rotatable && Math.abs(headingAngle - 270) < 45) {
						g.translate(x + offsetX + offset[0], y + offsetY + offset[1]);
						g.rotate(angle2);
						g.rotate(90);
						// draw vertical text
						if(paints!=null && text!=null)
						{
							float textSize = paints[0].getTextSize();
							for(int i = 1; i <= text.length(); i++)
							{
								g.translate(0, textSize);
								g.drawText(text.substring(i-1, i), 0, 0, paints[1]);
								g.drawText(text.substring(i-1, i), 0, 0, paints[0]);
							}
						}
					}else{
						float ox = x;
						float oy = y;
						// Between 90 and 270 degrees the text is turned by a further 180 degrees
						// so it does not read upside down.
						if(headingAngle>90 && headingAngle < 270)
						{
							ox = x + offsetX;
							oy = y + offsetY;
							angle2 = 180-angle;
						}
						g.translate(ox + offset[0], oy + offset[1]);
						g.rotate(angle2);
						// draw normal text
						if(paints!=null && text!=null)
						{
							g.drawText(text, 0, 0, paints[1]);
							g.drawText(text, 0, 0, paints[0]);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// This sits after the inner catch, so every save is matched even when drawing
				// throws an exception.
				g.restore();
			}
			else // angle == 0
			{
				// Unrotated labels are drawn only with the single paint, and only when paints is
				// null.
				if(paints==null && paint!=null && text!=null)
				{
					float lx = x + offset[0];
					float ly = y + offset[1];
					if(camera.is3DView())
					{
						// maps the coordinate from world to raw screen
						float[] src = new float[2];
						float[] dst = new float[2];
						src[0] = lx * MapConfig2.densityScale;
						src[1] = ly * MapConfig2.densityScale;
						// The point is scaled up to raw pixels, mapped, and scaled back. offsetX
						// and offsetY are added after mapping, so they are not projected.
						screenMatrix.mapPoints(dst, src);
						// scales by density
						lx = dst[0] / MapConfig2.densityScale;
						ly = dst[1] / MapConfig2.densityScale;
					}
					paint.setColor(color);
					g.drawText(text, lx + offsetX, ly + offsetY, paint);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
