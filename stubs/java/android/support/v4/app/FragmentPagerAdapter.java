// Stand-in for android.support.v4.app.FragmentPagerAdapter (Android support library): puts the fragment of the shown page into the pager, detaching the one shown before.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final FragmentManager fragmentManager;
    private Fragment current;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /** Shows the page at position in container: adds or re-attaches its fragment and tells both fragments whether they are visible. */
    public void show(ViewGroup container, int position) {
        android.app.FragmentManager manager = fragmentManager.fragmentManager;
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = (Fragment) manager.findFragmentByTag(tag);
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        if (fragment == null) {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        } else if (fragment != current) {
            transaction.attach(fragment);
        }
        Fragment previous = current;
        if (previous != null && previous != fragment) {
            // Unlike the library, which keeps neighbouring pages attached, only the shown page
            // stays attached.
            transaction.detach(previous);
        }
        transaction.commitNowAllowingStateLoss();
        current = fragment;
        if (previous != null && previous != fragment) {
            previous.setUserVisibleHint(false);
        }
        fragment.setUserVisibleHint(true);
    }
}
