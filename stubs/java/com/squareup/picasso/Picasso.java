// Stand-in for com.squareup.picasso.Picasso (Picasso): with(context) gives the loader, load(uri) starts a request.
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

public class Picasso {

    public static Picasso with(Context context) {
        // A new loader on every call here; Picasso hands back one shared instance.
        return new Picasso();
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(uri);
    }

    public RequestCreator load(String path) {
        return new RequestCreator(path == null ? null : Uri.parse(path));
    }
}
