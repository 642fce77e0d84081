// Stand-in for the photo SDK's EditorSaveSettings: where and how the camera and editor stand-ins
// write their result.
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.exif.modes.ExifModeCopyNothing;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

public class EditorSaveSettings extends Settings {
    /** The only policy the app uses: the source stays and a result is always written. */
    public enum SavePolicy {
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
    }

    public Directory directory = Directory.DCIM;
    public String folder = "";
    public String prefix = "";
    public int quality = 80;

    /** Output directory and the folder in it. */
    public EditorSaveSettings setExportDir(Directory directory, String folder) {
        this.directory = directory;
        this.folder = folder;
        return this;
    }

    /** The stand-ins write no EXIF data at all, which is what this mode asks. */
    public EditorSaveSettings setExifMode(ExifModeCopyNothing mode) {
        return this;
    }

    /** File name prefix. */
    public EditorSaveSettings setExportPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /** JPEG quality (0-100); the flag (the real SDK's own quality handling) has no use here. */
    public EditorSaveSettings setJpegQuality(int quality, boolean flag) {
        this.quality = quality;
        return this;
    }

    /** The stand-ins always keep the source and write a result, the one policy there is. */
    public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
        return this;
    }
}
