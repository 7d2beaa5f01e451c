package com.jalveza.datingapp.activities;

import com.google.android.gms.tasks.OnSuccessListener;

final class Activity_Uninstall$DeleteAccount$5 implements OnSuccessListener {
    final Activity_Uninstall.DeleteAccount deleteAccount;

    Activity_Uninstall$DeleteAccount$5(Activity_Uninstall.DeleteAccount deleteAccount) {
        this.deleteAccount = deleteAccount;
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
