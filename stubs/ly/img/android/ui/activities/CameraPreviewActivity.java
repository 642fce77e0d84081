// Stand-in for the photo SDK's camera screen (the real one drives the device camera): as it opens
// it takes a small solid-colour picture and writes it where CameraSettings asks, as the source;
// then it behaves as the editor stand-in on that picture.
package ly.img.android.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import ly.img.android.sdk.models.state.CameraSettings;

public class CameraPreviewActivity extends PhotoEditorActivity {
    @Override
    protected void load() throws IOException {
        final CameraSettings s = settingsList.getSettingsModel(CameraSettings.class);
        image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        sourcePath = write(image, s.directory, s.folder, s.prefix, 100).getPath();
    }
}
