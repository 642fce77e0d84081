// Stand-in for the photo SDK's CameraSettings: where the camera stand-in writes the picture it takes.
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

public class CameraSettings extends Settings {
    public Directory directory = Directory.DCIM;
    public String folder = "";
    public String prefix = "";

    /** Output directory and the folder in it. */
    public CameraSettings setExportDir(Directory directory, String folder) {
        this.directory = directory;
        this.folder = folder;
        return this;
    }

    /** File name prefix. */
    public CameraSettings setExportPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }
}
