package com.jalveza.datingapp.activities;

import com.google.android.gms.tasks.OnFailureListener;

final class Activity_Uninstall$DeleteAccount$2 implements OnFailureListener {
    final Activity_Uninstall.DeleteAccount deleteAccount;

    Activity_Uninstall$DeleteAccount$2(Activity_Uninstall.DeleteAccount deleteAccount) {
        this.deleteAccount = deleteAccount;
    }

    @Override
    public final void onFailure(Exception exception) {
    }
}
