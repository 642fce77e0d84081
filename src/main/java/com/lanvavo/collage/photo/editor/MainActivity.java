/*
 * Launcher flow for the photo editor. On first use it runs the consent check, may show a rate
 * dialog, then opens either the editor, for an image sent with the EDIT action, or the camera.
 * Camera results (request 1) are passed to the media scanner and lead to a dialog offering to send
 * the image to the companion app. Editor results (request 2) are sent there directly when it is
 * installed. dialogShowing links onResume to these dialogs, so the camera is not relaunched while
 * one is open.
 */
package com.lanvavo.collage.photo.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lanvavo.android.ui.consent.view.ContentProviderConsentActivity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;

import ly.img.android.PESDK;
import ly.img.android.sdk.exif.modes.ExifModeCopyNothing;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.CameraPreviewBuilder;
import ly.img.android.ui.activities.PhotoEditorBuilder;
import ly.img.android.ui.utilities.PermissionRequest;

public class MainActivity extends Activity implements PermissionRequest.Response {
    /**
     * Set while the export dialog is up so onResume launches nothing over it; the No and cancel
     * paths of both dialogs clear it.
     */
    private boolean dialogShowing = false;
    /**
     * Set by setupAppRate in onCreate and read in onResume.
     */
    private AppRate appRate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // FIRST_USE defaults to true, so the consent check runs on the first launch only; apply
        // writes the false flag asynchronously.
        boolean firstTime = p.getBoolean("FIRST_USE", true);
        if (firstTime) {
            ContentProviderConsentActivity.showIfRequired(this);
            final SharedPreferences.Editor edit = p.edit();
            edit.putBoolean("FIRST_USE", false);
            edit.apply();
        }

        setupAppRate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs again whenever a launched activity returns. So the camera or editor keeps
        // reopening until the activity finishes or a dialog is showing.
        if (!dialogShowing) {
            if (appRate.shouldShowRateDialog()) {
                // Only buttons other than positive continue to the camera or editor; after a
                // positive click nothing is launched from here.
                AppRate.with(this)
                    .setOnClickButtonListener(new OnClickButtonListener() {
                        @Override
                        public void onClickButton(int which) {
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                startEditorOrCamera();
                            }
                        }
                    })
                    .showRateDialog(this);
            } else {
                startEditorOrCamera();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the camera launched in startEditorOrCamera and 2 from the
        // editor in editImage. Any other result, including a camera cancel without data, finishes
        // the activity.
        super.onActivityResult(requestCode, resultCode, data);
        // This is how you handle the result of the camera preview
        if (resultCode == RESULT_OK && requestCode == 1) {

            // Get the result image path from the SDK
            final String resultPath = data.getStringExtra("RESULT_IMAGE_PATH");
            final String sourcePath = data.getStringExtra("SOURCE_IMAGE_PATH");

            // scan the new image, so it will be in the gallery
            if (resultPath != null) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(resultPath))));
            }
            // scan the source image, so it will be updated in the image gallery of the device.
            if (sourcePath != null) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sourcePath))));
            }
            // String concatenation shows a null resultPath as the text "null".
            Toast.makeText(PESDK.getAppContext(),
                "Image saved on: " + resultPath, Toast.LENGTH_LONG).show();

            // resultPath is passed even when null; the dialog's Yes then sends nothing.
            showExportDialog(resultPath);
        } else if (resultCode == RESULT_CANCELED && requestCode == 1 && data != null) {
            // Only a toast here, so the onResume that follows opens the camera or editor again.
            final String sourcePath = data.getStringExtra("SOURCE_IMAGE_PATH");
            Toast.makeText(PESDK.getAppContext(),
                "Editor canceled, sourceType image is:\n" + sourcePath, Toast.LENGTH_LONG).show();
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // Editor has saved an Image.

            final String resultPath = data.getStringExtra("RESULT_IMAGE_PATH");
            final String sourcePath = data.getStringExtra("SOURCE_IMAGE_PATH");
            System.out.println("EditAction: resultPath: " + resultPath + " sourcePath:" + sourcePath);

            // scan the new image, so it will be in the gallery
            if (resultPath != null) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(resultPath))));
            }
            // scan the source image, so it will be updated in the image gallery of the device.
            if (sourcePath != null) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sourcePath))));
            }
            Toast.makeText(PESDK.getAppContext(), "Image saved on: " + resultPath, Toast.LENGTH_LONG).show();

            // send the image to the companion app
            Intent lanvavo = getPackageManager().getLaunchIntentForPackage("com.lanvavo.android");
            // The activity finishes and forwards a file Uri with the SAVE_IMAGE action only when
            // both the app and a path exist. Otherwise it stays, and onResume reopens the editor
            // on the same incoming EDIT intent.
            if (lanvavo != null && resultPath != null) {
                final Uri uri = Uri.fromFile(new File(resultPath));
                lanvavo.setAction("com.lanvavo.action.SAVE_IMAGE");
                lanvavo.putExtra(Intent.EXTRA_STREAM, uri);
                lanvavo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // finish() only marks the activity for closing, so the startActivity call right
                // after it still runs.
                finish();
                startActivity(lanvavo);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
        final int[] grantResults) {
        // Pass the result to the SDK's permission handling
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted() {
    }

    @Override
    public void permissionDenied() {
        // A denied permission ends the activity and then terminates the whole process.
        finish();
        System.exit(0);
    }

    private void startEditorOrCamera() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        // Any other action opens the camera, including SplashActivity's explicit intent, whose
        // action is null.
        if (action != null && action.equals("com.lanvavo.action.EDIT")) {
            System.out.println("EditAction: Handling intent");
            editImage(intent);
        } else {
            // Creating new asset settings instance to handle export settings
            SettingsList settingsList = new SettingsList();
            // The file prefix "camera_" will be used to generate a file name
            settingsList
                .getSettingsModel(CameraSettings.class)
                .setExportDir(Directory.DCIM, "Sample-photo-editor")
                .setExportPrefix("camera_")
                .getSettingsModel(EditorSaveSettings.class)
                .setExportDir(Directory.DCIM, "Sample-photo-editor")
                .setExifMode(new ExifModeCopyNothing())
                .setExportPrefix("result_")
                .setJpegQuality(80, false)
                .setSavePolicy(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT);

            // Now we know what we have to do, so open the camera
            new CameraPreviewBuilder(this)
                .setSettingsList(settingsList)
                .startActivityForResult(this, 1);
        }
    }

    /**
     * A missing extras bundle or a non-Uri extra throws, and the catch finishes the activity; a
     * null Uri does nothing.
     */
    private void editImage(final Intent intent) {
        try {
            final Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            if (uri != null) {
                final String path = uri.getPath();

                // Creating new asset settings instance to handle export settings
                final SettingsList settingsList = new SettingsList();
                // Set the source path of the image to edit
                // The file prefix "result_" will be used to generate a file name
                settingsList
                    .getSettingsModel(EditorLoadSettings.class)
                    .setImageSourcePath(path, true)
                    .getSettingsModel(EditorSaveSettings.class)
                    .setExportDir(Directory.DCIM, "Sample-photo-editor")
                    .setExportPrefix("result_")
                    .setExifMode(new ExifModeCopyNothing())
                    .setSavePolicy(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT);

                // Start the photo editor ui
                new PhotoEditorBuilder(this)
                    .setSettingsList(settingsList)
                    .startActivityForResult(this, 2);
            }
        } catch (Exception e) {
            //images not sent as Intent.EXTRA_STREAM
            finish();
        }
    }

    /**
     * Offers to send the saved image to the companion app. No, and Back through the cancel
     * listener, clear dialogShowing and open the camera again.
     */
    private void showExportDialog(final String path) {
        // onActivityResult runs before onResume, so setting this first stops onResume from opening
        // the camera under the dialog.
        dialogShowing = true;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // dismiss() does not fire the OnCancelListener below, so only the export starts.
                dialog.dismiss();

                // Without the companion app, the install prompt follows, and dialogShowing stays
                // true until that prompt's No or cancel.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.lanvavo.android");
                if (intent == null) {
                    showInstallDialog();
                } else {

                    // With a null path the dialog closes but dialogShowing stays true, so later
                    // onResume calls launch nothing.
                    if (path != null) {

                        final Uri uri = Uri.fromFile(new File(path));
                        intent.setAction("com.lanvavo.action.SAVE_IMAGE");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        finish();
                        startActivity(intent);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Clearing the flag before restarting lets later onResume calls run the normal
                // flow again.
                dialogShowing = false;
                startEditorOrCamera();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                dialogShowing = false;
                startEditorOrCamera();
            }
        });

        builder.setMessage(R.string.export_to_lanvavo);

        builder.create().show();
    }

    /**
     * Offers the companion app's store listing. No and cancel clear dialogShowing but, unlike the
     * export dialog, start no camera themselves.
     */
    private void showInstallDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            // dialogShowing is left true here, so onResume starts nothing after the user returns
            // from the store.
            public void onClick(DialogInterface dialog, int id) {
                try {
                    startActivity((new Intent(Intent.ACTION_VIEW)).setData(Uri.parse("market://details?id=com.lanvavo.android")));
                } catch (ActivityNotFoundException e) {
                    // no app store available to open the listing
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialogShowing = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                dialogShowing = false;
            }
        });

        builder.setMessage(R.string.install_lanvavo);

        builder.create().show();
    }

    /**
     * Uses a launch-count threshold of 5, no install-day minimum and a remind interval of 2, with
     * a later button; monitor records this launch for the check in onResume.
     */
    private void setupAppRate() {
        appRate = AppRate.with(this);
        appRate
            .setInstallDays(0)
            .setLaunchTimes(5)
            .setRemindInterval(2)
            .setShowLaterButton(true)
            .setDebug(false)
            .monitor();
    }
}
