// Stand-in for AdListener (Google Mobile Ads): the ProGuard-named listener under its real name.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
}
