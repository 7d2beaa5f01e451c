package com.jalveza.datingapp.activities;

import android.view.View;
import android.widget.EditText;

import com.jalveza.datingapp.R;

/**
 * Send button handler for the text typed in the chat box.
 */
final class Activity_Chat$ChatClickListeners$1 implements View.OnClickListener {
    final Activity_Chat.ChatClickListeners listeners;

    Activity_Chat$ChatClickListeners$1(Activity_Chat.ChatClickListeners this$1) {
        this.listeners = this$1;
    }

    @Override
    public final void onClick(View view) {
        EditText text = (EditText) this.listeners.activity.findViewById(R.id.Layout_chat_EditText_texto_a_enviar);
        String messageBody = text.getText().toString();
        // Empty text is not sent. Whitespace-only text is not empty, so it is sent.
        if (!messageBody.isEmpty()) {
            this.listeners.activity.new SendMessageTask().execute(new String[]{messageBody});
            // The box is cleared right after the send task starts, without waiting for its result.
            text.getText().clear();
        }
    }
}
