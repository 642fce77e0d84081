/*
 * Hosts the consent screen by setting the layout, toolbar and title. On first creation it adds the
 * fragment a subclass supplies to the fragment container under the tag fragment_current. It also
 * inflates the privacy menu, and choosing any item in it closes the activity.
 */
package com.lanvavo.android.ui.consent.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanvavo.android.common.R;
import com.lanvavo.android.helper.ToolbarHelper;

public abstract class BaseConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consent);
        ToolbarHelper.setupToolbar(this);
        setTitle(R.string.privacy_settings);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createConsentFragment(), "fragment_current")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_privacy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not inspected; any selection finishes the activity.
        finish();
        return true;
    }

    protected abstract ConsentFragment createConsentFragment();
}
