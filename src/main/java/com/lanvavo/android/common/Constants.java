/*
 * Compile-time constants for the production package name and content URI, taken from
 * ContentProviderHelper with the non-dev variant.
 */
package com.lanvavo.android.common;

import android.net.Uri;

import com.lanvavo.android.content.ContentProviderHelper;

public final class Constants {

	public static final String packageName = ContentProviderHelper.getPackageName(false);
	public static final String contentUriString = ContentProviderHelper.getContentUri(false);
    /**
     * Parsed once at class load; it must be declared after contentUriString, or the field it reads
     * would still be null.
     */
    public static final Uri contentUri = Uri.parse(contentUriString);


}
