// Stand-in for android.support.v4.app.FragmentTransaction (Android support library): wraps a framework FragmentTransaction whose operations run one after another, as in the support library.
package android.support.v4.app;

import android.support.v4.a.h;

public class FragmentTransaction {

    protected final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
        transaction.setReorderingAllowed(false);
    }

    public FragmentTransaction add(h fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** remove */
    public FragmentTransaction a(h fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** commitAllowingStateLoss */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }

    /** commit */
    public int c() {
        return transaction.commit();
    }
}
