package com.jalveza.datingapp.fragments;

import android.support.v4.content.b_2;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;

/**
 * Toggles house ownership; the change is kept only in the fragment flag until the update button
 * saves it.
 */
final class HouseToggleListener implements View.OnClickListener {

    final PersonalDataFragment fragment;
    HouseToggleListener(PersonalDataFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public final void onClick(View v) {
        // The flag is flipped first, so the icon colour below matches the new state, accent for
        // owned and grey for not.
        fragment.hasHouse=!fragment.hasHouse;
        IconicsDrawable startedHaz;
        if (fragment.hasHouse){
            startedHaz = new IconicsDrawable(fragment.i()).icon(GoogleMaterial.Icon.gmd_home).color(b_2.c(fragment.i(), R.color.accent)).sizeDp(fragment.k().getInteger(R.integer.Tam_estrella));
        }else {
            startedHaz = new IconicsDrawable(fragment.i()).icon(GoogleMaterial.Icon.gmd_home).color(b_2.c(fragment.i(), R.color.gris)).sizeDp(fragment.k().getInteger(R.integer.Tam_estrella));
        }
        fragment.houseIcon.setImageDrawable(startedHaz);
    }
}
