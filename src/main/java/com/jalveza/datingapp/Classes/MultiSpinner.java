/*
 * Works like a spinner that allows several choices. selected holds one flag per adapter item, and
 * setAdapter resets all of them to true. Tapping the view opens a multi-choice AlertDialog backed
 * by that array, and each tick goes through onClick. When the dialog is dismissed, refreshText
 * rebuilds the label: either the chosen items joined by commas, or allText when nothing is
 * unticked.
 */
package com.jalveza.datingapp.Classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner-like view for choosing several items: it shows the chosen items (or the "all" text when
 * every item is chosen) and a click opens a multi-choice dialog.
 */
public class MultiSpinner extends TextView implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * One flag per adapter item; true when the item is chosen.
     */
    public boolean[] selected = new boolean[0];

    private ArrayAdapter<String> adapter;

    private String allText = "";

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setAllText(String allText) {
        this.allText = allText;
        refreshText();
    }

    /**
     * Sets the items; all of them start chosen.
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
        // Sized from the new adapter and set all true, so any earlier choices are discarded.
        selected = new boolean[adapter.getCount()];
        for (int i = 0; i < selected.length; i++)
            selected[i] = true;
        refreshText();
    }

    public void setSelected(boolean[] selected) {
        // The caller's array is copied, but getSelected returns the live array, not a copy.
        this.selected = selected.clone();
        refreshText();
    }

    public boolean[] getSelected() {
        return selected;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // With no adapter set yet, a click opens nothing but still counts as handled.
        if (adapter == null)
            return true;
        CharSequence[] items = new CharSequence[adapter.getCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = adapter.getItem(i);
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> refreshText())
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the index of the item in the dialog list, so it matches the adapter position.
        selected[which] = isChecked;
    }

    private void refreshText() {
        if (adapter == null)
            return;
        StringBuilder texto = new StringBuilder();
        boolean todos = true;
        // Stops at the shorter of the flag array and the adapter, so an array passed to
        // setSelected with the wrong length cannot index past either one.
        for (int i = 0; i < selected.length && i < adapter.getCount(); i++) {
            if (selected[i]) {
                if (texto.length() > 0)
                    texto.append(", ");
                texto.append(adapter.getItem(i));
            } else {
                todos = false;
            }
        }
        setText(todos ? allText : texto.toString());
    }
}
