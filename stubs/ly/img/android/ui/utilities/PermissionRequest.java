// Stand-in for the photo SDK's PermissionRequest: asks the platform for a permission and hands the
// answer, which the host activity passes on, to the waiting Response.
package ly.img.android.ui.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionRequest {
    /** Request code of the SDK's permission requests. */
    public static final int REQUEST_CODE = 0x5D4;

    private static Response waiting;

    public interface Response {
        /** Granted. */
        void permissionGranted();

        /** Denied. */
        void permissionDenied();
    }

    /** Asks for {@code permission}; the answer goes to {@code response}. */
    public static void request(Activity activity, String permission, Response response) {
        waiting = response;
        activity.requestPermissions(new String[] {permission}, REQUEST_CODE);
    }

    /** The platform's answer, from the host's onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || waiting == null) {
            return;
        }
        final Response response = waiting;
        waiting = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            response.permissionGranted();
        } else {
            response.permissionDenied();
        }
    }
}
