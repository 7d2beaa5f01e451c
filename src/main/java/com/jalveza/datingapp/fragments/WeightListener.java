/*
 * Keeps the fragment's weight label in step with the weight range bar. Each pin move hands the
 * value in as a string, and the label is rewritten in the units chosen in userPrefs: stones and
 * pounds for BRITANICO, poundsToText for AMERICANO, and kilograms otherwise.
 */
package com.jalveza.datingapp.fragments;

import android.support.v4.util.Pair;

import com.appyvet.rangebar.RangeBar;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class WeightListener implements RangeBar.OnRangeBarChangeListener {

    /**
     * The owning fragment, whose userPrefs and myWeightLabel must be assigned before the bar can
     * call this listener.
     */
    final PersonalDataFragment fragment;
    WeightListener(PersonalDataFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onRangeChangeListener(String valor) {

        try {
            if (fragment.userPrefs.getLong(fragment.getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0) == fragment.getResources().getInteger(R.integer.BRITANICO)) {
                Pair<Integer, Double> stonesLbs = AppUtils.toStonesAndPounds(Integer.valueOf(valor));
                // The pair's first item fills the stone slot and the second the pound slot of
                // st_y_lb, matching the display used when the fragment opens.
                fragment.myWeightLabel.setText(fragment.getResources().getString(R.string.st_y_lb, stonesLbs.first, stonesLbs.second));
            } else if (fragment.userPrefs.getLong(fragment.getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0) == fragment.getResources().getInteger(R.integer.AMERICANO)) {
                fragment.myWeightLabel.setText(AppUtils.poundsToText(Integer.valueOf(valor)));
            } else {
                // Any unit value other than the two above is treated as metric, and the pin value
                // goes into the kg format as an integer.
                fragment.myWeightLabel.setText(String.format(fragment.getResources().getString(R.string.kg), Integer.valueOf(valor)));
            }
        } catch (Exception e) {
            // A failed parse or lookup is only logged, and the label keeps its previous text.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_RangerBars ()mRangeBar_mi_peso de fragment_datos_personales: " + e));
        }
    }
}
