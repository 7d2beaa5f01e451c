/*
 * Toggles the motorcycle flag for whichever of two screens created the listener, and repaints that
 * screen's motorcycle icon: accent when the flag becomes true, grey when false. Each constructor
 * sets one of the two fragment fields and leaves the other null. onClick picks its path by testing
 * the personal fragment first. The partner path uses tieneMoto and motoSwitch; the personal path
 * uses hasMoto and motoIcon.
 */
package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;

/**
 * Row click handler that flips the moto flag and repaints its icon to match, for the couple data
 * fragment or for the personal data fragment.
 */
final class MotoToggleListener implements View.OnClickListener {
    /**
     * Set only by the partner constructor; it is null when the listener was built for the personal
     * screen.
     */
    final PartnerDataFragment fragment;
    /**
     * Set only by the personal constructor; it is null for the partner screen, and onClick's
     * dispatch depends on that.
     */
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
        // This field is non-null only when the second constructor ran, so this test decides which
        // screen's flag and icon change. The return keeps the partner path, whose fragment field
        // is null in this case, from running.
        if (personalFragment != null) {
            toggleMoto(personalFragment);
            return;
        }
        fragment.tieneMoto = !fragment.tieneMoto;
        IconicsDrawable motoDrawable = fragment.tieneMoto
                ? new IconicsDrawable(fragment.getContext())
                .icon(GoogleMaterial.Icon.gmd_motorcycle)
                .color(ContextCompat.getColor(fragment.getContext(), R.color.accent))
                .sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella))

                : new IconicsDrawable(fragment.getContext())
                .icon(GoogleMaterial.Icon.gmd_motorcycle)
                .color(ContextCompat.getColor(fragment.getContext(), R.color.gris))
                .sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        fragment.motoSwitch.setImageDrawable(motoDrawable);
    }

    private void toggleMoto(PersonalDataFragment fragment) {
        // The flag is inverted before the branch, so the branch paints the new state.
        fragment.hasMoto=!fragment.hasMoto;
        final IconicsDrawable motoDrawable;
        if (fragment.hasMoto){
            motoDrawable = new IconicsDrawable(fragment.getContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(fragment.getContext(), R.color.accent)).sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }else {
            motoDrawable = new IconicsDrawable(fragment.getContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(fragment.getContext(), R.color.gris)).sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        }
        fragment.motoIcon.setImageDrawable(motoDrawable);
    }
}
