/*
 * Runs when a chat thumbnail's location is fetched successfully. Picasso loads that Uri into the
 * image view as a square, centre-cropped thumbnail, with a primary_light placeholder shown while
 * loading and on error.
 */
package com.jalveza.datingapp.activities;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class ChatThumbnailLoader implements OnSuccessListener {
    final Activity_Chat chat;
    final AppCompatImageView view;

    ChatThumbnailLoader(Activity_Chat chat, AppCompatImageView view) {
        this.chat = chat;
        this.view = view;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be a Uri; any other type throws ClassCastException here.
        Uri uri = (Uri) result;
        if (this.chat.getApplicationContext() != null) {
            // Width and height both use tamaño_miniaturas_chat, so the image is scaled square, and
            // centerCrop fills that square by trimming the longer side. The same placeholder
            // drawable serves for the loading and error states.
            Picasso.with(this.chat.getApplicationContext()).load(uri).placeholder(AppUtils.createPlaceholderDrawable(this.chat.getApplicationContext(), ContextCompat.getColor(this.chat.getApplicationContext(), R.color.primary_light))).error(AppUtils.createPlaceholderDrawable(this.chat.getApplicationContext(), ContextCompat.getColor(this.chat.getApplicationContext(), R.color.primary_light))).centerCrop().resize(this.chat.getResources().getDimensionPixelSize(R.dimen.tamaño_miniaturas_chat), this.chat.getResources().getDimensionPixelSize(R.dimen.tamaño_miniaturas_chat)).into(this.view, null);
            this.view.invalidate();
            // The chat list is redrawn so the row holding this view picks up the new image.
            this.chat.chatList.invalidate();
        }
    }
}
