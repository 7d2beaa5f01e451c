// Stand-in for android.support.v4.app.FragmentTransaction (Android support library): wraps a framework FragmentTransaction whose operations run one after another, as in the support library.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
        transaction.setReorderingAllowed(false);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }

    public int commit() {
        return transaction.commit();
    }
}
