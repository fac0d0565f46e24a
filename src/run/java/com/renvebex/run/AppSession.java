/*
 * Drives a chain of activities in one Robolectric run. Each activity is built from the intent its
 * predecessor sent and brought up fully, then given time for posted server answers. It is then
 * drawn into a PNG and paused and stopped before the next one is built.
 */
package com.renvebex.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire's includes do not match the name): plays the host for RunApp. Starts the
 * manifest's launcher activity, then each activity of the app that the current one starts, prints
 * its name and writes a screenshot to target/run/, until none is started within a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSession {
    /**
     * For each activity, how long nextStarted keeps running the main looper while it waits for a
     * new intent.
     */
    private static final long WAIT_MS = 5000;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The intent a launcher would send; it is null if the manifest declares no launcher
        // activity, and then the loop is skipped.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 1; intent != null; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume and makes it visible, so
            // its views are laid out before the screenshot.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            System.out.println("Started " + type.getName());

            // The wait comes first, so the screenshot shows the screen after any answers that
            // arrived meanwhile; the step number keeps the files in order.
            intent = nextStarted(activity);
            File png = screenshot(activity, new File("target/run/" + step + "-" + type.getSimpleName() + ".png"));
            System.out.println("  screenshot " + png.getPath());
            // An intent with no component names no class to build, so it ends the chain.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  it starts " + intent + ", which is not one of the app's activities");
                intent = null;
            }
            controller.pause().stop();
        }
        System.out.println("The app started nothing more.");
    }

    /** What the activity starts, waiting for answers from the server on the main looper. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            // Runs the tasks posted by server threads, which is where an activity may start the
            // next one.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    private static File screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The configured screen, 360 by 640 dp at xhdpi, is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
