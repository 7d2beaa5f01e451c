/*
 * Reacts to the search-type radio group on the radar settings screen. It makes exactly one of the
 * persons, groups or couples cards visible to match the checked button, and makes the other two
 * invisible. An id that matches none of the three buttons leaves all cards unchanged.
 */
package com.jalveza.datingapp.activities;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.RadioGroup;

import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class RadarSearchTypeListener implements RadioGroup.OnCheckedChangeListener {
    final Activity_Configura_Radar activity;

    RadarSearchTypeListener(Activity_Configura_Radar activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        try {
            // The checked id is read from the group field rather than the checkedId argument.
            switch (this.activity.radioGroupElegir.getCheckedRadioButtonId()) {
                case R.id.Layout_configura_radar_RadioButton_un_grupo:
                    // INVISIBLE, so hidden cards keep their layout space.
                    this.activity.cardViewPersonas.setVisibility(View.INVISIBLE);
                    this.activity.cardViewGrupos.setVisibility(View.VISIBLE);
                    this.activity.cardViewParejas.setVisibility(View.INVISIBLE);
                    return;
                case R.id.Layout_configura_radar_RadioButton_una_pareja:
                    this.activity.cardViewPersonas.setVisibility(View.INVISIBLE);
                    this.activity.cardViewGrupos.setVisibility(View.INVISIBLE);
                    this.activity.cardViewParejas.setVisibility(View.VISIBLE);
                    return;
                case R.id.Layout_configura_radar_RadioButton_una_persona:
                    this.activity.cardViewGrupos.setVisibility(View.INVISIBLE);
                    this.activity.cardViewParejas.setVisibility(View.INVISIBLE);
                    this.activity.cardViewPersonas.setVisibility(View.VISIBLE);
                    return;
                // An unrecognised id, such as -1 when the selection is cleared, leaves the
                // visibility of all three cards as it was.
                default:
                    return;
            }
        } catch (Exception e) {
            // The error is logged with the profile's social-auth token as the first pair element,
            // or an empty string if none is stored.
            new AppUtils.ErrorLogTask().execute(new Pair(this.activity.perfilPrefs.getString(this.activity.getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onCreate  de Activity_Configura_Radar: " + e));
        }
    }
}
