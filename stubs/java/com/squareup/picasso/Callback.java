// Stand-in for com.squareup.picasso.Callback (Picasso): told when an image has gone into its view, or failed.
package com.squareup.picasso;

public interface Callback {
    void onSuccess();

    void onError();
}
