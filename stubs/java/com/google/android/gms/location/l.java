// Stand-in for LocationSettingsResponse (Play services location, ProGuard name): the answer of a successful settings check.
package com.google.android.gms.location;

public class l {
}
