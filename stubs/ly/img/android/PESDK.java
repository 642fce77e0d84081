// Stand-in for the photo SDK's PESDK (img.ly PhotoEditor SDK): keeps the application context.
package ly.img.android;

import android.app.Application;
import android.content.Context;

public class PESDK {
    private static Context appContext;

    public static void init(Application application) {
        appContext = application;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
