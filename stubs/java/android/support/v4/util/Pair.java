// Stand-in for android.support.v4.util.Pair (Android support library): the framework's pair of two values, first and second.
package android.support.v4.util;

public class Pair<F, S> extends android.util.Pair<F, S> {

    public Pair(F first, S second) {
        super(first, second);
    }
}
