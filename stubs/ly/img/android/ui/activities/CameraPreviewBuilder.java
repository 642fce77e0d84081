// Stand-in for the photo SDK's CameraPreviewBuilder: starts the camera stand-in with the settings,
// first asking for the camera permission through PermissionRequest when it is missing.
package ly.img.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.utilities.PermissionRequest;

public class CameraPreviewBuilder {
    private final Intent intent;

    public CameraPreviewBuilder(Activity activity) {
        intent = new Intent(activity, CameraPreviewActivity.class);
    }

    public CameraPreviewBuilder setSettingsList(SettingsList settingsList) {
        intent.putExtra(PhotoEditorActivity.SETTINGS_LIST, settingsList);
        return this;
    }

    /** Starts the camera; without the permission it starts once granted, and an activity that is a
     * PermissionRequest.Response hears the answer. */
    public void startActivityForResult(final Activity activity, final int requestCode) {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        PermissionRequest.request(activity, Manifest.permission.CAMERA, new PermissionRequest.Response() {
            @Override
            public void permissionGranted() {
                activity.startActivityForResult(intent, requestCode);
                if (activity instanceof PermissionRequest.Response) {
                    ((PermissionRequest.Response) activity).permissionGranted();
                }
            }

            @Override
            public void permissionDenied() {
                if (activity instanceof PermissionRequest.Response) {
                    ((PermissionRequest.Response) activity).permissionDenied();
                }
            }
        });
    }
}
