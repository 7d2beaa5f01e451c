/*
 * Click handler for the house row of PersonalDataFragment. Each click flips the fragment's
 * hasHouse flag and repaints houseIcon with the home glyph, tinted accent when set and gris when
 * cleared, at the Tam_estrella size; the fragment later saves and uploads the flag.
 */
package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;

final class HouseToggleListener implements View.OnClickListener {

    /**
     * The owning fragment, whose hasHouse flag and houseIcon this listener changes.
     */
    final PersonalDataFragment fragment;
    HouseToggleListener(PersonalDataFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public final void onClick(View v) {
        // Flipping first means the drawable chosen below reflects the new value.
        fragment.hasHouse=!fragment.hasHouse;
        IconicsDrawable houseDrawable;
        if (fragment.hasHouse){
            houseDrawable = new IconicsDrawable(fragment.getContext()).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(fragment.getContext(), R.color.accent)).sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }else {
            houseDrawable = new IconicsDrawable(fragment.getContext()).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(fragment.getContext(), R.color.gris)).sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }
        fragment.houseIcon.setImageDrawable(houseDrawable);
    }
}
