// Stand-in for LocationSettingsResponse (Play services location): the ProGuard-named response under its real name.
package com.google.android.gms.location;

public class LocationSettingsResponse extends l {
}
