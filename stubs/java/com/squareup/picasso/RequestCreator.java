// Stand-in for com.squareup.picasso.RequestCreator (Picasso): decodes a file: or http(s): image with BitmapFactory, synchronously, resizes it and puts it into an ImageView or a Target.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class RequestCreator {
    private final Uri uri;
    private Drawable placeholder;
    private Drawable error;
    private int width;
    private int height;
    private boolean centerCrop;

    RequestCreator(Uri uri) {
        this.uri = uri;
    }

    public RequestCreator placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public RequestCreator error(Drawable drawable) {
        error = drawable;
        return this;
    }

    /** in pixels */
    public RequestCreator resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestCreator centerCrop() {
        centerCrop = true;
        return this;
    }

    /** The callback may be null. */
    public void into(ImageView view, Callback callback) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        Bitmap bitmap = load();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (error != null) {
                view.setImageDrawable(error);
            }
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * There is no memory cache here, so each call reads and decodes the image again, unlike
     * Picasso.
     */
    public void into(Target target) {
        target.onPrepareLoad();
        Bitmap bitmap = load();
        if (bitmap != null) {
            target.onBitmapLoaded(bitmap);
        } else {
            target.onBitmapFailed();
        }
    }

    private Bitmap load() {
        if (uri == null) {
            return null;
        }
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : new URL(uri.toString()).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || width <= 0 || height <= 0) {
                return bitmap;
            }
            if (centerCrop) {
                // Cut the middle part that has the requested proportions, then scale it.
                float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                int w = Math.min(bitmap.getWidth(), Math.round(width / scale));
                int h = Math.min(bitmap.getHeight(), Math.round(height / scale));
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception ex) {
            return null;
        }
    }
}
