/*
 * Click handler for the house row of the partner data screen. Each click inverts the fragment's
 * tieneCasa flag, then repaints casaSwitch with the home icon: the accent colour when the flag is
 * now true and grey when it is false. The flag it changes is the one the screen's save button
 * later stores.
 */
package com.jalveza.datingapp.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;

final class CasaToggleListener implements View.OnClickListener {
    final PartnerDataFragment fragment;

    CasaToggleListener(PartnerDataFragment partnerDataFragment) {
        this.fragment = partnerDataFragment;
    }

    @Override
    public final void onClick(View view) {
        // The flag is flipped before the drawable is chosen, so the ternary below reads the new
        // state and a row that was off turns accent.
        fragment.tieneCasa = !fragment.tieneCasa;
        IconicsDrawable casaDrawable = fragment.tieneCasa
                ? new IconicsDrawable(fragment.getContext())
                        .icon(GoogleMaterial.Icon.gmd_home)
                        .color(ContextCompat.getColor(fragment.getContext(), R.color.accent))
                        .sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella))

                : new IconicsDrawable(fragment.getContext())
                        .icon(GoogleMaterial.Icon.gmd_home)
                        .color(ContextCompat.getColor(fragment.getContext(), R.color.gris))
                        .sizeDp(fragment.getResources().getInteger(R.integer.Tam_estrella));
        fragment.casaSwitch.setImageDrawable(casaDrawable);
    }
}
