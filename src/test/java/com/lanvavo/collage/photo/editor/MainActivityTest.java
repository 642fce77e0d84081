/*
 * Drives MainActivity through its real sequence: SplashActivity starts it, and it then starts the
 * camera or editor activity. runStandIn builds that activity from the recorded intent, saves or
 * cancels, and hands the result back to MainActivity in Android's order. Assertions then read what
 * followed from the shadow application: media-scan broadcasts, toasts, the export, install and
 * rate dialogs, and the intents sent to the companion package or the store. The queue of started
 * intents is consumed one entry at a time, so the helpers that pop it must be called in the order
 * shown.
 */
package com.lanvavo.collage.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.lanvavo.android.helper.FreshProcess;

import hotchemi.android.rate.AppRate;

import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.CameraPreviewActivity;
import ly.img.android.ui.activities.PhotoEditorActivity;
import ly.img.android.ui.utilities.PermissionRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package of the companion app. Whether a launcher activity is registered under it decides
     * what accepting the export does.
     */
    private static final String COMPANION = "com.lanvavo.android";
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the input JPEG for the edit test and is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void grant() throws Exception {
        // Process-wide state left by earlier tests is reset. Camera permission is granted up front
        // so launches go straight to the camera unless a test denies it.
        FreshProcess.reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Registers an activity under the companion package together with a MAIN/LAUNCHER filter, so a
     * lookup of that package's launcher entry resolves and the companion counts as installed.
     */
    private void installCompanion() {
        ComponentName c = new ComponentName(COMPANION, COMPANION + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    private ActivityController<MainActivity> launch() {
        // The splash runs first because MainActivity is built from the intent the splash started;
        // next also checks that this intent targets MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
    }

    /**
     * Pops exactly one started intent and fails unless it names the given class.
     */
    private Intent next(Class<?> type) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Runs the stand-in on the intent MainActivity started; Save or Back; hands the result back. */
    private Intent runStandIn(ActivityController<MainActivity> main, Class<? extends PhotoEditorActivity> type,
        boolean save) {
        // The intent MainActivity started is reused unchanged, so the editor activity reads the
        // same settings and source MainActivity put in it.
        Intent started = next(type);
        PhotoEditorActivity standIn = Robolectric.buildActivity(type, started).setup().get();
        if (save) {
            standIn.save();
        } else {
            standIn.onBackPressed();
        }
        // MainActivity is paused before the result arrives and resumed afterwards, as Android
        // delivers onActivityResult before onResume.
        main.pause();
        Intent data = shadowOf(standIn).getResultIntent();
        // Passing the recorded intent lets the shadow match it to the request code it was started
        // with.
        shadowOf(main.get()).receiveResult(started, shadowOf(standIn).getResultCode(), data);
        // A result handler that finished MainActivity, such as one that sends to the companion,
        // leaves it unresumed.
        if (!main.get().isFinishing()) {
            main.resume();
        }
        return data;
    }

    /** The earliest of the activities started since the last look. */
    private Intent firstStarted() {
        Intent first = null;
        // Drains every queued intent and keeps the one popped last. getNextStartedActivity hands
        // out the newest first, so the last one popped is the earliest started; the queue ends up
        // empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; first = i) {
        }
        return first;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the click's handlers and what they post, so started intents and new dialogs
        // can be checked at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertScannedAndToasted(String result, String source) {
        // The first broadcast must be a media scan of the result file, and the second must carry
        // the source file's URI.
        List<Intent> scans = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
        assertEquals(Uri.fromFile(new File(result)), scans.get(0).getData());
        assertEquals(Uri.fromFile(new File(source)), scans.get(1).getData());
        assertEquals("Image saved on: " + result, ShadowToast.getTextOfLatestToast());
    }

    private static void assertSentToCompanion(Intent sent, String path) {
        assertEquals("com.lanvavo.action.SAVE_IMAGE", sent.getAction());
        assertEquals(COMPANION, sent.getComponent().getPackageName());
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void cameraResultIsScannedToastedAndOffered() {
        ActivityController<MainActivity> main = launch();
        // peek leaves the camera intent queued so runStandIn can still pop it. Its serialized
        // settings must request save quality 80.
        Intent camera = shadowOf(app).peekNextStartedActivity();
        SettingsList settings = (SettingsList) camera.getSerializableExtra(PhotoEditorActivity.SETTINGS_LIST);
        assertEquals(80, settings.getSettingsModel(EditorSaveSettings.class).quality);

        // Saving returns two paths: the result, a result_ file in a Sample-photo-editor folder,
        // and the captured source, a camera_ file. Both must exist.
        Intent data = runStandIn(main, CameraPreviewActivity.class, true);
        File result = new File(data.getStringExtra("RESULT_IMAGE_PATH"));
        File source = new File(data.getStringExtra("SOURCE_IMAGE_PATH"));
        assertEquals("Sample-photo-editor", result.getParentFile().getName());
        assertTrue(result.getName().startsWith("result_") && result.isFile());
        assertTrue(source.getName().startsWith("camera_") && source.isFile());
        assertScannedAndToasted(result.getPath(), source.getPath());
        // After saving, the export question is shown and nothing is started until it is answered.
        AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(export.isShowing());
        assertEquals(app.getString(R.string.export_to_lanvavo), shadowOf(export).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exportYesSendsToInstalledCompanionAndFinishes() {
        // Registered before launch so the companion is found when the export is accepted.
        installCompanion();
        ActivityController<MainActivity> main = launch();
        String result = runStandIn(main, CameraPreviewActivity.class, true).getStringExtra("RESULT_IMAGE_PATH");
        // Accepting the export sends the result straight to the companion, starts nothing else and
        // finishes MainActivity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertSentToCompanion(shadowOf(app).getNextStartedActivity(), result);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void exportYesWithoutCompanionOffersStoreAndNoReopensCamera() {
        ActivityController<MainActivity> main = launch();
        runStandIn(main, CameraPreviewActivity.class, true);
        // Without the companion, accepting the export first asks whether to install it and starts
        // nothing. Accepting that opens the store page for the companion's package.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.install_lanvavo), shadowOf(install).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        click(install, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.lanvavo.android"),
            shadowOf(app).getNextStartedActivity().getData());

        // A fresh launch covers the other answer: declining the export reopens the camera and
        // keeps MainActivity running.
        main = launch();
        runStandIn(main, CameraPreviewActivity.class, true);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        next(CameraPreviewActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void editOpensEditorAndSendsResultToCompanion() throws Exception {
        installCompanion();
        File image = tmp.newFile("in.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8×8 JPEG is written so the input file holds actual image data.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An EDIT intent with an image in EXTRA_STREAM opens the editor instead of the camera. The
        // source path reported back is that input file.
        Intent edit = new Intent(app, MainActivity.class).setAction("com.lanvavo.action.EDIT")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, edit).setup();
        Intent data = runStandIn(main, PhotoEditorActivity.class, true);
        String result = data.getStringExtra("RESULT_IMAGE_PATH");
        assertEquals(image.getPath(), data.getStringExtra("SOURCE_IMAGE_PATH"));
        assertScannedAndToasted(result, image.getPath());
        // The send to the companion is the earliest intent started after the result, and
        // MainActivity then finishes.
        assertSentToCompanion(firstStarted(), result);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void editWithoutExtrasAndOtherOutcomesFinishCameraCancelToastsSource() {
        Intent edit = new Intent(app, MainActivity.class).setAction("com.lanvavo.action.EDIT");
        // An EDIT intent without an image finishes MainActivity during setup.
        assertTrue(Robolectric.buildActivity(MainActivity.class, edit).setup().get().isFinishing());

        ActivityController<MainActivity> main = launch();
        // Backing out of the camera activity still returns the source path, which the cancel toast
        // shows after a newline. MainActivity stays open.
        String source = runStandIn(main, CameraPreviewActivity.class, false).getStringExtra("SOURCE_IMAGE_PATH");
        assertEquals("Editor canceled, sourceType image is:\n" + source, ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());

        // A cancel that carries no data finishes MainActivity.
        main.get().onActivityResult(1, MainActivity.RESULT_CANCELED, null);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void rateDialogShowsOnFifthLaunchAndItsAnswersLeadOn() {
        // The first four launches each go straight to the camera; the dialog is expected from the
        // fifth launch on.
        for (int i = 0; i < 4; i++) {
            launch();
            next(CameraPreviewActivity.class);
        }
        int[] answers = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int which : answers) {
            // Clearing the stored remind interval and the agree flag lets the dialog show again,
            // so each of the three answers is tried on its own launch.
            app.getSharedPreferences("android_rate_pref_file", 0).edit().remove("android_rate_remind_interval").commit();
            AppRate.with(app).clearAgreeShowDialog();
            launch();
            AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Rate this app", shadowOf(rate).getTitle());
            // While the dialog is up, the camera has not been started.
            assertNull(shadowOf(app).getNextStartedActivity());
            click(rate, which);
            // Rating opens a VIEW intent and nothing else, while the neutral and negative answers
            // go on to the camera.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
                assertNull(shadowOf(app).getNextStartedActivity());
            } else {
                next(CameraPreviewActivity.class);
            }
        }
    }

    @Test
    public void deniedCameraPermissionClosesAppGrantedOpensCamera() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = launch().get();
        // Launching without the camera permission asks for it; the started intents are cleared so
        // later checks see only what the answer causes.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(PermissionRequest.REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);
        SecurityManager old = System.getSecurityManager();
        // System.exit would end the test JVM, so this manager allows everything else and turns
        // exit into an exception carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onRequestPermissionsResult(PermissionRequest.REQUEST_CODE, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
            // Reached only if the denial returned without calling System.exit.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The security manager is process-wide, so the previous one is restored even when an
            // assertion fails.
            System.setSecurityManager(old);
        }
        // exit threw, so no code after it ran; MainActivity finishing shows finish was called
        // before the exit.
        assertTrue(main.isFinishing());

        main = launch().get();
        shadowOf(app).clearNextStartedActivities();
        // On a new launch, granting opens the camera and leaves MainActivity open.
        main.onRequestPermissionsResult(PermissionRequest.REQUEST_CODE, new String[] {Manifest.permission.CAMERA},
            new int[] {PackageManager.PERMISSION_GRANTED});
        next(CameraPreviewActivity.class);
        assertFalse(main.isFinishing());
    }
}
