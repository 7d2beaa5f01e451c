package com.jalveza.datingapp.activities;

import android.support.v4.util.Pair;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalveza.datingapp.util.AppUtils;

final class Activity_Uninstall$DeleteAccount$1$1 implements OnCompleteListener<Void> {
    final Activity_Uninstall$DeleteAccount$1 listener;

    Activity_Uninstall$DeleteAccount$1$1(Activity_Uninstall$DeleteAccount$1 listener) {
        this.listener = listener;
    }

    /**
     * Un fallo al borrar el usuario de Firebase se envía al log de errores
     */
    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(listener.deleteAccount.activity.token, "Exception en DeleteAccount (borrar usuario) de Activity_Uninstall " + task.getException()));
        }
    }
}
