package com.jalveza.datingapp.activities;

import android.view.View;
import android.widget.Toast;

import com.jalveza.datingapp.R;

/**
 * Shows a long toast saying the friendship has ended, in place of the chat action.
 */
final class Activity_Chat$ChatClickListeners$6 implements View.OnClickListener {
    final Activity_Chat.ChatClickListeners listeners;

    Activity_Chat$ChatClickListeners$6(Activity_Chat.ChatClickListeners this$1) {
        this.listeners = this$1;
    }

    @Override
    public final void onClick(View view) {
        Toast.makeText(this.listeners.activity.getApplicationContext(), this.listeners.activity.getResources().getString(R.string.ACTIVITY_CHAT_AMISTAD_TERMINADA), 1).show();
    }
}
