package com.jalveza.datingapp.activities;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

final class Activity_Uninstall$4 extends Callback<TwitterSession> {
    final Activity_Uninstall activity;

    Activity_Uninstall$4(Activity_Uninstall activity) {
        this.activity = activity;
    }

    @Override
    public final void success(Result<TwitterSession> result) {
        activity.finishSocialSignIn();
    }

    @Override
    public final void failure(TwitterException exception) {
    }
}
