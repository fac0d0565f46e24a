/*
 * Walks through the screens around the camera: intro, publisher choice, settings list, about page
 * and last-crash screen, together with the settings store beneath them. Most tests start
 * MainActivity, which opens the intro, the publisher choice or the camera depending on hide_intro
 * and the selected publisher. The tests then follow the started intents and hand results back by
 * hand through receiveResult. The settings field is the SettingsManager instance; the last test
 * shows it is the same object SdkSettingsManager returns, so values set here are the ones the
 * activities read.
 */
package com.renvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvebex.content.SettingsManager;
import com.renvebex.sdk.R;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.ui.activities.CameraActivity;
import com.renvebex.ui.activities.IntroActivity;
import com.renvebex.ui.activities.LastCrashActivity;
import com.renvebex.ui.activities.MainActivity;
import com.renvebex.ui.activities.PublisherActivity;
import com.renvebex.ui.fragments.AboutFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsManager settings = SettingsManager.getInstance(app);

    private static String text(Activity activity, int id) {
        // The cast assumes the view with that id is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theIntroShowsFourPagesAndLeadsToThePublisherChoice() throws Exception {
        // hide_intro is not set, so MainActivity starts the intro first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntroActivity intro = next(main, IntroActivity.class).get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        View proceed = intro.findViewById(R.id.continue_btn);
        // The continue button stays hidden until the last of the four pages, index 3.
        assertEquals(View.INVISIBLE, proceed.getVisibility());

        View skip = intro.findViewById(R.id.skip_checkbox);
        // Each click on the skip checkbox flips hide_intro, so two clicks bring it back to false.
        skip.performClick();
        assertTrue(settings.<Boolean>get("hide_intro"));
        skip.performClick();
        assertFalse(settings.<Boolean>get("hide_intro"));
        intro.findViewById(R.id.contact).performClick();
        Intent mail = shadowOf(intro).getNextStartedActivity();
        // The mail intent's data has the address with "@" encoded as "%40".
        assertEquals("mailto:contact%40company.example", mail.getDataString());

        pager.setCurrentItem(3);
        idle();
        assertEquals(View.VISIBLE, proceed.getVisibility());
        intro.findViewById(R.id.more_tips).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.poweredText).isShown());

        intro.findViewById(R.id.close).performClick();
        assertTrue(intro.isFinishing());
        // Finishing the intro does not reach MainActivity by itself, so RESULT_OK is delivered by
        // hand; MainActivity then opens the publisher choice.
        shadowOf(main).receiveResult(new Intent(main, IntroActivity.class), Activity.RESULT_OK, null);
        next(main, PublisherActivity.class);
    }

    @Test
    public void thePublisherChoiceListsTheDownloadedOnesAndOpensTheCameraWithTheChoice() throws Exception {
        settings.set("hide_intro", true);
        // A last-used publisher already exists, so the test can check that the first choice leaves
        // it alone.
        settings.setObject("link_context_last_used", ServerTest.publisher(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PublisherActivity choice = next(main, PublisherActivity.class).get();
        // The publisher list is downloaded, so the test waits for the list view to exist.
        waitFor(() -> choice.findViewById(R.id.publishers_list) != null);

        // With no publisher selected, the back item is hidden and the drawer is locked closed, so
        // the user cannot leave without choosing.
        assertEquals(View.INVISIBLE, choice.findViewById(R.id.left_action_item).getVisibility());
        DrawerLayout drawer = (DrawerLayout) choice.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        ListView list = (ListView) choice.findViewById(R.id.publishers_list);
        assertEquals(12, list.getAdapter().getCount());
        idle();
        assertEquals("Travel Journal", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        EditText search = (EditText) choice.findViewById(R.id.search_box);
        assertTrue(search.isShown());
        // " WEEK " matches two publishers, so the search is trimmed and ignores case.
        search.setText(" WEEK ");
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(choice.findViewById(R.id.no_results_found).isShown());
        search.setText("nothing like it");
        // A search with no match shows the no-results text.
        assertTrue(choice.findViewById(R.id.no_results_found).isShown());
        search.setText("gazette");
        idle();
        // Tapping the only "gazette" match selects it. last_used stays 5 because nothing was
        // selected before.
        list.getChildAt(0).performClick();

        LinkContext chosen = settings.getObject("link_context_selected", LinkContext.class);
        assertEquals("Weekly Gazette", chosen.Name);
        assertEquals(5, settings.getObject("link_context_last_used", LinkContext.class).ID);
        assertTrue(choice.isFinishing());
        // The choice's own result code is forwarded by hand, and MainActivity then opens the
        // camera with the new choice in use.
        shadowOf(main).receiveResult(new Intent(main, PublisherActivity.class), shadowOf(choice).getResultCode(), null);
        CameraActivity camera = next(main, CameraActivity.class).get();
        assertEquals("In use: Weekly Gazette", text(camera, R.id.tv_context_in_use));

        // choosing again records the one before as last used
        PublisherActivity again = Robolectric.buildActivity(PublisherActivity.class).setup().get();
        idle();
        // With a publisher already selected, the back item becomes visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.left_action_item).getVisibility());
        assertEquals("Renvebex", text(again, R.id.renvebex_logo_title));
        again.findViewById(R.id.renvebex_logo_layout).performClick();
        // Choosing the default publisher through its logo makes the previous selection, id 2, the
        // last used.
        assertEquals(2, settings.getObject("link_context_last_used", LinkContext.class).ID);
        assertEquals("Renvebex", settings.getObject("link_context_selected", LinkContext.class).Name);
    }

    private ActivityController<MainActivity> settingsScreen() {
        // hide_intro together with a selected publisher makes MainActivity start the camera at
        // once. That intent is consumed so later checks see only what the settings items start.
        settings.set("hide_intro", true);
        settings.setObject("link_context_selected", ServerTest.publisher(2));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).getNextStartedActivity();
        // State 10 is the settings list, titled "Settings".
        controller.get().setState(10);
        idle();
        return controller;
    }

    private static void clickSetting(Activity activity, int position) {
        ListView items = (ListView) activity.findViewById(R.id.settings_list);
        // position is the index of a laid-out child, which here equals the item's place in the
        // list.
        items.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void theLanguageChoiceOffersTheSupportedOnesAndShowsTheAppInIt() throws Exception {
        ActivityController<MainActivity> controller = settingsScreen();
        assertEquals("Settings", text(controller.get(), R.id.title));
        clickSetting(controller.get(), 0);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        ListView names = languages.getListView();
        // Exactly two languages are offered, each named in its own language.
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("English", names.getAdapter().getItem(0));
        assertEquals("Français", names.getAdapter().getItem(1));
        shadowOf(languages).clickOnItem(1);
        idle();

        // Choosing the second item stores 3, so the stored value is a language code, not the
        // item's index.
        assertEquals(3, (int) settings.<Integer>get("language"));
        // The open screen switches to French right away.
        assertEquals("Réglages", text(controller.get(), R.id.title));
        // A newly built MainActivity also loads French strings and drawer titles.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Langue", restarted.getString(R.string.settings_language));
        ListView drawer = (ListView) restarted.findViewById(R.id.left_drawer);
        assertEquals("Éditeurs", ((com.renvebex.sdk.model.DrawerItem) drawer.getAdapter().getItem(0)).title);
    }

    @Test
    public void helpAboutAndContactLeadWhereTheySay() throws Exception {
        ActivityController<MainActivity> controller = settingsScreen();
        MainActivity main = controller.get();
        clickSetting(main, 1);
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        // The help item opens the camera with the tutorial extra set.
        assertTrue(tutorial.getBooleanExtra(CameraActivity.LAUNCH_TUTORIAL, false));

        clickSetting(main, 3);
        // the camera opens, then the mail app over it
        assertEquals("mailto:info%40mail.example", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With checkActivities(true), Robolectric fails any intent that no installed activity
        // resolves, so the next mail intent cannot start and the app shows its no-mail toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickSetting(main, 3);
        assertEquals("No mail app is installed.", ShadowToast.getTextOfLatestToast());

        clickSetting(main, 2);
        // Item 2 puts AboutFragment in place of the settings list.
        assertTrue(main.getDisplayFragment() instanceof AboutFragment);
    }

    @Test
    public void theAboutCodeTurnsStagingOnAndOff() throws Exception {
        MainActivity main = settingsScreen().get();
        clickSetting(main, 2);
        assertEquals("Version 1.0", text(main, R.id.version));
        main.findViewById(R.id.contact).performClick();
        assertEquals("mailto:contact%40company.example", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.website).performClick();
        assertEquals("http://www.publisher.example", shadowOf(main).getNextStartedActivity().getDataString());

        EditText code = (EditText) main.findViewById(R.id.et_login_box);
        View connect = main.findViewById(R.id.tv_connect);
        assertFalse(code.isShown());
        main.findViewById(R.id.logo).performClick();
        // Tapping the logo shows the code box only after a delay, so the looper is run two seconds
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(code.isShown());

        code.setText("112");
        connect.performClick();
        // A wrong code brings up an alert and leaves staging off.
        assertEquals(app.getString(R.string.about_wrong_code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(settings.<Boolean>get("staging"));
        // " 111 " is accepted with its spaces, so the code is trimmed before it is compared.
        code.setText(" 111 ");
        connect.performClick();
        assertTrue(settings.<Boolean>get("staging"));
        assertTrue(main.findViewById(R.id.staging_active).isShown());
        // While staging is on, the same button reads "Disconnect" and turns staging off again.
        assertEquals("Disconnect", text(main, R.id.tv_connect));
        connect.performClick();
        assertFalse(settings.<Boolean>get("staging"));
        assertFalse(main.findViewById(R.id.staging_active).isShown());
    }

    @Test
    public void aCrashIsKeptAndShownOnceBeforeGoingOn() throws Exception {
        // The exception is reported silently through ACRA, and the report reaches the last_crash
        // setting asynchronously, hence the wait.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("the test's crash"));
        waitFor(() -> settings.get("last_crash") != null);
        String report = settings.get("last_crash");
        // The stored report is key=value text: it marks the report as silent, holds the exception
        // message and has no event log section.
        assertTrue(report.contains("[IS_SILENT]=true"));
        assertTrue(report.contains("the test's crash"));
        assertFalse(report.contains("[EVENTSLOG]"));

        LastCrashActivity shown = Robolectric.buildActivity(LastCrashActivity.class).setup().get();
        assertEquals(report, text(shown, R.id.tv_crash_info));
        // The crash screen shows the stored report and starts nothing until the user goes on.
        assertNull(shadowOf(shown).getNextStartedActivity());
        shown.findViewById(R.id.btn_go).performClick();
        // The go button starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        LastCrashActivity again = Robolectric.buildActivity(LastCrashActivity.class).setup().get();
        // A second crash screen starts MainActivity straight away, so each report is shown only
        // once.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsHaveDefaultsAndTellTheirListeners() {
        // Both managers return one shared instance.
        assertSame(settings, SdkSettingsManager.getInstance(app));
        // Unset flags read as false, while the unset language reads as null. A default passed to
        // get is returned for a key that was never set.
        assertFalse(settings.<Boolean>get("staging"));
        assertFalse(settings.<Boolean>get("debug_image_send"));
        assertNull(settings.get("language"));
        assertEquals(Float.valueOf(1.5f), settings.get("preview_zoom_coeff", 1.5f));

        List<String> heard = new ArrayList<>();
        // The listener is heard::add, so each change appends the key that changed.
        SdkSettingsManager.ISettingsListener listener = heard::add;
        settings.registerSettingsListener(listener);
        settings.set("language", 2);
        settings.setObject("link_context_selected", ServerTest.publisher(4));
        settings.unregisterSettingsListener(listener);
        settings.set("staging", true);
        // Both set and setObject notify the listener, while the staging change after unregistering
        // is not heard.
        assertEquals("[language, link_context_selected]", heard.toString());
        // setObject stores the publisher so that getObject with its class gives back the same id,
        // 4.
        assertEquals(4, settings.getObject("link_context_selected", LinkContext.class).ID);
    }
}
