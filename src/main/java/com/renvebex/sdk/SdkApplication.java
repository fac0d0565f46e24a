/*
 * Holds process-wide singletons. The application instance is set in the constructor, and the links
 * and analytics managers are created in onCreate, so each static getter returns null before its
 * point. Subclasses supply the drawer items.
 */
package com.renvebex.sdk;

import android.app.Application;

import com.renvebex.sdk.manager.SdkGoogleAnalyticsManager;
import com.renvebex.sdk.manager.SdkLinksManager;
import com.renvebex.sdk.model.DrawerItem;

import java.util.List;

public abstract class SdkApplication extends Application
{
    private static SdkApplication m_instance = null;
    protected static SdkLinksManager            m_linksManager     = null;
    protected static SdkGoogleAnalyticsManager  m_googleAnalyticsManager = null;

    public static SdkApplication getInstance()
    {
        return m_instance;
    }

    public static SdkLinksManager getLinksManager()
    {
        return m_linksManager;
    }

    public static SdkGoogleAnalyticsManager getGoogleAnalyticsManager()
    {
        return m_googleAnalyticsManager;
    }

    protected SdkApplication()
    {
        super();

        m_instance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The managers are created only when absent, so an existing static instance is kept rather
        // than replaced.
        if (m_linksManager == null)
        {
            m_linksManager = new SdkLinksManager();
        }
        if (m_googleAnalyticsManager == null)
        {
            m_googleAnalyticsManager = new SdkGoogleAnalyticsManager(this);
        }
    }

    public abstract List<DrawerItem> getDrawerItems();
}
