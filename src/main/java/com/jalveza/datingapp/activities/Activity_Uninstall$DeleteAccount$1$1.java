package com.jalveza.datingapp.activities;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class Activity_Uninstall$DeleteAccount$1$1 implements OnCompleteListener<Void> {
    final Activity_Uninstall$DeleteAccount$1 listener;

    Activity_Uninstall$DeleteAccount$1$1(Activity_Uninstall$DeleteAccount$1 listener) {
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<Void> task) {
    }
}
