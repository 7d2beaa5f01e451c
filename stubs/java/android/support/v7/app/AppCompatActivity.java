// Stand-in for android.support.v7.app.AppCompatActivity (Android support library): the same activity under its real name.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends e {

    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return e().a();
    }
}
