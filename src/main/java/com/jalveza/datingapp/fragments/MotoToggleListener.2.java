package com.jalveza.datingapp.fragments;

import android.support.v4.content.b_2;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.datingapp.R;

/**
 * Toggles motorbike ownership; the change is kept only in the fragment flag until the update
 * button saves it.
 */
final class MotoToggleListener implements View.OnClickListener {

    final PersonalDataFragment fragment;
    MotoToggleListener(PersonalDataFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public final void onClick(View view) {
        // The flag is flipped first, so the icon colour below matches the new state, accent for
        // owned and grey for not.
        fragment.hasMoto=!fragment.hasMoto;
        final com.mikepenz.a.a_2 startedMoto;
        if (fragment.hasMoto){
            startedMoto = new com.mikepenz.a.a_2(fragment.i()).a(GoogleMaterial.a_2.gmd_motorcycle).a(b_2.c(fragment.i(), R.color.accent)).c(fragment.k().getInteger(R.integer.Tam_estrella));
        }else {
            startedMoto = new com.mikepenz.a.a_2(fragment.i()).a(GoogleMaterial.a_2.gmd_motorcycle).a(b_2.c(fragment.i(), R.color.gris)).c(fragment.k().getInteger(R.integer.Tam_estrella));
        }
        fragment.motoIcon.setImageDrawable(startedMoto);
    }
}
