// Stand-in for android.support.design.widget.TabLayout (Android support library): a row of tabs, one per page of a ViewPager; tapping a tab shows its page.
package android.support.design.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {

    /** A tab: a text view with its icon above the text. */
    public static class Tab {

        private final TextView view;

        Tab(TextView view) {
            this.view = view;
        }

        public Tab setIcon(Drawable icon) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            return this;
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        FragmentPagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(adapter.getPageTitle(i));
            final int position = i;
            view.setOnClickListener(clicked -> {
                viewPager.setCurrentItem(position);
                select(position);
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Each call wraps the child view in a new Tab, and an index out of range gives a Tab around
     * null. The support library returns its stored Tab for that index, or null when the index is
     * out of range.
     */
    public Tab getTabAt(int index) {
        return new Tab((TextView) getChildAt(index));
    }
}
