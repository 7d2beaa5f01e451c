package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.datingapp.R;

/**
 * Toggles car ownership; the change is kept only in the fragment flag until the update button
 * saves it.
 */
final class CarToggleListener implements View.OnClickListener {

    final PersonalDataFragment fragment;
    CarToggleListener(PersonalDataFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public final void onClick(View view) {
        // The flag is flipped first, so the icon colour below matches the new state, accent for
        // owned and grey for not.
        fragment.hasCar=!fragment.hasCar;
        final com.mikepenz.a.a_2 carDrawable;
        if (fragment.hasCar){
            carDrawable = new com.mikepenz.a.a_2(fragment.getContext()).a(GoogleMaterial.a_2.gmd_directions_car).a(ContextCompat.getColor(fragment.getContext(), R.color.accent)).c(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }else {
            carDrawable = new com.mikepenz.a.a_2(fragment.getContext()).a(GoogleMaterial.a_2.gmd_directions_car).a(ContextCompat.getColor(fragment.getContext(), R.color.gris)).c(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }
        fragment.carIcon.setImageDrawable(carDrawable);

    }
}
