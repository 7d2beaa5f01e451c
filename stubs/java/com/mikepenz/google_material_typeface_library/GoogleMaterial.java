// Stand-in for com.mikepenz.google_material_typeface_library.GoogleMaterial (Iconics Google Material font): the icon names the app uses, as plain tokens.
package com.mikepenz.google_material_typeface_library;

public class GoogleMaterial {

    /** GoogleMaterial.Icon under its ProGuard name; its constants are Icons, so both names fit either type. */
    public static class a_2 {
        public static final Icon gmd_adjust = new Icon();
        public static final Icon gmd_arrow_back = new Icon();
        public static final Icon gmd_arrow_forward = new Icon();
        public static final Icon gmd_assignment_turned_in = new Icon();
        public static final Icon gmd_attach_money = new Icon();
        public static final Icon gmd_block = new Icon();
        public static final Icon gmd_camera_alt = new Icon();
        public static final Icon gmd_clear = new Icon();
        public static final Icon gmd_comment = new Icon();
        public static final Icon gmd_directions_car = new Icon();
        public static final Icon gmd_done = new Icon();
        public static final Icon gmd_email = new Icon();
        public static final Icon gmd_face = new Icon();
        public static final Icon gmd_forum = new Icon();
        public static final Icon gmd_help_outline = new Icon();
        public static final Icon gmd_home = new Icon();
        public static final Icon gmd_import_export = new Icon();
        public static final Icon gmd_info = new Icon();
        public static final Icon gmd_mail = new Icon();
        public static final Icon gmd_message = new Icon();
        public static final Icon gmd_mood = new Icon();
        public static final Icon gmd_mood_bad = new Icon();
        public static final Icon gmd_motorcycle = new Icon();
        public static final Icon gmd_perm_identity = new Icon();
        public static final Icon gmd_poll = new Icon();
        public static final Icon gmd_power_settings_new = new Icon();
        public static final Icon gmd_query_builder = new Icon();
        public static final Icon gmd_recent_actors = new Icon();
        public static final Icon gmd_remove_circle = new Icon();
        public static final Icon gmd_sentiment_neutral = new Icon();
        public static final Icon gmd_sentiment_satisfied = new Icon();
        public static final Icon gmd_sentiment_very_dissatisfied = new Icon();
        public static final Icon gmd_sentiment_very_satisfied = new Icon();
        public static final Icon gmd_settings = new Icon();
        public static final Icon gmd_signal_wifi_off = new Icon();
        public static final Icon gmd_star = new Icon();
        public static final Icon gmd_star_border = new Icon();
        public static final Icon gmd_swap_vert = new Icon();
        public static final Icon gmd_thumbs_up_down = new Icon();
        public static final Icon gmd_timeline = new Icon();
        public static final Icon gmd_track_changes = new Icon();
        public static final Icon gmd_tune = new Icon();
        public static final Icon gmd_verified_user = new Icon();
        public static final Icon gmd_vpn_key = new Icon();
        public static final Icon gmd_whatshot = new Icon();
    }

    /** The real name: Icon.gmd_x is a_2.gmd_x. */
    public static class Icon extends a_2 {
    }
}
