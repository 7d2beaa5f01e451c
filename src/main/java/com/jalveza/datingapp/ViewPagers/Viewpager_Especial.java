/*
 * ViewPager whose swiping can be switched off. While paging is disabled, it neither intercepts nor
 * handles touch events.
 */
package com.jalveza.datingapp.ViewPagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Viewpager_Especial extends ViewPager {

    /**
     * Defaults to false, so swiping stays off until setPagingEnabled(true) is called.
     */
    private boolean pagingEnabled;

    public Viewpager_Especial(Context context) {
        super(context);
    }

    public Viewpager_Especial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // When paging is disabled, the && short-circuits and skips ViewPager's handling, so the
        // event is not intercepted and goes on to the children.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return this.pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
