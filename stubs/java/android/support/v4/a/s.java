// Stand-in for android.support.v4.app.FragmentTransaction under its ProGuard name (Android support library): adds, detaches and attaches fragments.
package android.support.v4.a;

import android.support.v4.app.FragmentTransaction;

public class s extends FragmentTransaction {

    public s(android.app.FragmentTransaction transaction) {
        super(transaction);
    }

    /** add */
    public s a(h fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** detach */
    public s b(h fragment) {
        transaction.detach(fragment);
        return this;
    }

    /** attach */
    public s c(h fragment) {
        transaction.attach(fragment);
        return this;
    }
}
