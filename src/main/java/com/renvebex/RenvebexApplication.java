/*
 * Sets up the app at process start and supplies its drawer entries. onCreate makes the app's
 * SettingsManager the settings instance, starts the image loader and ACRA crash reporting, and
 * installs a links manager before the SDK application starts. That links manager logs an analytics
 * event and opens each link in WebViewActivity. getDrawerItems builds the drawer on each call,
 * reading the current sizes of the scanned, saved and shared link lists.
 */
package com.renvebex;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvebex.content.SettingsManager;
import com.renvebex.sdk.LocalReportSender;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.manager.SdkLinksManager;
import com.renvebex.sdk.model.DrawerItem;
import com.renvebex.sdk.model.Link;
import com.renvebex.ui.activities.WebViewActivity;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: settings first, then the image loader, crash reports kept by
 * LocalReportSender, and a links manager that opens links in WebViewActivity.
 */
@ReportsCrashes(formKey = "")
public class RenvebexApplication extends SdkApplication
{
    @Override
    public void onCreate()
    {
        // Before anything reads settings, so that it is the one instance.
        SettingsManager.getInstance(this);

        // The image loader runs with the library's default configuration built from this context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // ACRA must be initialised before its error reporter can be asked for, and the sender set
        // here replaces the default one, so crash reports go to LocalReportSender.
        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new LocalReportSender(this));

        // Handed in before SdkApplication.onCreate, which keeps it.
        m_linksManager = new SdkLinksManager()
        {
            @Override
            protected void openLink(Activity context, Link link, String content, boolean useWebInAppView)
            {
                // The analytics event is sent before the web view starts, so it is logged even if
                // starting the activity fails.
                getGoogleAnalyticsManager().sendEventLinkOpen(link);
                // WebViewActivity gets both the link and the content to show.
                context.startActivity(WebViewActivity.getStartIntent(context, link, content));
            }
        };

        super.onCreate();
    }

    /**
     * Ids are SdkMainActivity's states; the link lists show their sizes.
     */
    @Override
    public List<DrawerItem> getDrawerItems()
    {
        // The drawer items are rebuilt on every call, so the counts show the list sizes at that
        // moment.
        SdkLinksManager linksManager = getLinksManager();
        List<DrawerItem> items = new ArrayList<DrawerItem>();
        // The last argument is the state id: 2 matches LinkContextFragment.getDrawerItemId.
        items.add(new DrawerItem(R.drawable.drawer_publishers, R.drawable.drawer_publishers_pressed, getString(R.string.drawer_publishers), 2));
        items.add(new DrawerItem(R.drawable.drawer_scan, R.drawable.drawer_scan_pressed, getString(R.string.drawer_scan), 3));
        // 4, 5 and 6 are the ids that LinksFragment.getDrawerItemId returns for scanned, saved and
        // shared.
        items.add(new DrawerItem(R.drawable.drawer_scanned, R.drawable.drawer_scanned_pressed, getString(R.string.drawer_scanned_format, linksManager.getScannedLinks().size()), 4));
        items.add(new DrawerItem(R.drawable.drawer_saved, R.drawable.drawer_saved_pressed, getString(R.string.drawer_saved_format, linksManager.getSavedLinks().size()), 5));
        items.add(new DrawerItem(R.drawable.drawer_shared, R.drawable.drawer_shared_pressed, getString(R.string.drawer_shared_format, linksManager.getSharedLinks().size()), 6));
        items.add(new DrawerItem(R.drawable.drawer_settings, R.drawable.drawer_settings_pressed, getString(R.string.drawer_settings), 10));
        return items;
    }
}
