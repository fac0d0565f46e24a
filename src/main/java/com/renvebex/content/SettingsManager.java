/*
 * Supplies the app's subclass of the SDK settings manager, together with the publisher used when
 * the user picks none.
 */
package com.renvebex.content;

import android.content.Context;

import com.renvebex.R;
import com.renvebex.sdk.content.SdkDefines;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.LinkContext;

/**
 * The app's settings: the same single instance that SdkSettingsManager.getInstance returns, since
 * the Application creates this one first.
 */
public class SettingsManager extends SdkSettingsManager
{
    protected SettingsManager(Context context)
    {
        super(context);
    }

    public static SettingsManager getInstance(Context context)
    {
        // A plain SdkSettingsManager made earlier is replaced too, because it fails this check.
        if (!(m_instance instanceof SettingsManager))
        {
            // The result is not kept because the constructor stores the new object in m_instance
            // itself.
            new SettingsManager(context);
        }
        return (SettingsManager) m_instance;
    }

    /**
     * Each call returns a new LinkContext with the default id and the localised default publisher
     * name.
     */
    public LinkContext getDefaultLinkContext(Context context)
    {
        LinkContext linkContext = new LinkContext();
        linkContext.ID = SdkDefines.LINK_CONTEXT_ID_DEFAULT;
        linkContext.Name = context.getString(R.string.publisher_name_default);
        return linkContext;
    }
}
