// Stand-in for com.afollestad.materialdialogs.Theme (material-dialogs, ProGuard name i): the dialog theme, LIGHT = the framework's light alert-dialog theme.
package com.afollestad.materialdialogs;

public class i {
    public static final i LIGHT = new i(android.R.style.Theme_Material_Light_Dialog_Alert);

    final int style;

    i(int style) {
        this.style = style;
    }
}
