/*
 * Keeps three link lists (scanned history, saved and shared) that the constructor loads from
 * SdkSettingsManager under "links_scanned", "links_saved" and "links_shared". Each add or remove
 * rewrites the whole list under its key. Scanned history is newest first and capped at ten
 * entries, saved links are unique by Link.equals (ID plus ImageID), and shared links carry a share
 * counter. The getters return the live lists, so changes made through them are not saved until a
 * manager method saves that list. The sort helpers reorder a list in place, while sortByTypes
 * builds a new list.
 */
package com.renvebex.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.activity.SdkWebViewActivity;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinksArray;
import com.renvebex.sdk.utils.DateUtils;

import java.text.Collator;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SdkLinksManager
{
    /**
     * Maximum number of scanned links kept; addScannedLinks trims older entries beyond this count.
     */
    private static final int LINKS_HISTORY_DEPTH = 10;

    /**
     * Built during field initialization, before the constructor body runs, so
     * SdkApplication.getInstance must already be usable.
     */
    SdkSettingsManager m_settingsManager = SdkSettingsManager.getInstance(SdkApplication.getInstance());

    protected LinksArray scannedLinks;
    protected LinksArray savedLinks;
    protected LinksArray sharedLinks;

    public SdkLinksManager()
    {
        scannedLinks = m_settingsManager.getObject("links_scanned", LinksArray.class);
        savedLinks = m_settingsManager.getObject("links_saved", LinksArray.class);
        sharedLinks = m_settingsManager.getObject("links_shared", LinksArray.class);

        // A null result means nothing was stored under the key, so an empty list is used instead.
        if (scannedLinks == null)
            scannedLinks = new LinksArray();

        if (savedLinks == null)
            savedLinks = new LinksArray();

        if (sharedLinks == null)
            sharedLinks = new LinksArray();
    }

    /**
     * The output is grouped in the order of types, and each group keeps the input order; links
     * whose type is not listed are dropped, and a type listed twice copies its links twice.
     * Example: types [2,1] over links with types [1,2,1] gives [second, first, third].
     */
    public LinksArray sortByTypes(LinksArray links, List<Integer> types){
        // build a filtered data array by selected types
        LinksArray data = new LinksArray();
        for (Integer type : types){
            for(int row = 0; row < links.size(); row++)
                if (links.get(row).type == type)
                    data.add(links.get(row));
        }

        return data;
    }

    /**
     * Sorts ascending with compareStrings, then reverses when descending; because Collections.sort
     * is stable, reversing also flips the order of equal descriptions.
     */
    public void sortByDescription(LinksArray links, boolean descending){
        Comparator<Link> ALPHABETICAL_ORDER = new Comparator<Link>() {
            public int compare(Link first, Link second) {
                return compareStrings(first.Description, second.Description);
            }
        };

        Collections.sort(links, ALPHABETICAL_ORDER);
        if (descending)
            Collections.reverse(links);
    }

    public void sortByDate(LinksArray links, boolean descending){
        Comparator<Link> DATE_ORDER = new Comparator<Link>() {
            // Returns the sign of right minus left, so the base sort puts newer dates first and
            // descending=true gives oldest first. Example: left one day after right gives -1, so
            // left comes first. When either date throws ParseException the pair counts as equal.
            public int compare(Link left, Link right) {
                int result = 0;
                try {
                    Date date1 = DateUtils.parseDate(left.date);
                    Date date2 = DateUtils.parseDate(right.date);
                    // Long.signum turns the millisecond difference into -1, 0 or 1 without
                    // truncating a large long to int.
                    result = Long.signum(date2.getTime() - date1.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };

        Collections.sort(links, DATE_ORDER);
        if (descending)
            Collections.reverse(links);
    }

    public void sortByContext(LinksArray links, boolean descending){
        Comparator<Link> ALPHABETICAL_ORDER = new Comparator<Link>() {
            public int compare(Link first, Link second) {
                // Every link in the list must have a non-null context, or the comparison throws.
                return compareStrings(first.getLinkContext().getName(), second.getLinkContext().getName());
            }
        };

        Collections.sort(links, ALPHABETICAL_ORDER);
        if (descending)
            Collections.reverse(links);
    }

    public int compareStrings(String left, String right) {
        // Primary strength ignores case and accents: "apple" equals "Apple".
        // A new collator is built on every comparison.
        Collator instance = Collator.getInstance(Locale.US);
        instance.setStrength(Collator.PRIMARY);
        return instance.compare(left, right);
    }

    public LinksArray getScannedLinks(){
        return scannedLinks;
    }

    /**
     * Each incoming link is removed by equals (same ID and ImageID) and reinserted at the front,
     * so later links in the argument end nearest the front. Example: history [A,B] plus [B,C]
     * becomes [B,A], then [C,B,A]. The loop after it removes index ten until at most ten remain,
     * then the list is saved.
     */
    public void addScannedLinks(LinksArray links)
    {
        // remove duplicate links
        for (Link link : links){
            scannedLinks.remove(link);
            scannedLinks.add(0, link);
        }
        // cut
        while (scannedLinks.size() > LINKS_HISTORY_DEPTH)
            scannedLinks.remove(LINKS_HISTORY_DEPTH);

        m_settingsManager.setObject("links_scanned", scannedLinks);
    }

    /**
     * Removes only the first entry with that ID, whatever its ImageID, and saves even when nothing
     * matched.
     */
    public void removeScannedLink(int linkID)
    {
        for(int i = 0; i < scannedLinks.size(); i++)
        {
            if (scannedLinks.get(i).ID == linkID)
            {
                scannedLinks.remove(i);
                break;
            }
        }
        m_settingsManager.setObject("links_scanned", scannedLinks);
    }

    public LinksArray getSavedLinks(){
        return savedLinks;
    }

    /**
     * Does nothing if an equal link is already saved. Otherwise defineType runs before insertion,
     * and it may open a network connection on the calling thread. The link goes at the front.
     */
    public void addSavedLink(Link link)
    {
        if (!savedLinks.contains(link)) {
            link.defineType();
            savedLinks.add(0, link);
            m_settingsManager.setObject("links_saved", savedLinks);
        }
    }

    /**
     * Removes by equals, so a different instance with the same ID and ImageID is removed too;
     * nothing is saved when no match exists.
     */
    public void removeSavedLink(Link link){
        if (savedLinks.contains(link)) {
            savedLinks.remove(link);
            m_settingsManager.setObject("links_saved", savedLinks);
        }
    }

    /**
     * Matches by ID alone, unlike removeSavedLink, and saves even when no entry matched.
     */
    public void removeSavedLinkById(int linkID){
        for(int i = 0; i < savedLinks.size(); i++)
        {
            if (savedLinks.get(i).ID == linkID)
            {
                savedLinks.remove(i);
                break;
            }
        }
        m_settingsManager.setObject("links_saved", savedLinks);
    }

    public LinksArray getSharedLinks(){
        return sharedLinks;
    }

    /**
     * For an existing equal entry (same ID and ImageID) the stored entry's counter goes up and the
     * argument is not kept. A new link goes to the front with its counter reset to 1.
     */
    public void addSharedLink(Link link){
        if (sharedLinks.contains(link)){
            for(int i = 0; i < sharedLinks.size(); i++){
                if (sharedLinks.get(i).equals(link)){
                    sharedLinks.get(i).timesShared++;
                    break;
                }
            }
        }
        else { // link not exists
            link.timesShared = 1;
            sharedLinks.add(0, link);
        }
        m_settingsManager.setObject("links_shared", sharedLinks);
    }

    /**
     * Like addSharedLink but matches by ID alone, so a link whose ImageID differs still counts as
     * already shared.
     */
    public void addSharedLinkById(Link link){
        boolean found = false;
        for(int i = 0; i < sharedLinks.size(); i++){
            if (sharedLinks.get(i).ID == link.ID){
                sharedLinks.get(i).timesShared++;
                found = true;
                break;
            }
        }
        if (!found) { // link not exists
            link.timesShared = 1;
            sharedLinks.add(0, link);
        }
        m_settingsManager.setObject("links_shared", sharedLinks);
    }

    /**
     * Removes the first entry with that ID and always saves the list.
     */
    public void removeSharedLinkById(int linkID)
    {
        for(int i = 0; i < sharedLinks.size(); i++)
        {
            if (sharedLinks.get(i).ID == linkID)
            {
                sharedLinks.remove(i);
                break;
            }
        }
        m_settingsManager.setObject("links_shared", sharedLinks);
    }

    /**
     * Opens the link's own URL in the in-app web view.
     */
    public void openLink(Activity context, Link link){
        openLink(context, link, link.Link, true);
    }

    /**
     * The analytics event is sent before the activity starts, so the link needs a non-null context
     * here.
     */
    protected void openLink(Activity context, Link link, String content, boolean useWebInAppView){
        SdkApplication.getGoogleAnalyticsManager().sendEventLinkOpen(link);
        Intent launchIntent = SdkWebViewActivity.getLaunchIntent(content, useWebInAppView);
        context.startActivity(launchIntent);
    }
}
