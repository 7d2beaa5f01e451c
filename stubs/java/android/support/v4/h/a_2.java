// Stand-in for android.support.v4.util.ArrayMap under its ProGuard name (Android support library): a plain map.
package android.support.v4.h;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V> {
}
