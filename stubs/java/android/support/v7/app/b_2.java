// Stand-in for android.support.v7.app.ActionBarDrawerToggle under its ProGuard name (Android support library): the Toolbar's navigation button opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

public class b_2 implements DrawerLayout.DrawerListener {

    private final Toolbar toolbar;

    public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.toolbar = toolbar;
        toolbar.setNavigationOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /** syncState: shows the drawer icon on the Toolbar. */
    public void c() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
    }

    /** onConfigurationChanged */
    public void d() {
        c();
    }
}
