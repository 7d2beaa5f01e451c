package com.jalveza.datingapp.activities;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ak;

final class Activity_Uninstall$DeleteAccount$1 implements OnCompleteListener<Void> {
    final Activity_Uninstall.DeleteAccount deleteAccount;

    Activity_Uninstall$DeleteAccount$1(Activity_Uninstall.DeleteAccount deleteAccount) {
        this.deleteAccount = deleteAccount;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        FirebaseUser user = deleteAccount.activity.user;
        FirebaseAuth auth = FirebaseAuth.getInstance(user.e());
        Preconditions.checkNotNull(user);
        auth.b.zza(user, new ak(auth, user)).addOnCompleteListener(new Activity_Uninstall$DeleteAccount$1$1(this));
    }
}
