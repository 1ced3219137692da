/*
 * Builds a centred textured quad for a bitmap and lays out fixed grids of text labels in two
 * sprite batches, which drawLabels then draws with a pixel offset. updateLabels must run before
 * drawLabels, because it creates the SpriteBatch objects that drawLabels uses without a null
 * check. Each updateLabels call rebuilds both batches and both point lists from scratch.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Typeface;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.util.MapConfig2;
import com.ellaza.android.maps.vector.render.MapVectorRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public final class OverlayRenderer {
  public static Typeface defaultTypeface = Typeface.SANS_SERIF;
  private Bitmap bitmap = null;
  private FloatBuffer vertexBuffer = null;
  private FloatBuffer texCoordBuffer = null;
  private float vertices[] = null;
  private float texCoords[] = null;
  private Vector primaryLabels = new Vector();
  private Vector secondaryLabels = new Vector();
  private SpriteBatch primaryTexts;
  private SpriteBatch secondaryTexts;

  /**
   * The renderer argument is not stored.
   */
  public OverlayRenderer(MapVectorRenderer renderer) {

  }

  public final void setBitmap(Bitmap bitmap, float width, float height, int notifyCode) {
    System.out.println("[setBitmap]" + bitmap + "," + width + "," + height + "," + notifyCode);
    // Passing the same Bitmap again keeps the old geometry even if width or height changed.
    if (this.bitmap != bitmap) {
      this.bitmap = bitmap;
      float w = width / 2;
      float h = height / 2;
      // Width 256 and height 128 give corners at x ±128 and y ±64, listed as (-w,-h), (-w,h),
      // (w,-h), (w,h), with texture coordinates in the same order, all at depth 0.1.
      vertices = new float[] { -w, -h, 0.1f, -w, h, 0.1f, w, -h, 0.1f, w, h, 0.1f };
      texCoords = new float[] { 0, 0, 0, 1, 1, 0, 1, 1 };
      if (null == vertexBuffer) {
        // Four bytes per float in native order, as OpenGL reads direct buffers: 12 floats need 48
        // bytes. The buffer is allocated once and refilled on later calls.
        ByteBuffer byteBuff = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuff.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuff.asFloatBuffer();
      }
      vertexBuffer.put(vertices);
      // Rewinding after put makes readers start at the first float.
      vertexBuffer.position(0);
      if (null == texCoordBuffer) {
        ByteBuffer byteBuff = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuff.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuff.asFloatBuffer();
      }
      texCoordBuffer.put(texCoords);
      texCoordBuffer.position(0);
    }
  }

  public final void updateLabels(GL10 gl, Camera3D camera) {
    primaryLabels.clear();
    secondaryLabels.clear();

    int scrW = camera.getImageWidth();
    int scrH = camera.getImageHeight();
    // An existing batch is recycled with the current GL context instead of being reallocated.
    if (null != primaryTexts) {
      primaryTexts.recycle(gl);
    } else {
      primaryTexts = new SpriteBatch(true, 256, 64);
    }
    if (null != secondaryTexts) {
      secondaryTexts.recycle(gl);
    } else {
      secondaryTexts = new SpriteBatch(true, 256, 64);
    }

    primaryTexts.beginUpdate(gl);
    primaryTexts.clear();

    Paint fontStyle1 = new Paint();
    fontStyle1.setAntiAlias(true);
    fontStyle1.setColor(Color.BLACK);
    fontStyle1.setStyle(Style.FILL);
    fontStyle1.setTextSize(MapConfig2.labelSize);
    fontStyle1.setTextScaleX(0.9f);
    fontStyle1.setTypeface(defaultTypeface);
    fontStyle1.setSubpixelText(true);
    Paint fontStyle2 = new Paint();
    fontStyle2.setAntiAlias(true);
    fontStyle2.setColor(Color.WHITE);
    fontStyle2.setStyle(Style.STROKE);
    fontStyle2.setStrokeWidth(3.0f);
    fontStyle2.setTextSize(MapConfig2.labelSize);
    fontStyle2.setTextScaleX(0.9f);
    fontStyle2.setTypeface(defaultTypeface);
    fontStyle2.setSubpixelText(true);
    // Each label gets both paints: a black fill and a white 3-pixel stroke of equal size, scale
    // and typeface.
    Paint[] styles = new Paint[] { fontStyle1, fontStyle2 };
    int idText1 = primaryTexts.addLabel(gl, "凯途", styles);
    int idText2 = primaryTexts.addLabel(gl, "导航", styles);
    // Twenty rows at y = scrH * i / 20 in integer arithmetic, so a height of 800 gives 0, 40, ...,
    // 760; two labels per row make 40 points.
    for (int i = 0; i < 20; i++) {
      primaryLabels.addElement(new TaggedPoint(idText1, scrW / 2, scrH * i / 20));
      primaryLabels.addElement(new TaggedPoint(idText2, scrW * 3 / 4, scrH * i / 20));
    }
    primaryTexts.endUpdate(gl);

    secondaryTexts.beginUpdate(gl);
    secondaryTexts.clear();
    int idText3 = secondaryTexts.addLabel(gl, "凯途", styles);
    int idText4 = secondaryTexts.addLabel(gl, "导航", styles);
    for (int i = 0; i < 20; i++) {
      // The second batch uses columns x = 0 and scrW / 4.
      secondaryLabels.addElement(new TaggedPoint(idText3, 0, scrH * i / 20));
      secondaryLabels.addElement(new TaggedPoint(idText4, scrW / 4, scrH * i / 20));
    }
    secondaryTexts.endUpdate(gl);
  }

  public final void drawLabels(GL10 gl, Camera3D camera, Point offset) {
    int scrW = camera.getImageWidth();
    int scrH = camera.getImageHeight();

    primaryTexts.beginDraw(gl, scrW, scrH);
    for (int i = 0; i < primaryLabels.size(); i++) {
      TaggedPoint pt = (TaggedPoint) primaryLabels.elementAt(i);
      // The offset is added on x but subtracted on y.
      primaryTexts.drawLabel(gl, pt.x + offset.x, pt.y - offset.y, pt.tag);
    }
    primaryTexts.endDraw(gl);

    secondaryTexts.beginDraw(gl, scrW, scrH);
    for (int i = 0; i < secondaryLabels.size(); i++) {
      TaggedPoint pt = (TaggedPoint) secondaryLabels.elementAt(i);
      secondaryTexts.drawLabel(gl, pt.x + offset.x, pt.y - offset.y, pt.tag);
    }
    secondaryTexts.endDraw(gl);
  }
}
