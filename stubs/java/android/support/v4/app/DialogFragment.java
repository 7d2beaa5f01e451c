// Stand-in for android.support.v4.app.DialogFragment (Android support library): the same dialog fragment under its real name.
package android.support.v4.app;

import android.support.v4.a.g;

public class DialogFragment extends g {
}
