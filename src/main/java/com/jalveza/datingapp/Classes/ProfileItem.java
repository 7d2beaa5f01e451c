package com.jalveza.datingapp.Classes;

import android.graphics.drawable.Drawable;

/**
 * Display values of one profile (person, group or couple) for the radar cards and the info
 * dialog. The texts are already formatted in the user's units (AppUtils.fillProfileItem).
 */
public final class ProfileItem {

    /**
     * 1 person, 2 group, 3 couple.
     */
    public int type;

    public String name;
    /**
     * Download URL of the main photo, filled in once Firebase Storage answers.
     */
    public String photoUrl;

    // Persona
    public String age;
    /**
     * Person-only texts. For groups and couples they stay unset.
     */
    public String weight;
    public String height;
    public String race;

    // Grupos y parejas
    public String ageRange;
    /**
     * Group and couple texts, already formatted for display.
     */
    public String peopleCount;

    public String distance;
    public String stars;
    /**
     * The "quiero dejar claro que" text; null when the profile has none.
     */
    public String wantToBeClear;
    /**
     * Last access in milliseconds, formatted by the views with a DateFormat.
     */
    public Long lastSeen;

    public Drawable sexualityIcon;
    public Drawable starIcon;
    public Drawable premiumIcon;
    public Drawable houseIcon;
    public Drawable carIcon;
    public Drawable motorcycleIcon;
}
