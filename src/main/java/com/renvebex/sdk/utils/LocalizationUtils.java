package com.renvebex.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.renvebex.sdk.content.SdkDefines;
import com.renvebex.sdk.content.SdkSettingsManager;

import java.util.Locale;

public class LocalizationUtils
{
    /**
     * The locale of the language stored under "language", else the device's.
     */
    public static Locale getLocale(Context context)
    {
        Integer language = SdkSettingsManager.getInstance(context).get("language");
        if (language != null)
        {
            switch (language)
            {
                case SdkDefines.Languages.ENGLISH:
                    return Locale.ENGLISH;
                case SdkDefines.Languages.GERMAN:
                    return Locale.GERMAN;
                case SdkDefines.Languages.FRENCH:
                    return Locale.FRENCH;
            }
        }
        // The system configuration keeps the device's locale; the app's own is changed in place.
        return Resources.getSystem().getConfiguration().locale;
    }
}
