// Stand-in for the support library's FragmentManager: a thin wrapper of the framework's
// android.app.FragmentManager; a() begins a transaction.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
