/*
 * Grid RecyclerView that sets its number of columns from its measured width and the
 * android:columnWidth attribute, updating the span count on every measure pass.
 */
package com.jalveza.datingapp.RecyclersViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerView_Autofit extends RecyclerView {

    private GridLayoutManager layoutManager;
    /**
     * Pixel width of one column. It stays -1 when the attribute is absent or no attrs are given,
     * which turns autofit off.
     */
    private int columnWidth = -1;

    public RecyclerView_Autofit(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RecyclerView_Autofit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RecyclerView_Autofit(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {

            int[] attrsArray = {
                    android.R.attr.columnWidth
            };

            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);

            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        // Starts with one span; onMeasure replaces it once the width is known.
        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0) {

            // Counts the whole columns that fit, never fewer than one. A 1080 px width with 300 px
            // columns gives 3 spans; a 200 px width gives 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }
}
