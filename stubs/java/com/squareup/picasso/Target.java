// Stand-in for com.squareup.picasso.Target (Picasso): told when a load starts, its bitmap, or its failure.
package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Picasso's methods also pass the load source and the placeholder or error drawable.
 */
public interface Target {
    void onBitmapLoaded(Bitmap bitmap);

    void onPrepareLoad();

    void onBitmapFailed();
}
