package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.datingapp.R;

/**
 * Row click handler that flips the car flag and repaints its icon.
 */
final class CocheToggleListener implements View.OnClickListener {
    final PartnerDataFragment fragment;

    CocheToggleListener(PartnerDataFragment partnerDataFragment) {
        this.fragment = partnerDataFragment;
    }

    @Override
    public final void onClick(View view) {
        // The flip lives only in memory until the save button writes it to preferences and the
        // server.
        fragment.tieneCoche = !fragment.tieneCoche;
        // The icon must match the fragment's initial drawing: accent when set, grey when not, star
        // size.
        com.mikepenz.a.a_2 cocheDrawable = fragment.tieneCoche
                ? new com.mikepenz.a.a_2(fragment.getContext())
                        .a(GoogleMaterial.Icon.gmd_directions_car)
                        .a(ContextCompat.getColor(fragment.getContext(), R.color.accent))
                        .c(fragment.getResources().getInteger(R.integer.Tam_estrella))

                : new com.mikepenz.a.a_2(fragment.getContext())
                        .a(GoogleMaterial.Icon.gmd_directions_car)
                        .a(ContextCompat.getColor(fragment.getContext(), R.color.gris))
                        .c(fragment.getResources().getInteger(R.integer.Tam_estrella));
        fragment.cocheSwitch.setImageDrawable(cocheDrawable);
    }
}
