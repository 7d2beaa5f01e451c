// Stand-in for com.squareup.picasso.Target (Picasso, ProGuard name com.c.a.ac): told when a load starts, its bitmap, or its failure.
package com.c.a;

import android.graphics.Bitmap;

public interface ac {
    /** onBitmapLoaded */
    void a(Bitmap bitmap);

    /** onPrepareLoad */
    void a();

    /** onBitmapFailed */
    void b();
}
