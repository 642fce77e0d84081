// Stand-in for the support library's AppCompatActivity: a thin class over the framework's Activity;
// a(Toolbar) makes the toolbar the action bar, g() returns that action bar (null when there is none).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar g() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
