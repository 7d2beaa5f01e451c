// Stand-in for android.support.v4.app.FragmentManager (Android support library): wraps the framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager fragmentManager;

    public FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fragmentManager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        // Searches the framework fragment manager; the support library keeps its own fragments
        // apart from the framework's.
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
