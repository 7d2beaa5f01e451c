package com.jalveza.datingapp.activities;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.jalveza.datingapp.util.AppUtils;

final class Activity_Uninstall$6 implements OnCompleteListener<AuthResult> {
    final Activity_Uninstall activity;
    final String val$email;
    final String val$password;

    Activity_Uninstall$6(Activity_Uninstall activity, String email, String password) {
        this.activity = activity;
        this.val$email = email;
        this.val$password = password;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        AppUtils.setProgressBarVisibility(activity.progressView, 4);
        if (task.isSuccessful()) {
            activity.credential = EmailAuthProvider.getCredential(this.val$email, this.val$password);
            activity.handleEmailCredential();
        } else {
            Toast.makeText(activity.getApplicationContext(), task.getException().getMessage(), 1).show();
        }
    }
}
