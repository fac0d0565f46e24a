/*
 * Checks the app's start-up chain: the launcher opens SplashActivity, which moves on to
 * MainActivity, which then opens IntroActivity. With the server stopped, the default publisher
 * ends up selected.
 */
package com.renvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.renvebex.content.SettingsManager;
import com.renvebex.sdk.content.SdkDefines;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.ui.activities.IntroActivity;
import com.renvebex.ui.activities.MainActivity;
import com.renvebex.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
    /**
     * The launch intent is resolved from the package manager, as a launcher would resolve it. The
     * test asserts that it names SplashActivity, then builds that activity with it and runs
     * setup().
     */
    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void splashGoesOnToMainWhichStartsTheIntro() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RenvebexApplication);
        MainActivity main = next(launch(), MainActivity.class).get();
        next(main, IntroActivity.class);
    }

    @Test
    public void withTheServerDownTheDefaultPublisherIsTaken() throws Exception {
        // Without a server answer, the app must still reach MainActivity and store the SdkDefines
        // default ID under the app's SettingsManager key.
        stopStub();
        next(launch(), MainActivity.class);
        LinkContext selected = SettingsManager.getInstance(RuntimeEnvironment.getApplication())
                .getObject("link_context_selected", LinkContext.class);
        assertEquals(SdkDefines.LINK_CONTEXT_ID_DEFAULT, selected.ID);
    }
}
