// Stand-in for android.support.v7.app.AppCompatDelegate (Android support library): hands out the activity's support action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatDelegate {

    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Null when the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = activity.getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
