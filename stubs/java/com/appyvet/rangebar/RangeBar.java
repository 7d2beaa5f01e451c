// Stand-in for com.appyvet.rangebar.RangeBar (RangeBar): a bar of ticks from tickStart to tickEnd with a left and a right pin (only the right one when rangeBar is false); the setters move the pins and tell the listener.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RangeBar extends View {

    /** Told the right pin's value after a change. */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(String rightPinValue);
    }

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private boolean rangeBar = true;
    private float leftPin;
    private float rightPin;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Reads the attributes tickStart, tickEnd, tickInterval (numbers or @integer references) and rangeBar (boolean) in any namespace. */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int n = 0; n < attrs.getAttributeCount(); n++) {
            switch (attrs.getAttributeName(n)) {
                case "tickStart":
                    tickStart = number(attrs, n);
                    break;
                case "tickEnd":
                    tickEnd = number(attrs, n);
                    break;
                case "tickInterval":
                    tickInterval = number(attrs, n);
                    break;
                case "rangeBar":
                    rangeBar = attrs.getAttributeBooleanValue(n, true);
                    break;
            }
        }
        leftPin = tickStart;
        rightPin = tickEnd;
    }

    private float number(AttributeSet attrs, int n) {
        int res = attrs.getAttributeResourceValue(n, 0);
        if (res == 0) {
            return Float.parseFloat(attrs.getAttributeValue(n));
        }
        TypedValue value = new TypedValue();
        getResources().getValue(res, value, true);
        return value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : value.data;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public String getLeftPinValue() {
        return text(leftPin);
    }

    public String getRightPinValue() {
        return text(rightPin);
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        leftPin = onTick(leftPin);
        rightPin = onTick(rightPin);
        invalidate();
    }

    /** setSeekPinByValue: moves the right pin (the only one of a single-value bar). */
    public void setSeekPinByValue(float value) {
        rightPin = onTick(value);
        changed();
    }

    public void setRangePinsByValue(float left, float right) {
        leftPin = onTick(left);
        rightPin = onTick(right);
        changed();
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(getRightPinValue());
        }
    }

    /** The nearest tick inside the bar. */
    private float onTick(float value) {
        float ticks = Math.round((Math.max(tickStart, Math.min(tickEnd, value)) - tickStart) / tickInterval);
        return tickStart + ticks * tickInterval;
    }

    private static String text(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float radius = getHeight() / 6f;
        float left = getPaddingLeft() + radius;
        float width = getWidth() - getPaddingRight() - radius - left;
        float span = tickEnd > tickStart ? tickEnd - tickStart : 1;
        paint.setColor(0xff9e9e9e);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(left, y, left + width, y, paint);
        paint.setColor(0xff3f51b5);
        if (rangeBar) {
            canvas.drawCircle(left + width * (leftPin - tickStart) / span, y, radius, paint);
        }
        canvas.drawCircle(left + width * (rightPin - tickStart) / span, y, radius, paint);
    }
}
