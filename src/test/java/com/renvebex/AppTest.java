package com.renvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.adapter.DrawerAdapter;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.manager.OrientationManager;
import com.renvebex.sdk.server.SdkServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Runs each test in a fresh start of the app (its Application from the manifest) with the stub
 * server up, and clears the process-wide singletons afterwards, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    private static StubServer stub;
    private static final Thread.UncaughtExceptionHandler HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void startStub() throws Exception {
        if (stub == null) {
            stub = StubServer.start(StubServer.PORT);
        }
    }

    /** Stops the stub; the next test starts it again. */
    protected static void stopStub() {
        stub.stop();
        stub = null;
    }

    @After
    public void clearSingletons() throws Exception {
        // an answer still on its way must not reach the next test
        SdkServer.getInstance(RuntimeEnvironment.getApplication()).cancelLinksRequest();
        // dismissing a scan's loading dialog stops its timer; a tick already on its way runs here
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        Thread.sleep(100);
        idle();
        setStatic(SdkSettingsManager.class, "m_instance");
        setStatic(SdkApplication.class, "m_linksManager");
        setStatic(SdkApplication.class, "m_googleAnalyticsManager");
        setStatic(SdkServer.class, "m_instance");
        setStatic(OrientationManager.class, "m_instance");
        setStatic(ACRA.class, "mApplication");
        setStatic(ACRA.class, "errorReporterSingleton");
        setStatic(ACRA.class, "configProxy");
        Field selection = DrawerAdapter.class.getDeclaredField("selectedItemId");
        selection.setAccessible(true);
        selection.setInt(null, 0);
        ImageLoader.getInstance().destroy();
        Thread.setDefaultUncaughtExceptionHandler(HANDLER);
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs what is queued on the main looper, where server answers arrive. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as server answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** The activity that the given one started, built from its intent as the host would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent[0]).setup();
    }
}
