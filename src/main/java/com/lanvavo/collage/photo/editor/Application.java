/*
 * Multidex-enabled Application subclass that initializes FabricHelper and then the PESDK photo
 * editor SDK when the process starts, before any activity is created.
 */
package com.lanvavo.collage.photo.editor;

import android.support.multidex.MultiDexApplication;

import com.lanvavo.android.common.helper.FabricHelper;

import ly.img.android.PESDK;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FabricHelper.init(this);

        // Create a photo sdk instance
        PESDK.init(this);
    }
}
