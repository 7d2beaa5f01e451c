// Stand-in for com.mikepenz.iconics.IconicsDrawable (Iconics): the real name of com.mikepenz.a.a_2, with icon/color and setters that return IconicsDrawable.
package com.mikepenz.iconics;

import android.content.Context;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class IconicsDrawable extends com.mikepenz.a.a_2 {

    public IconicsDrawable(Context context) {
        super(context);
    }

    public IconicsDrawable icon(GoogleMaterial.a_2 icon) {
        super.a(icon);
        return this;
    }

    public IconicsDrawable color(int color) {
        super.a(color);
        return this;
    }

    @Override
    public IconicsDrawable a(GoogleMaterial.a_2 icon) {
        super.a(icon);
        return this;
    }

    @Override
    public IconicsDrawable a(int color) {
        super.a(color);
        return this;
    }

    @Override
    public IconicsDrawable c(int dp) {
        super.c(dp);
        return this;
    }
}
