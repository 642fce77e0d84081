/*
 * Classifies files into backup categories by extension or by MIME type, and maps extensions to
 * MIME types. Extension lookups extract the extension through FileUtil, then check the photo,
 * video, music and document lists in that order, falling back to Other. MIME lookups know only
 * photo and video types. The same extension arrays also drive suffix checks on whole paths such as
 * isPhotoPath.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.io.FileUtil;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.util.ArrayUtil;
import com.lanvavo.util.Util;

import java.nio.file.Path;

public class BackupCategoryHelper {

    /**
     * Shared by the photo MIME list and the jpg/jpeg mapping, so both stay in step.
     */
    public final static String JPEG_MIME_TYPE = "image/jpeg";

    private static final String[] PHOTOS_EXTENSIONS = {"jpg", "jpeg", "bmp", "png", "gif", "webp"};
    private static final String[] DOCUMENTS_EXTENSIONS = {"doc", "docx", "docm", "dotm", "dotx", "potm", "potx", "ppsm", "ppsx", "ppt", "pptm", "pptx", "xls", "xlsm", "xlsx", "xlsb", "pdf", "html", "htm", "txt"};
    private static final String[] VIDEOS_EXTENSIONS = {"mp4", "avi", "mkv", "mpeg", "mpg", "wmv", "m1v", "m2v", "mov", "mts", "ogm", "ogv", "ts", "webm"};
    private static final String[] MUSIC_EXTENSIONS = {"mp3", "ogg", "flac", "wav", "aac", "m4a", "m4p", "mp2", "oga", "sfm", "wma", "mid"};
    private static final String[] EMPTY = new String[]{};

    /**
     * Accepted MIME inputs; video/x-quicktime is recognized here although tryGetMimeType only ever
     * produces video/quicktime.
     */
    private static final String[] PHOTOS_MIME_TYPES = new String[]{JPEG_MIME_TYPE, "image/bmp", "image/png", "image/gif", "image/webp"};
    public static final String[] VIDEOS_MIME_TYPES = new String[]{"video/mp4", "video/avi", "video/x-matroska", "video/mpeg", "video/x-ms-wmv", "video/quicktime", "video/x-quicktime", "video/webm"};

    public static String tryGetMimeTypeFromFileExtension(String fileName) {
        String extension = FileUtil.getExtension(fileName);
        return tryGetMimeType(extension);
    }

    private static String tryGetMimeType(String extension) {
        switch (extension.toLowerCase()) {
            case "jpg":
            case "jpeg":
                return JPEG_MIME_TYPE;
            case "png":
                return "image/png";
            case "bmp":
                return "image/bmp";
            case "gif":
                return "image/gif";
            case "mp4":
                return "video/mp4";
            case "avi":
                return "video/avi";
            case "mkv":
                return "video/x-matroska";
            case "mov":
                return "video/quicktime";
            case "mpeg":
            case "mpg":
                return "video/mpeg";
            case "wmv":
                return "video/x-ms-wmv";
            case "webp":
                return "image/webp";
            case "webm":
                return "video/webm";
            default:
                return "*/*";
        }
    }

    /**
     * A null category counts the same as Other.
     */
    public static boolean isOtherOrUndefined(ClientAPIProtos.BackupCategory backupCategory) {
        return backupCategory == null || backupCategory == ClientAPIProtos.BackupCategory.Other;
    }

    public static boolean isPhotosOrVideos(ClientAPIProtos.BackupCategory backupCategory) {
        return backupCategory == ClientAPIProtos.BackupCategory.Photos || backupCategory == ClientAPIProtos.BackupCategory.Videos;
    }

    /**
     * Returns the shared static arrays, not copies, so a caller that writes into one changes that
     * list for every later lookup. A null category throws NullPointerException from the enum
     * switch, and Other and NoCategory get the empty array.
     */
    public static String[] getFileExtensionsOfCategory(ClientAPIProtos.BackupCategory backupCategory) {
        switch (backupCategory) {
            case Photos:
                return PHOTOS_EXTENSIONS;
            case Videos:
                return VIDEOS_EXTENSIONS;
            case Music:
                return MUSIC_EXTENSIONS;
            case Documents:
                return DOCUMENTS_EXTENSIONS;
            default:
                return EMPTY;
        }
    }

    private static ClientAPIProtos.BackupCategory getBackupCategory(Path path) {
        String fileExtension = FileUtil.getPathExtension(path);
        return getBackupCategoryFromFileExtension(fileExtension);
    }

    public static ClientAPIProtos.BackupCategory getBackupCategory(String fileName) {
        String fileExtension = FileUtil.getExtension(fileName);
        return getBackupCategoryFromFileExtension(fileExtension);
    }

    /**
     * Returns true if the mime type inputted belongs to either Photos or Videos categories.
     */
    public static boolean isPhotosOrVideosByMimeType(String mimeType) {
        // getBackupCategoryByMimeType never returns null, so this switch always has a value;
        // image/png gives Photos and true, audio/mpeg gives Other and false.
        switch (getBackupCategoryByMimeType(mimeType)) {
            case Photos:
            case Videos:
                return true;
            default:
                return false;
        }
    }

    /**
     * First match wins in the order photos, videos, music, documents; for example "mkv" is not in
     * the photo list, is found in the video list and returns Videos. An extension in no list
     * returns Other.
     */
    static ClientAPIProtos.BackupCategory getBackupCategoryFromFileExtension(String fileExtension) {
        if (ArrayUtil.containsIgnoreCase(PHOTOS_EXTENSIONS, fileExtension)) {
            return ClientAPIProtos.BackupCategory.Photos;
        }

        if (ArrayUtil.containsIgnoreCase(VIDEOS_EXTENSIONS, fileExtension)) {
            return ClientAPIProtos.BackupCategory.Videos;
        }

        if (ArrayUtil.containsIgnoreCase(MUSIC_EXTENSIONS, fileExtension)) {
            return ClientAPIProtos.BackupCategory.Music;
        }

        if (ArrayUtil.containsIgnoreCase(DOCUMENTS_EXTENSIONS, fileExtension)) {
            return ClientAPIProtos.BackupCategory.Documents;
        }

        return ClientAPIProtos.BackupCategory.Other;
    }

    /**
     * Audio and document MIME types are not recognized and return Other, so this is narrower than
     * the extension lookup.
     */
    public static ClientAPIProtos.BackupCategory getBackupCategoryByMimeType(String mimeType) {
        if (ArrayUtil.containsIgnoreCase(PHOTOS_MIME_TYPES, mimeType)) {
            return ClientAPIProtos.BackupCategory.Photos;
        }

        if (ArrayUtil.containsIgnoreCase(VIDEOS_MIME_TYPES, mimeType)) {
            return ClientAPIProtos.BackupCategory.Videos;
        }

        return ClientAPIProtos.BackupCategory.Other;
    }


    /**
     * NoCategory acts as a wildcard that accepts every path; any other category must equal the one
     * derived from the extension, so Other accepts files with unlisted extensions.
     */
    public static boolean isPartOfBackupCategory(Path path, ClientAPIProtos.BackupCategory backupCategory) {
        return backupCategory == ClientAPIProtos.BackupCategory.NoCategory || backupCategory == BackupCategoryHelper.getBackupCategory(path);
    }

    public static boolean isPartOfBackupCategory(String path, ClientAPIProtos.BackupCategory backupCategory) {
        return backupCategory == ClientAPIProtos.BackupCategory.NoCategory || backupCategory == BackupCategoryHelper.getBackupCategory(path);
    }

    /**
     * Unlike getBackupCategory, this tests how the raw path ends against the photo list instead of
     * comparing an extracted extension.
     */
    public static boolean isPhotoPath(String filePath) {
        return filePathEndsWithACategoryExtension(getFileExtensionsOfCategory(ClientAPIProtos.BackupCategory.Photos), filePath);
    }

    public static boolean filePathEndsWithACategoryExtension(String[] fileExtensions, String filePath) {
        // The extension arrays are all lower case, so lower-casing the path makes the check
        // case-insensitive: "IMG.JPG" becomes "img.jpg" and matches ".jpg".
        String lowerCaseFilePath = Util.toLowerCase(filePath);
        for (String extension : fileExtensions) {
            // The extension must follow a dot. "photo.jpg" matches, a name ending in "xjpg" does
            // not.
            if (lowerCaseFilePath.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
