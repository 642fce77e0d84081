// Stand-in for the support library's ViewCompat: animate(View) is the framework's View.animate().
package android.support.v4.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class ViewCompat {

    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }
}
