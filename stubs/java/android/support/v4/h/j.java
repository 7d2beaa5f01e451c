// Stand-in for android.support.v4.util.Pair under its ProGuard name (Android support library): the same pair, its values also as a and b.
package android.support.v4.h;

import android.support.v4.util.Pair;

public class j<F, S> extends Pair<F, S> {

    public final F a;
    public final S b;

    public j(F first, S second) {
        super(first, second);
        this.a = first;
        this.b = second;
    }
}
