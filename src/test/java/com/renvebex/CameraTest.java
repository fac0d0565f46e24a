/*
 * Drives the camera screen under Robolectric. Before each test, camera 0 is registered with sensor
 * orientation 90 and publisher 2 is stored as the selection, and then CameraActivity is built. The
 * tests follow several paths: the fragment chosen for the camera API, the capture click through
 * autofocus, help and the tutorial, exit on back press, exit without a publisher, thumbnail
 * gestures, accelerometer orientation and the debug picture setting. Hardware and sensors are
 * driven through Robolectric shadows, and the private camera field is reached by reflection.
 */
package com.renvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.renvebex.sdk.R;
import com.renvebex.sdk.activity.SdkCameraActivity;
import com.renvebex.sdk.camera.Camera1Fragment;
import com.renvebex.sdk.camera.Camera2Fragment;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.ui.activities.CameraActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class CameraTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void choosePublisherAndCamera() {
        // Without a registered camera info, Camera1 would have no device 0 to open. The
        // orientation of 90 makes the preview a turned one, which the layout check in the capture
        // test relies on.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // A stored publisher keeps CameraActivity open. The test that clears this key sees the
        // activity leave instead.
        SdkSettingsManager.getInstance(app).setObject("link_context_selected", ServerTest.publisher(2));
    }

    private CameraActivity open(Intent intent) {
        // setup() runs create, start and resume, and lays out the views so their measured sizes
        // can be read. A null intent leaves the default intent in place.
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    @Test
    public void captureGoesThroughAutofocusToThePictureCallback() throws Exception {
        CameraActivity camera = open(null);
        // The cast holds only while no camera2 device is listed; the next test shows that listing
        // one yields Camera2Fragment instead.
        Camera1Fragment fragment = (Camera1Fragment) camera.getFragmentManager().findFragmentByTag("camera");
        // The surface callback is invoked by hand so the fragment sizes the preview surface that
        // the assertions below measure.
        fragment.surfaceCreated(((SurfaceView) fragment.getView().findViewById(R.id.sv_camera)).getHolder());
        // the turned preview fills the container: as wide, and cropped in height
        View container = fragment.getView().findViewById(R.id.rl_camera);
        ViewGroup.LayoutParams surface = fragment.getView().findViewById(R.id.sv_camera).getLayoutParams();
        assertEquals(container.getMeasuredWidth(), surface.width);
        assertTrue(surface.height >= container.getMeasuredHeight());

        View capture = camera.findViewById(R.id.capture_image);
        capture.performClick();
        // m_camera is private, so reflection is the only way to reach the Camera whose shadow
        // records and answers autofocus.
        Field field = Camera1Fragment.class.getDeclaredField("m_camera");
        field.setAccessible(true);
        Camera device = (Camera) field.get(fragment);
        ShadowCamera shadow = Shadow.extract(device);
        // Clicking capture first asks for autofocus rather than taking the picture at once.
        assertTrue(shadow.hasRequestedAutoFocus());
        // A successful autofocus lets the fragment go on to take the picture, and the capture
        // button stays disabled while that runs.
        shadow.invokeAutoFocusCallback(true, device);
        assertFalse(capture.isEnabled());
        // Robolectric's camera takes empty pictures
        assertEquals("image creation failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListedCamera2DeviceGetsTheCamera2Fragment() throws Exception {
        // A back-facing camera "0" registered with the camera2 manager before the activity starts
        // is what switches it to Camera2Fragment.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager manager = Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE));
        manager.addCamera("0", characteristics);
        CameraActivity camera = open(null);
        assertTrue(camera.getFragmentManager().findFragmentByTag("camera") instanceof Camera2Fragment);
    }

    @Test
    public void helpAndTheTutorialExtraOpenTheTips() throws Exception {
        CameraActivity camera = open(null);
        camera.findViewById(R.id.help).performClick();
        assertTrue(camera.isFinishing());
        // RESULT_FIRST_USER is 1, so help finishes the activity with result code 8 for the caller
        // to act on.
        assertEquals(android.app.Activity.RESULT_FIRST_USER + 7, shadowOf(camera).getResultCode());

        // Here the LAUNCH_TUTORIAL extra is true, so the tips dialog opens on start; it is
        // recognised by its close-tip button.
        open(new Intent(app, CameraActivity.class).putExtra(SdkCameraActivity.LAUNCH_TUTORIAL, true));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imgBtnCloseTip) != null);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        CameraActivity camera = open(null);
        // No clock is advanced between the two presses, so the second one falls inside the
        // two-second window and finishes the activity.
        camera.onBackPressed();
        assertFalse(camera.isFinishing());
        assertEquals(app.getString(R.string.toast_click_again_to_exit), ShadowToast.getTextOfLatestToast());
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void withoutAPublisherTheUserIsSentToChooseOne() {
        // Clearing the selection makes start-up show the not-chosen error and schedule the exit.
        SdkSettingsManager.getInstance(app).setObject("link_context_selected", null);
        CameraActivity camera = open(null);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_context_not_chosen)));
        // The exit is posted with a delay, so the main looper is run two seconds ahead before the
        // activity is checked for finishing with result 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(camera.isFinishing());
        assertEquals(3, shadowOf(camera).getResultCode());
    }

    @Test
    public void aDoubleTapOnTheThumbnailTogglesItAndASwipeHidesIt() {
        CameraActivity camera = open(null);
        View thumbnail = camera.findViewById(R.id.iv_thumbnail);
        Rect rect = new Rect();
        thumbnail.getGlobalVisibleRect(rect);
        float x = rect.centerX(), y = rect.centerY();
        long t = SystemClock.uptimeMillis();
        // Two taps at the thumbnail's centre, with the second down 100 ms after the first, are
        // close enough in time and place to count as a double tap, which hides the thumbnail.
        touch(camera, t, MotionEvent.ACTION_DOWN, x, y);
        touch(camera, t + 30, MotionEvent.ACTION_UP, x, y);
        touch(camera, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(camera, t + 130, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());

        // The double-tap handler is called directly here to show that it toggles the thumbnail
        // back to visible.
        camera.onDoubleTap();
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // The one-second gap keeps the swipe from joining the earlier taps. Moving 300 px sideways
        // in 40 ms is read as a swipe, which hides the thumbnail again.
        t += 1000;
        touch(camera, t, MotionEvent.ACTION_DOWN, x, y);
        touch(camera, t + 20, MotionEvent.ACTION_MOVE, x + 150, y);
        touch(camera, t + 40, MotionEvent.ACTION_UP, x + 300, y);
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
    }

    private static void touch(CameraActivity camera, long time, int action, float x, float y) {
        // Each event has down time equal to event time and meta state 0. It goes through
        // dispatchTouchEvent so the activity's own gesture handling sees it, and it is recycled
        // back to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        camera.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theDeviceOrientationFollowsTheAccelerometerWhileTheCameraShows() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer has to exist before the activity starts, so that the activity finds a
        // default sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CameraActivity camera = open(null);
        assertEquals(0, camera.getDeviceOrientation());
        // gravity along the device's x axis: turned on its side
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{-9.8f, 0, 0}).build());
        // Gravity of -9.8 along x reads as the device turned 90 degrees.
        assertEquals(90, camera.getDeviceOrientation());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0.5f, 9.8f, 0}).build());
        // Gravity mostly along y, with a small x part of 0.5, reads as upright, so the orientation
        // returns to 0.
        assertEquals(0, camera.getDeviceOrientation());
    }

    @Test
    public void debugPicturesAreSavedWhenTheSettingIsOn() throws Exception {
        // With debug_image_send on, a finished capture writes both the camera picture and the
        // processed picture to the app's external Pictures folder.
        SdkSettingsManager.getInstance(app).set("debug_image_send", true);
        CameraActivity camera = open(null);
        // The arguments are no fragment, a 90 degree angle, and the JPEG bytes of a test page.
        camera.onCameraFinish(null, 90, ScanTest.jpeg(ServerTest.page("gazette_front")));
        String[] saved = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list();
        // File.list() gives no order, so the names are sorted; "WA_camera_" then comes before
        // "WA_process_" because 'c' sorts before 'p'.
        java.util.Arrays.sort(saved);
        assertEquals(2, saved.length);
        assertTrue(saved[0].startsWith("WA_camera_"));
        assertTrue(saved[1].startsWith("WA_process_"));
    }
}
