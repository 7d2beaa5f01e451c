/*
 * Runs when fetching a chat thumbnail fails. It puts a primary_light placeholder drawable into the
 * target image view and redraws both that view and the chat list.
 */
package com.jalveza.datingapp.activities;

import android.support.v7.widget.AppCompatImageView;

import com.google.android.gms.tasks.OnFailureListener;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class ChatThumbnailFailureListener implements OnFailureListener {
    final Activity_Chat chat;
    final AppCompatImageView view;

    ChatThumbnailFailureListener(Activity_Chat chat, AppCompatImageView view) {
        this.chat = chat;
        this.view = view;
    }

    @Override
    public final void onFailure(Exception exception) {
        try {
            this.view.setImageDrawable(AppUtils.createPlaceholderDrawable(this.chat.getApplicationContext(), android.support.v4.content.ContextCompat.getColor(this.chat.getApplicationContext(), R.color.primary_light)));
            // Both the view and the enclosing chat list are invalidated, so the placeholder
            // appears in the list without waiting for another layout pass.
            this.view.invalidate();
            this.chat.chatList.invalidate();
        } catch (Exception e) {
        }
    }
}
