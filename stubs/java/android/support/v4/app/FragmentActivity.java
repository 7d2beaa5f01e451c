// Stand-in for android.support.v4.app.FragmentActivity (Android support library): a framework Activity whose support fragment manager wraps the framework one.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.a.m;

public class FragmentActivity extends Activity {

    /** getSupportFragmentManager */
    public m d() {
        return new m(getFragmentManager());
    }

    public m getSupportFragmentManager() {
        return d();
    }
}
