// Stand-in for com.afollestad.materialdialogs.Theme (material-dialogs): the dialog theme, LIGHT = the framework's light alert-dialog theme.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT(android.R.style.Theme_Material_Light_Dialog_Alert);

    final int style;

    Theme(int style) {
        this.style = style;
    }
}
