package com.renvebex.sdk.utils;

import android.content.Context;
import android.util.Log;

public class CustomLogger
{
    /**
     * Debug log tagged with the calling context's class name.
     */
    public static void logD(Context context, String message)
    {
        Log.d(context.getClass().getSimpleName(), message);
    }
}
