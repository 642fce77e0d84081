// Stand-in for the support library's FragmentActivity: a thin class over the framework's Activity;
// f() gives its fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }
}
