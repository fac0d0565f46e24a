package com.renvebex.sdk.fragment;

import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.LinkContext;

/**
 * The link context (publisher) choice; a choice is stored and the camera opens with it.
 */
public abstract class LinkContextFragment extends BaseFragment
{
    @Override
    public int getDrawerItemId()
    {
        return 2;
    }

    protected void selectLinkContext(LinkContext linkContext)
    {
        SdkSettingsManager.getInstance(getContext()).setObject("link_context_selected", linkContext);
        SdkApplication.getGoogleAnalyticsManager().sendEventLinkContextSelect(linkContext);
        m_activity.setState(3);
    }
}
