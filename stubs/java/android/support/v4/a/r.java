// Stand-in for android.support.v4.app.FragmentPagerAdapter under its ProGuard name (Android support library): puts the fragment of the shown page into the pager, detaching the one shown before.
package android.support.v4.a;

import android.view.ViewGroup;

public abstract class r {

    private final m fragmentManager;
    private h current;

    public r(m fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** getItem */
    public abstract h a(int position);

    /** getCount */
    public abstract int c();

    /** getPageTitle */
    public CharSequence b(int position) {
        return null;
    }

    /** getItemPosition (-1 = unchanged, -2 = none) */
    public int d() {
        return -1;
    }

    /** Shows the page at position in container: adds or re-attaches its fragment and tells both fragments whether they are visible. */
    public void show(ViewGroup container, int position) {
        android.app.FragmentManager manager = fragmentManager.fragmentManager;
        String tag = "android:switcher:" + container.getId() + ":" + position;
        h fragment = (h) manager.findFragmentByTag(tag);
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        if (fragment == null) {
            fragment = a(position);
            transaction.add(container.getId(), fragment, tag);
        } else if (fragment != current) {
            transaction.attach(fragment);
        }
        h previous = current;
        if (previous != null && previous != fragment) {
            transaction.detach(previous);
        }
        transaction.commitNowAllowingStateLoss();
        current = fragment;
        if (previous != null && previous != fragment) {
            previous.c(false);
        }
        fragment.c(true);
    }
}
