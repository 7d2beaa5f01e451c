// Stand-in for android.support.v4.app.Fragment (Android support library): the same fragment under its real name.
package android.support.v4.app;

import android.support.v4.a.h;

public class Fragment extends h {
}
