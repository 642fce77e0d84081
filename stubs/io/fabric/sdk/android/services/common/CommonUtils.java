// Stand-in for Fabric's CommonUtils: sha1(InputStream) gives the SHA-1 hex of the stream's content,
// closeQuietly(Closeable) closes quietly (null allowed).
package io.fabric.sdk.android.services.common;

import com.google.common.io.BaseEncoding;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The sha1 helper reads the stream to its end in 8 KiB chunks but never closes it, and read errors
 * surface as UncheckedIOException.
 */
public class CommonUtils {

    public static String sha1(InputStream stream) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return BaseEncoding.base16().lowerCase().encode(digest.digest());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
