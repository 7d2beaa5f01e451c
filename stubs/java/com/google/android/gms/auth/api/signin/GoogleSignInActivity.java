// Stand-in for the Google account chooser (Google Sign-In): answers with the account that system property signin.google.account names, or cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.google.account");
        if (account == null || account.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(GoogleSignInApi.EXTRA_ID, account);
            data.putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "google-id-token-" + account);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
