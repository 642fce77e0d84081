// Stand-in for the photo SDK's Directory: a public picture directory of the device.
package ly.img.android.sdk.models.constant;

import android.os.Environment;

import java.io.File;

public enum Directory {
    DCIM(Environment.DIRECTORY_DCIM);

    private final String type;

    Directory(String type) {
        this.type = type;
    }

    /** The folder {@code name} inside this directory. */
    public File file(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(type), name);
    }
}
