package com.jalveza.datingapp.Classes;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;

/**
 * One of my photos in the photo grid: the view holding the picture and the key icon shown when
 * the photo is private (null when it is public).
 */
public final class PhotoItem {

    public AppCompatImageView image;

    /**
     * Null marks a public photo.
     */
    public Drawable keyIcon;

    /**
     * Pass null as keyIcon for a public photo.
     */
    public PhotoItem(AppCompatImageView image, Drawable keyIcon) {
        this.image = image;
        this.keyIcon = keyIcon;
    }
}
