// Stand-in for com.mikepenz.iconics.IconicsDrawable (Iconics, ProGuard name com.mikepenz.a.a_2): draws a plain solid circle in the colour and size given instead of the icon glyph.
package com.mikepenz.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class a_2 extends Drawable {
    /** the context */
    public final Context a;
    /** width in pixels, -1 while no size is set */
    public int b = -1;
    /** height in pixels, -1 while no size is set */
    public int c = -1;
    /** the paint the shape is drawn with */
    public final Paint d = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int paddingPx;

    public a_2(Context context) {
        a = context;
    }

    /** icon: the glyph is not drawn, every icon is the same shape. */
    public a_2 a(GoogleMaterial.a_2 icon) {
        invalidateSelf();
        return this;
    }

    /** color */
    public a_2 a(int color) {
        d.setColor(color);
        invalidateSelf();
        return this;
    }

    /** paddingPx */
    public a_2 b(int px) {
        paddingPx = px;
        invalidateSelf();
        return this;
    }

    /** sizeDp: width and height */
    public a_2 c(int dp) {
        b = com.mikepenz.a.b.a_2.a(a, dp);
        c = b;
        setBounds(0, 0, b, c);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - paddingPx;
        if (radius > 0) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, d);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return b;
    }

    @Override
    public int getIntrinsicHeight() {
        return c;
    }

    @Override
    public void setAlpha(int alpha) {
        d.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        d.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
