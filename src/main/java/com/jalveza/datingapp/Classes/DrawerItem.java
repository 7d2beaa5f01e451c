package com.jalveza.datingapp.Classes;

import android.graphics.drawable.Drawable;

/**
 * One row of the navigation drawer: its icon and its title.
 */
public final class DrawerItem {

    public final Drawable icon;

    public final String title;

    /**
     * Both fields are final, so a row's icon and title are fixed once it is built.
     */
    public DrawerItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
