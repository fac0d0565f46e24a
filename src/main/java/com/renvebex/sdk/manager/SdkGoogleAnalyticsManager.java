/*
 * Builds analytics events as category, action and label strings for app start, screen opening,
 * language switch, wrong scans and link opening. Every event reaches the four-argument send. The
 * three-argument send puts the last value given to setScreenName in the first slot, while
 * sendEventAppStart puts the app id there instead.
 */
package com.renvebex.sdk.manager;

import android.content.Context;

import com.renvebex.sdk.content.SdkDefines;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinkContext;

public class SdkGoogleAnalyticsManager
{
    /**
     * Starts empty, so events sent before setScreenName carry "" in the first slot.
     */
    protected String m_screenName = "";

    public SdkGoogleAnalyticsManager(Context context){}

    public void setScreenName(String screenName){
        m_screenName = screenName;
    }

    public void sendEventAppStart(String appId) {
        send(appId, "System", "Enter App", "");
    }

    public void sendEventScreenOpen() {
        send("System", "Screen opening", "");
    }

    public void sendEventLanguageSelect(int language) {
        // The label is the language name from SdkDefines.Languages.getName for the given language
        // code.
        send("System", "Language switch", SdkDefines.Languages.getName(language));
    }

    public void sendEventLinkContextSelect(LinkContext linkContext){
    }

    public void sendEventWrongScan(LinkContext linkContext) {
        // linkContext must be non-null, because getName is called on it directly.
        String category = "Activations/errors: " + linkContext.getName();
        send(category, "Wrong scan", "");
    }

    public void sendEventWrongScan5(LinkContext linkContext) {
        String category = "Activations/errors: " + linkContext.getName();
        send(category, "Wrong scan 5 times", "");
    }

    public void sendEventLinkOpen(Link link) {
        // The link must have a non-null context, or getName throws a NullPointerException.
        String category = "Usage: " + link.getLinkContext().getName();
        String label = link.Description;
        send(category, "Link opening", label);
    }

    protected void send(String eventCategory, String eventAction, String eventLabel) {
        // The stored screen name fills the slot that sendEventAppStart fills with the app id.
        send(m_screenName, eventCategory, eventAction, eventLabel);
    }

    protected void send(String appId, String eventCategory, String eventAction, String eventLabel) {
    }
}
