package com.jalveza.datingapp.activities;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class Activity_Uninstall$DeleteAccount$1 implements OnCompleteListener<Void> {
    final Activity_Uninstall.DeleteAccount deleteAccount;

    Activity_Uninstall$DeleteAccount$1(Activity_Uninstall.DeleteAccount deleteAccount) {
        this.deleteAccount = deleteAccount;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        deleteAccount.activity.user.delete().addOnCompleteListener(new Activity_Uninstall$DeleteAccount$1$1(this));
    }
}
