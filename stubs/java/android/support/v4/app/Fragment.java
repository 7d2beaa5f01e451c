// Stand-in for android.support.v4.app.Fragment (Android support library): a framework Fragment with the support members the app calls.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    /** getActivity: the framework's getActivity() is final and returns a plain Activity. */
    public FragmentActivity j() {
        return (FragmentActivity) getActivity();
    }
}
