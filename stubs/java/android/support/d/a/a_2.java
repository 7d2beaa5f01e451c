// Stand-in for android.support.v4.app.ActivityCompat under a second ProGuard name (Android support library): the same permission request.
package android.support.d.a;

public class a_2 extends android.support.v4.a.a_2 {
}
