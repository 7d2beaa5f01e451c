// Stand-in for com.squareup.picasso.Picasso (Picasso, ProGuard name com.c.a.t): a(context) gives the loader, a(uri) starts a request.
package com.c.a;

import android.content.Context;
import android.net.Uri;

public class t {

    /** with */
    public static t a(Context context) {
        return new t();
    }

    /** load */
    public RequestCreator a(Uri uri) {
        return new RequestCreator(uri);
    }

    /** load */
    public RequestCreator a(String path) {
        return new RequestCreator(path == null ? null : Uri.parse(path));
    }
}
