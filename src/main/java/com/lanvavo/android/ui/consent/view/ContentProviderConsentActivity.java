/*
 * Opens the consent screen for users in an EU country and backs it with the content-provider
 * fragment. showIfRequired checks the country and calls launch. launch first asks the provider to
 * accept all consents when the country is not in the EU, then starts this activity.
 */
package com.lanvavo.android.ui.consent.view;

import android.app.Activity;
import android.content.Intent;

import com.lanvavo.android.common.Constants;
import com.lanvavo.android.common.util.AndroidUtil;
import com.lanvavo.logging.Logger;

public class ContentProviderConsentActivity extends BaseConsentActivity {

    public static void showIfRequired(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (AndroidUtil.isEuCountry(activity)) {
                launch(activity);
            }
        } catch (Throwable error) {
            // Any error while checking the country or starting the activity is logged, and the
            // screen is not shown.
            Logger.error(error);
        }
    }

    public static void launch(Activity activity) {
        // Reached from showIfRequired only for EU countries, where this call does nothing. A
        // direct launch from outside the EU accepts all consents before the screen opens.
        acceptAllConsentsForNonEuUsers(activity);
        Intent intent = new Intent(activity, ContentProviderConsentActivity.class);
        intent.putExtra("SourceActivity", "ContentProviderConsentActivity");
        activity.startActivity(intent);
    }

    private static void acceptAllConsentsForNonEuUsers(Activity activity) {
        if (!AndroidUtil.isEuCountry(activity)) {
            activity
                    .getContentResolver()
                    .call(
                        Constants.contentUri,
                        "acceptAllConsentsForNonEUUsers",
                        null,
                        null
                    );
        }
    }

    @Override
    protected ConsentFragment createConsentFragment() {
        return new ContentProviderConsentFragment();
    }
}
