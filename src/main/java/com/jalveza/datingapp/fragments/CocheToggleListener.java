/*
 * Click handler for the car row of the partner data screen. Each click inverts the fragment's
 * tieneCoche flag and repaints cocheSwitch with the car icon: accent when the flag is now true,
 * grey when false. It uses the same Tam_estrella size as the other toggle rows.
 */
package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;

final class CocheToggleListener implements View.OnClickListener {
    final PartnerDataFragment fragment;

    CocheToggleListener(PartnerDataFragment partnerDataFragment) {
        this.fragment = partnerDataFragment;
    }

    @Override
    public final void onClick(View view) {
        // Inverted first so the colour below reflects the state after this click, not before it.
        fragment.tieneCoche = !fragment.tieneCoche;
        IconicsDrawable cocheDrawable = fragment.tieneCoche
                ? new IconicsDrawable(fragment.getContext())
                        .icon(GoogleMaterial.Icon.gmd_directions_car)
                        .color(ContextCompat.getColor(fragment.getContext(), R.color.accent))
                        .sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella))

                : new IconicsDrawable(fragment.getContext())
                        .icon(GoogleMaterial.Icon.gmd_directions_car)
                        .color(ContextCompat.getColor(fragment.getContext(), R.color.gris))
                        .sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        // cocheSwitch is found in onCreateView before this listener is attached there, so the
        // field is already set when a click arrives.
        fragment.cocheSwitch.setImageDrawable(cocheDrawable);
    }
}
