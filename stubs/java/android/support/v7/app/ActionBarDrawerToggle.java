// Stand-in for android.support.v7.app.ActionBarDrawerToggle (Android support library): the Toolbar's navigation button opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Toolbar toolbar;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.toolbar = toolbar;
        toolbar.setNavigationOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /** Shows the drawer icon on the Toolbar. */
    public void syncState() {
        // A fixed framework icon, not the support toggle's animated arrow.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }
}
