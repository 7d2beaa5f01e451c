// Stand-in for com.afollestad.materialdialogs.Theme (material-dialogs): the real name of i, so Theme.LIGHT is i.LIGHT.
package com.afollestad.materialdialogs;

public class Theme extends i {
    private Theme() {
        super(0);
    }
}
