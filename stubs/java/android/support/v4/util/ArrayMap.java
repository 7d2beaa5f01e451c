// Stand-in for android.support.v4.util.ArrayMap (Android support library): a plain map.
package android.support.v4.util;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {
}
