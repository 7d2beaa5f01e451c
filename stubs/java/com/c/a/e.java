// Stand-in for com.squareup.picasso.Callback (Picasso, ProGuard name com.c.a.e): told when an image has gone into its view, or failed.
package com.c.a;

public interface e {
    /** onSuccess */
    void a();

    /** onError */
    void b();
}
