/*
 * Opens the main activity when the SDK splash screen proceeds. On retry it first makes sure a
 * selected publisher is stored, then proceeds the same way.
 */
package com.renvebex.ui.activities;

import android.content.Intent;

import com.renvebex.content.SettingsManager;
import com.renvebex.sdk.activity.SdkSplashActivity;
import com.renvebex.sdk.model.LinkContext;

public class SplashActivity extends SdkSplashActivity {
    @Override
    protected void proceed() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void retry() {
        // fall back to the default publisher when none is selected yet
        SettingsManager settings = SettingsManager.getInstance(this);
        LinkContext publisher = settings.getObject("link_context_selected", LinkContext.class);
        // Only an empty selection is replaced, so a publisher the user already picked is kept. The
        // default is also written back so later reads find it.
        if (publisher == null) {
            publisher = settings.getDefaultLinkContext(this);
            settings.setObject("link_context_selected", publisher);
        }

        proceed();
    }
}
