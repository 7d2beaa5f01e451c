// Stand-in for android.support.v4.app.FragmentActivity (Android support library): a framework Activity whose support fragment manager wraps the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // New wrapper per call.
        return new FragmentManager(getFragmentManager());
    }
}
