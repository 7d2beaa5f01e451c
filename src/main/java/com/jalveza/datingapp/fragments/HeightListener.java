/*
 * Keeps the fragment's height label in step with the height range bar. Each pin move hands the
 * value in as a string, and the label is rewritten in the units chosen in userPrefs.
 */
package com.jalveza.datingapp.fragments;

import android.support.v4.util.Pair;

import com.appyvet.rangebar.RangeBar;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class HeightListener implements RangeBar.OnRangeBarChangeListener {

    final PersonalDataFragment fragment;
    HeightListener(PersonalDataFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onRangeChangeListener(String valor) {
        try {

            // Both BRITANICO and AMERICANO show heightToText of the integer value; any other unit
            // value falls through to the metric branch.
            if (fragment.userPrefs.getLong(fragment.getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0) == fragment.getResources().getInteger(R.integer.BRITANICO)) {
                fragment.myHeightLabel.setText(AppUtils.heightToText(Integer.valueOf(valor)));
            } else if (fragment.userPrefs.getLong(fragment.getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0) == fragment.getResources().getInteger(R.integer.AMERICANO)) {
                fragment.myHeightLabel.setText(AppUtils.heightToText(Integer.valueOf(valor)));
            } else {
                // Metric divides the pin value by 100 for the m format, so "175" becomes 1.75f.
                fragment.myHeightLabel.setText(String.format(fragment.getResources().getString(R.string.m), Float.valueOf(valor) / 100));
            }
        } catch (Exception e) {
            // A failed parse or lookup is only logged, and the label keeps its previous text.
            new AppUtils.ErrorLogTask().execute(new Pair<>("","Exception en setup_RangerBars(mRangeBar_mi_altura) de fragment_datos_personales: " + e));
        }
    }
}
