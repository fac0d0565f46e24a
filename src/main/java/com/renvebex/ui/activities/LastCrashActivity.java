/*
 * When the SDK last-crash screen proceeds, it opens the main activity; this screen is not finished
 * here.
 */
package com.renvebex.ui.activities;

import android.content.Intent;

import com.renvebex.sdk.activity.SdkLastCrashActivity;

public class LastCrashActivity extends SdkLastCrashActivity {
    @Override
    protected void proceed() {
        Intent intent = new Intent(LastCrashActivity.this, MainActivity.class);
        startActivity(intent);
    }
}
