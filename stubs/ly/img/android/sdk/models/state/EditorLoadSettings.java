// Stand-in for the photo SDK's EditorLoadSettings: the image the editor stand-in opens.
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.Settings;

public class EditorLoadSettings extends Settings {
    public String path;

    /** Source image path; the flag (the real SDK's own handling of the source) has no use here. */
    public EditorLoadSettings setImageSourcePath(String path, boolean flag) {
        this.path = path;
        return this;
    }
}
