// Stand-in for ResolvableApiException (Play services, ProGuard name): a failure the user can fix in the system location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class i extends ApiException {

    public i(Status status) {
        super(status);
    }

    /** startResolutionForResult: opens the location settings; the answer comes back to onActivityResult with request code 1 */
    public void a(Activity activity) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
    }
}
