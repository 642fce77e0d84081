/*
 * Calls AndroidUtil.reportFullyDrawn, starts MainActivity with an explicit intent carrying no
 * action, and finishes itself so it leaves the back stack.
 */
package com.lanvavo.collage.photo.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvavo.android.common.util.AndroidUtil;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidUtil.reportFullyDrawn(this);
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
