// Stand-in for android.support.v4.app.FragmentManager under its ProGuard name (Android support library): wraps the framework FragmentManager.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class m {

    final android.app.FragmentManager fragmentManager;

    public m(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** beginTransaction */
    public s a() {
        return new s(fragmentManager.beginTransaction());
    }

    public FragmentTransaction beginTransaction() {
        return a();
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
