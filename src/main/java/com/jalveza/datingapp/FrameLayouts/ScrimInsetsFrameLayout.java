/*
 * Draws a drawable over the strips of the layout that are covered by system-window insets, on top
 * of the children. The insets arrive through fitSystemWindows, which copies them, turns drawing on
 * when a drawable exists and schedules a redraw. draw then paints the drawable into four edge
 * strips. The drawable comes from index 0 of ScrimInsetsStyleable.ScrimInsetsFrameLayout, read at
 * construction, and it is attached as a drawable callback only while the view is in a window.
 */
package com.jalveza.datingapp.FrameLayouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalveza.datingapp.AppResources.ScrimInsetsStyleable;

public class ScrimInsetsFrameLayout extends FrameLayout {

    /**
     * Read from index 0 of the styleable; while null, nothing is painted over the insets.
     */
    private Drawable insetForeground;

    /**
     * Null until the first fitSystemWindows call, so draw paints no strips before then.
     */
    private Rect insets;
    /**
     * Reused for all four strips, so draw creates no new rectangles per frame.
     */
    private final Rect tempRect = new Rect();

    private InsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Inicializa los recursos que se utilizan en el view (sus estilos)
     *
     * @param context    Contexto
     * @param attrs      atributos
     * @param defStyleAttr el estilo por defecto, suele ser 0
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray a = context.obtainStyledAttributes(
                attrs, ScrimInsetsStyleable.ScrimInsetsFrameLayout, defStyleAttr, 0);

        if (a != null) {

            insetForeground = a.getDrawable(0);

            a.recycle();

            // Drawing stays off until fitSystemWindows turns it on, since no insets are known yet.
            setWillNotDraw(true);
        }
    }

    // Pinta el primer plano sobre las zonas de inserción
    @Override
    public void draw(Canvas canvas) {

        // The children are drawn first so the strips land on top of them.
        super.draw(canvas);

        int width = getWidth();

        int height = getHeight();

        if (insets != null && insetForeground != null) {

            int sc = canvas.save();

            // Shifting by the scroll offset keeps the strips pinned to the visible edges when the
            // content scrolls.
            canvas.translate(getScrollX(), getScrollY());
            // Arriba
            tempRect.set(0, 0, width, insets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Abajo
            tempRect.set(0, height - insets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Izquierda
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Derecha
            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    // Actualiza las inserciones
    @Override
    protected boolean fitSystemWindows(Rect insets) {

        // The Rect is copied, so later changes made by the caller do not reach this view.
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        ViewCompat.postInvalidateOnAnimation(this);

        // Returning true marks the insets as consumed, so they are not passed on to the children.
        return true;
    }

    // Añade los callback necesarios
    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        if (insetForeground != null) {
            // Lets an animated or changing drawable ask this view to redraw.
            insetForeground.setCallback(this);
        }
    }

    // Elimina los callback
    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        if (insetForeground != null) {
            // Clears the link so the drawable no longer points back at a detached view.
            insetForeground.setCallback(null);
        }
    }

    /* ------------------ Callback Interface ----------------------------*/

    public interface InsetsCallback{

    }

    /* ------------------ Getters y Setters -----------------------------*/

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }
}
