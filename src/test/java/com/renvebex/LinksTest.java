/*
 * Checks the stored link lists, both through MainActivity and directly on the links manager.
 * Before each test, overlapping links are put into the scanned, saved and shared stores, the intro
 * is marked as seen, publisher 2 is selected, and MainActivity is built. Tests switch lists by
 * state number: 4 is scanned and 5 is saved, as the titles show, and 6 is shared. They read rows
 * through the adapter and act on rows, confirmation dialogs, the sort spinner and the filters,
 * running idle() after each step so the main looper settles.
 */
package com.renvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.manager.SdkLinksManager;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinksArray;
import com.renvebex.sdk.view.DrawerView;
import com.renvebex.ui.activities.MainActivity;
import com.renvebex.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class LinksTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SdkLinksManager links;
    private ActivityController<MainActivity> controller;

    /**
     * The publisher is built from the code of its first character, so "Gazette" gives
     * ServerTest.publisher(71), and is then renamed to the full name. The day is spliced into a
     * fixed timestamp string, so only the day differs between links.
     */
    static Link link(int id, String description, String publisher, int type, String day) {
        Link link = new Link();
        link.ID = id;
        link.Description = description;
        link.type = type;
        link.date = "2026-03-" + day + " 10:00:00";
        link.Link = "http://localhost:8765/files/article.html";
        link.linkContext = ServerTest.publisher(publisher.charAt(0));
        link.linkContext.Name = publisher;
        return link;
    }

    @Before
    public void storeLinksAndOpenMain() {
        links = SdkApplication.getLinksManager();
        LinksArray scanned = new LinksArray();
        // The days are Gallery 02, Article 03 and Clip 01, so Clip is the oldest scan and Article
        // the newest.
        scanned.add(link(1, "Gallery", "Gazette", Link.PICTURE_URL, "02"));
        scanned.add(link(2, "Article", "Courier", Link.WEB_URL, "03"));
        scanned.add(link(3, "Clip", "Gazette", Link.VIDEO_URL, "01"));
        links.addScannedLinks(scanned);
        // Link 2 is also saved, so deleting it from one store can be checked not to touch the
        // other.
        links.addSavedLink(link(2, "Article", "Courier", Link.WEB_URL, "03"));
        links.addSavedLink(link(4, "Recipe", "Kitchen", Link.WEB_URL, "04"));
        // Sharing link 2 twice leaves a single shared entry whose count the shared list shows as
        // "Shared 2 times".
        links.addSharedLink(link(2, "Article", "Courier", Link.WEB_URL, "03"));
        links.addSharedLink(link(2, "Article", "Courier", Link.WEB_URL, "03"));

        SdkSettingsManager settings = SdkSettingsManager.getInstance(app);
        // hide_intro keeps MainActivity from opening the intro, and the selected publisher lets it
        // go on to the camera.
        settings.set("hide_intro", true);
        settings.setObject("link_context_selected", ServerTest.publisher(2));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private StickyListHeadersListView show(int state) {
        // The state change shows its list only after the looper runs, hence idle() before the list
        // is looked up.
        controller.get().setState(state);
        idle();
        return (StickyListHeadersListView) controller.get().findViewById(R.id.links_list);
    }

    /**
     * The adapter's items are read rather than the views, so rows that are not laid out still
     * count. The result is the descriptions joined by commas, with an empty string for an empty
     * list.
     */
    private static String rows(StickyListHeadersListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : ",").append(((Link) list.getAdapter().getItem(i)).Description);
        }
        return rows.toString();
    }

    private static View row(StickyListHeadersListView list, int position) {
        idle();
        // getChildAt counts laid-out children, so position is a visible row index. That index
        // matches the adapter position only while the list starts at its top.
        return ((WrapperView) list.getWrappedList().getChildAt(position)).getItem();
    }

    private static void answer(int button) {
        // Each answer goes to the latest alert dialog, so a test must open the confirmation just
        // before answering it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private void sortBy(int position) {
        ((Spinner) controller.get().findViewById(R.id.sp_sort)).setSelection(position);
        idle();
    }

    @Test
    public void theScannedListIsSortedFilteredAndALinkDeletedThroughTheDialog() {
        StickyListHeadersListView list = show(4);
        assertEquals("Scanned links", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
        assertEquals("Clip,Article,Gallery", rows(list));
        assertEquals("Gazette", ((TextView) ((WrapperView) list.getWrappedList().getChildAt(0)).getHeader()).getText().toString());

        // Spinner position 0 sorts by description, A to Z.
        sortBy(0);
        assertEquals("Article,Clip,Gallery", rows(list));
        ((EditText) controller.get().findViewById(R.id.et_filter)).setText("I");
        // The filter "I" keeps "Article" and "Clip" but drops "Gallery", so the match ignores
        // case.
        assertEquals("Article,Clip", rows(list));

        // A long click shows the delete button on that row.
        row(list, 0).performLongClick();
        View delete = row(list, 0).findViewById(R.id.delete);
        assertTrue(delete.isShown());
        delete.performClick();
        // Confirming removes the first visible row, "Article", so the scanned store goes from 3
        // links to 2.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Clip", rows(list));
        assertEquals(2, links.getScannedLinks().size());
        // the drawer counts follow
        DrawerView drawer = (DrawerView) controller.get().findViewById(R.id.left_drawer);
        // Drawer item 2 carries the scanned count in its title, updated after the delete.
        assertEquals("Scanned (2)", ((com.renvebex.sdk.model.DrawerItem) drawer.getAdapter().getItem(2)).title);
    }

    @Test
    public void aDrawerTapMovesToThatStateAndStaysHighlightedAfterRecreation() {
        DrawerView drawer = (DrawerView) controller.get().findViewById(R.id.left_drawer);
        // Tapping drawer row 3 opens the saved list. The adapter's selection then reads 5, the
        // same state number show(5) uses, not the row index.
        drawer.performItemClick(drawer.getChildAt(3), 3, drawer.getAdapter().getItemId(3));
        idle();
        assertEquals("Saved links", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
        assertEquals(5, ((com.renvebex.sdk.adapter.DrawerAdapter) drawer.getAdapter()).getSelection());

        drawer.selectItem(3);
        // After recreate the selection is still 5, so it is restored rather than rebuilt from
        // defaults.
        controller.recreate();
        idle();
        drawer = (DrawerView) controller.get().findViewById(R.id.left_drawer);
        assertEquals(5, ((com.renvebex.sdk.adapter.DrawerAdapter) drawer.getAdapter()).getSelection());
    }

    @Test
    public void aRecreatedMainLeavesTheOpenCameraAndTakesItsAnswer() {
        // Building MainActivity with a publisher selected started CameraActivity; that intent is
        // kept so a result can be sent for it.
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        controller.recreate();
        // The recreated activity does not start a second camera.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // A result of RESULT_FIRST_USER + 4, that is 5, from the camera makes the recreated
        // activity show the scanned list.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_FIRST_USER + 4, null);
        idle();
        assertEquals("Scanned links", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void eachListDeletesFromItsOwnStoreAndATapOpensTheLink() throws Exception {
        StickyListHeadersListView shared = show(6);
        assertEquals("Shared 2 times", ((TextView) row(shared, 0).findViewById(R.id.shared_times)).getText().toString());
        row(shared, 0).findViewById(R.id.delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting the only shared entry empties that store and shows the empty-list text.
        assertEquals(0, links.getSharedLinks().size());
        assertTrue(controller.get().findViewById(R.id.tv_empty).isShown());

        StickyListHeadersListView saved = show(5);
        row(saved, 0).findViewById(R.id.delete).performClick();
        // The negative answer cancels, so both saved links stay.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, links.getSavedLinks().size());
        row(saved, 1).findViewById(R.id.delete).performClick();
        // Row 1 is "Article" and deleting it leaves "Recipe". The scanned store still holds 3,
        // because each list deletes only from its own store.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Recipe", rows(saved));
        assertEquals(3, links.getScannedLinks().size());

        row(saved, 0).performClick();
        // Tapping a row opens WebViewActivity, whose banner shows the link's publisher name,
        // "Kitchen".
        WebViewActivity viewer = next(controller.get(), WebViewActivity.class).get();
        assertEquals("Kitchen", ((TextView) viewer.findViewById(R.id.title1)).getText().toString());
    }

    @Test
    public void typeFiltersShowWhileSortingByTypeAndTextFiltersFollowTheSort() {
        StickyListHeadersListView list = show(4);
        View typeFilters = controller.get().findViewById(R.id.type_filters);
        assertEquals(View.GONE, typeFilters.getVisibility());
        // Type checkboxes show only while spinner position 1, the sort by type, is chosen.
        sortBy(1);
        assertEquals(View.VISIBLE, typeFilters.getVisibility());
        ((CheckBox) controller.get().findViewById(R.id.cb_video)).setChecked(false);
        // Unchecking video drops the video link "Clip".
        assertEquals("Article,Gallery", rows(list));

        // by publisher the text matches the publisher's name, by date the description
        sortBy(3);
        // Back at position 3, "Clip" shows again although video is still unchecked, so type
        // filters act only while sorting by type.
        assertEquals("Article,Clip,Gallery", rows(list));
        ((EditText) controller.get().findViewById(R.id.et_filter)).setText("gaz");
        assertEquals("Clip,Gallery", rows(list));
        sortBy(2);
        // The text "gaz" stays when the sort changes; under position 2 it is matched against
        // descriptions, none of which contain it.
        assertEquals("", rows(list));
    }

    @Test
    public void theManagerSortsEachWayAndKeepsTheNewestScansFirst() {
        LinksArray list = new LinksArray();
        // Sorting a copy leaves the manager's own list order untouched.
        list.addAll(links.getScannedLinks());
        // Sorting by date with false puts the newest first (day 03, link 2); with true the oldest
        // comes first (day 01, link 3).
        links.sortByDate(list, false);
        assertEquals(2, list.get(0).ID);
        links.sortByDate(list, true);
        assertEquals(3, list.get(0).ID);
        // Sorting by description with true gives "Gallery" first, so this order runs Z to A.
        links.sortByDescription(list, true);
        assertEquals("Gallery", list.get(0).Description);
        // Sorting by publisher with false gives "Courier" before "Gazette".
        links.sortByContext(list, false);
        assertEquals("Courier", list.get(0).getLinkContext().getName());

        LinksArray again = new LinksArray();
        again.add(link(3, "Clip", "Gazette", Link.VIDEO_URL, "05"));
        // Scanning link 3 again does not add a duplicate: the store stays at 3 and link 3 moves to
        // the front.
        links.addScannedLinks(again);
        assertEquals(3, links.getScannedLinks().size());
        assertEquals(3, links.getScannedLinks().get(0).ID);
    }
}
