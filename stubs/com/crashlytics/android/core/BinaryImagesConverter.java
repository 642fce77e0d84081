// Stand-in for Crashlytics' BinaryImagesConverter: only the FileIdStrategy it declares.
package com.crashlytics.android.core;

import java.io.File;
import java.io.IOException;

class BinaryImagesConverter {

    interface FileIdStrategy {
        String createId(File file) throws IOException;
    }
}
