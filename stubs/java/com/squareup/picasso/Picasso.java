// Stand-in for com.squareup.picasso.Picasso (Picasso): the real name of com.c.a.t, with with() and load().
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import com.c.a.RequestCreator;
import com.c.a.t;

public class Picasso extends t {

    public static Picasso with(Context context) {
        return new Picasso();
    }

    public RequestCreator load(Uri uri) {
        return a(uri);
    }
}
