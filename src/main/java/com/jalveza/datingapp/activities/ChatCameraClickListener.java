/*
 * Handles the chat's camera button, reaching the chat activity through the shared listeners
 * holder. With both storage permissions granted, it opens the camera only when the profile's
 * stored star count is at least 2, and otherwise shows the not-enough-stars dialog. Without the
 * permissions it requests both under Activity_Chat.CAMARA and does not open the camera on this
 * click.
 */
package com.jalveza.datingapp.activities;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.View;

import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class ChatCameraClickListener implements View.OnClickListener {
    final Activity_Chat.ChatClickListeners listeners;

    ChatCameraClickListener(Activity_Chat.ChatClickListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void onClick(View view) {
        try {
            // Both permissions must be granted, or they are requested again.
            if (ContextCompat.checkSelfPermission(this.listeners.activity.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.listeners.activity.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // A missing star count reads as 0. A profile with 1 star therefore gets the
                // dialog, while 2 or more opens the camera.
                if (this.listeners.activity.prefs.getLong(this.listeners.activity.getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0) >= 2) {
                    Activity_Chat.openCamera(this.listeners.activity);
                } else {
                    Activity_Chat.showNotEnoughStarsDialog(this.listeners.activity);
                }
            } else {
                // The camera's request code sets it apart from the gallery request when the result
                // comes back.
                this.listeners.activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, Activity_Chat.CAMARA);
            }
        } catch (Exception e) {
            // Failures are logged through ErrorLogTask with an empty first pair element, and the
            // click does nothing else.
            new AppUtils.ErrorLogTask().execute(new Pair("", "exception en Button_capturar_foto dentro de Activity_Chat" + e));
        }
    }
}
