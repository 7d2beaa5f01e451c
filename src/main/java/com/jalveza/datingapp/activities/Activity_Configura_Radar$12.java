package com.jalveza.datingapp.activities;

import android.support.v4.util.Pair;
import android.widget.RadioGroup;

import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Shows only the card that matches the chosen radio button: person, group or couple.
 */
final class Activity_Configura_Radar$12 implements RadioGroup.OnCheckedChangeListener {
    final Activity_Configura_Radar activity;

    Activity_Configura_Radar$12(Activity_Configura_Radar activity_Configura_Radar) {
        this.activity = activity_Configura_Radar;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        try {
            // The checked id is read from the group field rather than the i argument.
            switch (this.activity.radioGroupElegir.getCheckedRadioButtonId()) {
                case R.id.Layout_configura_radar_RadioButton_un_grupo:
                    // 4 is INVISIBLE, so hidden cards keep their layout space. 0 is VISIBLE.
                    this.activity.cardViewPersonas.setVisibility(4);
                    this.activity.cardViewGrupos.setVisibility(0);
                    this.activity.cardViewParejas.setVisibility(4);
                    return;
                case R.id.Layout_configura_radar_RadioButton_una_pareja:
                    this.activity.cardViewPersonas.setVisibility(4);
                    this.activity.cardViewGrupos.setVisibility(4);
                    this.activity.cardViewParejas.setVisibility(0);
                    return;
                case R.id.Layout_configura_radar_RadioButton_una_persona:
                    this.activity.cardViewGrupos.setVisibility(4);
                    this.activity.cardViewParejas.setVisibility(4);
                    this.activity.cardViewPersonas.setVisibility(0);
                    return;
                // Any other id, including -1 for a cleared selection, leaves the cards unchanged.
                default:
                    return;
            }
        } catch (Exception e) {
            // The log entry carries the user's auth token from the profile prefs, or an empty
            // string if it is missing.
            new AppUtils.ErrorLogTask().execute(new Pair[]{new Pair(this.activity.perfilPrefs.getString(this.activity.getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onCreate  de Activity_Configura_Radar: " + e.toString())});
        }
    }
}
