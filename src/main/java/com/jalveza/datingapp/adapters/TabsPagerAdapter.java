package com.jalveza.datingapp.adapters;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.r;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over fragments and titles kept in parallel lists, index for index.
 */
public final class TabsPagerAdapter extends r {

    private final List<h> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabsPagerAdapter(m fm) {
        super(fm);
    }

    @Override
    public final h a(int position) {
        return this.fragments.get(position);
    }

    /**
     * Fragment and title are added together so both lists stay the same length.
     */
    public final void addFragment(h fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public final CharSequence b(int position) {
        return this.titles.get(position);
    }

    /**
     * Returning POSITION_NONE for every item makes the pager rebuild all pages on each data
     * change.
     */
    @Override
    public final int d(){
        // -2 equivale a POSITION_NONE
        return -2;
    }

    @Override
    public final int c() {
        return this.fragments.size();
    }
}
