// Stand-in for the support library's MultiDexApplication: the framework's Application (one dex here).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
