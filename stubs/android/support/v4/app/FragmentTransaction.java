// Stand-in for the support library's FragmentTransaction: a thin wrapper of the framework's
// android.app.FragmentTransaction; a(int, Fragment, String) adds, b() commits.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
