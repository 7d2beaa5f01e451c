package com.jalveza.datingapp.AppResources;

import com.jalveza.datingapp.R;

/**
 * Styleable attributes of ScrimInsetsFrameLayout; index 0 is the inset foreground drawable.
 */
public final class ScrimInsetsStyleable {

    /**
     * The array order fixes the attribute indices, so insetForeground must stay first.
     */
    public static final int[] ScrimInsetsFrameLayout = {R.attr.insetForeground};

    /**
     * No instances; the class only holds the attribute array.
     */
    private ScrimInsetsStyleable() {
    }
}
