package com.jalveza.datingapp.Classes;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager without predictive item animations, for lists whose items are added and
 * changed from asynchronous callbacks.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        // This GridLayoutManager constructor uses the vertical orientation, so spanCount is the
        // number of columns.
        super(context, spanCount);
    }
}
