package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.datingapp.R;

/**
 * Row click handler that flips the moto flag and repaints its icon to match, for the couple data
 * fragment or for the personal data fragment.
 */
final class MotoToggleListener implements View.OnClickListener {
    final PartnerDataFragment fragment;
    final PersonalDataFragment personalFragment;

    MotoToggleListener(PartnerDataFragment partnerDataFragment) {
        this.fragment = partnerDataFragment;
        this.personalFragment = null;
    }

    MotoToggleListener(PersonalDataFragment fragment){
        this.fragment = null;
        this.personalFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (personalFragment != null) {
            toggleMoto(personalFragment);
            return;
        }
        // Only the in-memory flag changes here; it is saved when the save button is pressed.
        fragment.tieneMoto = !fragment.tieneMoto;
        // Accent when set and grey when not, at the star size, the same as the initial drawing in
        // the fragment.
        com.mikepenz.a.a_2 motoDrawable = fragment.tieneMoto
                ? new com.mikepenz.a.a_2(fragment.getContext())
                .a(GoogleMaterial.Icon.gmd_motorcycle)
                .a(ContextCompat.getColor(fragment.getContext(), R.color.accent))
                .c(fragment.getResources().getInteger(R.integer.Tam_estrella))

                : new com.mikepenz.a.a_2(fragment.getContext())
                .a(GoogleMaterial.Icon.gmd_motorcycle)
                .a(ContextCompat.getColor(fragment.getContext(), R.color.gris))
                .c(fragment.getResources().getInteger(R.integer.Tam_estrella));
        fragment.motoSwitch.setImageDrawable(motoDrawable);
    }

    /**
     * Toggles motorbike ownership; the change is kept only in the fragment flag until the update
     * button saves it.
     */
    private void toggleMoto(PersonalDataFragment fragment) {
        // The flag is flipped first, so the icon colour below matches the new state, accent for
        // owned and grey for not.
        fragment.hasMoto=!fragment.hasMoto;
        final com.mikepenz.a.a_2 motoDrawable;
        if (fragment.hasMoto){
            motoDrawable = new com.mikepenz.a.a_2(fragment.getContext()).a(GoogleMaterial.a_2.gmd_motorcycle).a(ContextCompat.getColor(fragment.getContext(), R.color.accent)).c(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }else {
            motoDrawable = new com.mikepenz.a.a_2(fragment.getContext()).a(GoogleMaterial.a_2.gmd_motorcycle).a(ContextCompat.getColor(fragment.getContext(), R.color.gris)).c(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }
        fragment.motoIcon.setImageDrawable(motoDrawable);
    }
}
