/*
 * Applies the locale from LocalizationUtils to the activity's resources on creation and on every
 * configuration change, so resources loaded afterwards use that locale.
 */
package com.renvebex.sdk.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.renvebex.sdk.utils.LocalizationUtils;

import java.util.Locale;

public abstract class LocalizableActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // A configuration change brings the system locale back into the configuration, so the
        // chosen one is set again.
        setLanguage();
    }

    private void setLanguage()
    {
        // Any failure is only printed, and the activity keeps its current locale.
        try
        {
            Locale locale = LocalizationUtils.getLocale(this);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            // The shared configuration object is changed in place and then pushed back with the
            // current display metrics.
            resources.updateConfiguration(conf, dm);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
