// Stand-in for com.mikepenz.iconics.IconicsDrawable (Iconics): draws a plain solid circle in the colour and size given instead of the icon glyph.
package com.mikepenz.iconics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.utils.Utils;

public class IconicsDrawable extends Drawable {
    public final Context context;
    /** width in pixels, -1 while no size is set */
    public int sizeX = -1;
    /** height in pixels, -1 while no size is set */
    public int sizeY = -1;
    /** the paint the shape is drawn with */
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int paddingPx;

    public IconicsDrawable(Context context) {
        this.context = context;
    }

    /** The glyph is not drawn, every icon is the same shape. */
    public IconicsDrawable icon(GoogleMaterial.Icon icon) {
        invalidateSelf();
        return this;
    }

    public IconicsDrawable color(int color) {
        iconPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    public IconicsDrawable paddingPx(int px) {
        paddingPx = px;
        invalidateSelf();
        return this;
    }

    /** width and height */
    public IconicsDrawable sizeDp(int dp) {
        sizeX = Utils.convertDpToPx(context, dp);
        sizeY = sizeX;
        setBounds(0, 0, sizeX, sizeY);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - paddingPx;
        if (radius > 0) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, iconPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return sizeX;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizeY;
    }

    @Override
    public void setAlpha(int alpha) {
        iconPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        iconPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
