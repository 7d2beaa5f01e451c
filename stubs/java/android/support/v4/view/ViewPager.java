// Stand-in for android.support.v4.view.ViewPager (Android support library): a FrameLayout that shows the adapter's current page (the other pages' fragments are detached).
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private FragmentPagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null && adapter.getCount() > 0) {
            adapter.show(this, 0);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored; the library clamps them.
        if (adapter != null && item >= 0 && item < adapter.getCount() && item != currentItem) {
            currentItem = item;
            adapter.show(this, item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Nothing to keep: only the current page is attached here. */
    public void setOffscreenPageLimit(int limit) {
    }
}
