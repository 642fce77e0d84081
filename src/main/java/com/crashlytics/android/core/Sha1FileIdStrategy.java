/*
 * Identifies a file by the SHA-1 of its contents, reading the file through a buffered stream that
 * is closed whether or not hashing succeeds; a path that cannot be opened raises
 * FileNotFoundException to the caller.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class Sha1FileIdStrategy implements BinaryImagesConverter.FileIdStrategy {
    Sha1FileIdStrategy() {
    }

    @Override
    public String createId(File file) throws FileNotFoundException {
        return getFileSHA(file.getPath());
    }

    private static String getFileSHA(String str) throws FileNotFoundException {
        // Declared outside the try so the finally block can reach it even when opening the file
        // fails.
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(str));
            return CommonUtils.sha1(bufferedInputStream);
        } finally {
            CommonUtils.closeQuietly(bufferedInputStream);
        }
    }
}
