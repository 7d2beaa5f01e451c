/*
 * Click handler for the car row of PersonalDataFragment. Each click flips the fragment's hasCar
 * flag and repaints carIcon with the car glyph, tinted accent when the flag is set and gris when
 * it is cleared, at the Tam_estrella size; the fragment saves and uploads that flag later.
 */
package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;

final class CarToggleListener implements View.OnClickListener {

    /**
     * The owning fragment, whose hasCar flag and carIcon this listener reads and writes; both must
     * be set up before the first click.
     */
    final PersonalDataFragment fragment;
    CarToggleListener(PersonalDataFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public final void onClick(View view) {
        // The flag flips first, so the drawable built below always matches the new state.
        fragment.hasCar=!fragment.hasCar;
        final IconicsDrawable carDrawable;
        if (fragment.hasCar){
            carDrawable = new IconicsDrawable(fragment.getContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(fragment.getContext(), R.color.accent)).sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }else {
            carDrawable = new IconicsDrawable(fragment.getContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(fragment.getContext(), R.color.gris)).sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }
        fragment.carIcon.setImageDrawable(carDrawable);

    }
}
