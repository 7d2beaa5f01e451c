// Stand-in for android.support.v7.app.AppCompatActivity under its ProGuard name (Android support library): a fragment activity whose support action bar is the framework one, set from a Toolbar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class e extends FragmentActivity {

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getDelegate */
    public AppCompatDelegate e() {
        return new AppCompatDelegate(this);
    }
}
