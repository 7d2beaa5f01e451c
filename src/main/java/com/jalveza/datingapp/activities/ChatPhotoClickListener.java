/*
 * Opens the single-photo screen when a chat photo is tapped. The photo name and the other person's
 * token are passed to it as extras in a bundle.
 */
package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class ChatPhotoClickListener implements View.OnClickListener {
    final Activity_Chat chat;
    final String photoName;
    final String token;

    ChatPhotoClickListener(Activity_Chat chat, String photoName, String token) {
        this.chat = chat;
        this.photoName = photoName;
        this.token = token;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent(this.chat.getApplicationContext(), Activity_una_foto.class);
            // CLEAR_TOP reuses an existing single-photo screen in the stack and removes whatever
            // sits above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            // Both extra keys come from string resources, so the receiving screen must read them
            // with the same resource strings.
            bundle.putString(this.chat.getResources().getString(R.string.NOMBRE_FOTO), this.photoName);
            bundle.putString(this.chat.getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), this.token);
            intent.putExtras(bundle);
            this.chat.startActivity(intent);
        } catch (Exception e) {
            // Any failure while building or starting the intent is logged, and the tap has no
            // other effect.
            new AppUtils.ErrorLogTask().execute(new Pair("", "exception en Button_ver_fotos dentro de Dialog_Interactuar_Principal" + e));
        }
    }
}
