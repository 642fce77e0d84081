// Stand-in for the photo SDK's editor screen (the real one renders the edits): it opens the image
// EditorLoadSettings names and shows one "Save" button, which writes it where EditorSaveSettings
// asks and returns RESULT_OK with RESULT_IMAGE_PATH and SOURCE_IMAGE_PATH; Back returns
// RESULT_CANCELED with SOURCE_IMAGE_PATH.
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

public class PhotoEditorActivity extends Activity {
    /** Intent extra holding the SettingsList. */
    public static final String SETTINGS_LIST = "SETTINGS_LIST";

    protected SettingsList settingsList;
    protected String sourcePath;
    protected Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsList = (SettingsList) getIntent().getSerializableExtra(SETTINGS_LIST);
        try {
            load();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> save());
        setContentView(save);
    }

    /** Opens the source image. */
    protected void load() throws IOException {
        sourcePath = settingsList.getSettingsModel(EditorLoadSettings.class).path;
        image = BitmapFactory.decodeFile(sourcePath);
        if (image == null) {
            throw new IOException("no image at " + sourcePath);
        }
    }

    /** Writes the result and returns it. */
    public void save() {
        final EditorSaveSettings s = settingsList.getSettingsModel(EditorSaveSettings.class);
        try {
            final File result = write(image, s.directory, s.folder, s.prefix, s.quality);
            setResult(RESULT_OK, new Intent().putExtra("RESULT_IMAGE_PATH", result.getPath())
                .putExtra("SOURCE_IMAGE_PATH", sourcePath));
        } catch (IOException e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("SOURCE_IMAGE_PATH", sourcePath));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("SOURCE_IMAGE_PATH", sourcePath));
        finish();
    }

    /** Writes {@code image} as JPEG to folder/prefix + time + ".jpg" in the directory. */
    static File write(Bitmap image, Directory directory, String folder, String prefix, int quality)
        throws IOException {
        final File dir = directory.file(folder);
        dir.mkdirs();
        final File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!image.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("not written: " + file);
            }
        }
        return file;
    }
}
