/*
 * Runs the legacy Camera API on camera 0: it opens the camera, sizes the preview to fill its
 * container, turns the preview to match the screen, and takes a picture once autofocus completes.
 * onViewCreated opens the camera and registers for surface events. surfaceCreated then picks the
 * focus mode and the preview and picture sizes and starts the preview. takePhoto only raises a
 * flag, and the autofocus callback set in focus() calls takePicture. onPictureTaken passes the
 * JPEG bytes and the rotation angle to the host, which is cast to ICameraActivity. onStop releases
 * the camera and onResume reopens it.
 */
package com.renvebex.sdk.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvebex.sdk.R;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.utils.Size;
import com.renvebex.sdk.utils.SizeArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Camera1Fragment extends CameraFragment implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.OnZoomChangeListener {
    private static final String TAG = "Camera1Fragment";
    /**
     * Null when opening failed and after stop() releases the camera; start() reopens it.
     */
    private Camera m_camera;
    private SurfaceHolder m_holder;
    /**
     * Last orientation passed to setDisplayOrientation, in degrees from 0 to 359.
     * configureTransform, choosePreviewSize and the photo hand-off all read it.
     */
    private int m_rotateAngle;
    RelativeLayout rlCamera = null;
    SurfaceView m_surfaceView = null;
    /**
     * Last measured size of the container, kept current by the layout listener and read by
     * configureTransform.
     */
    Size m_viewSize = new Size();
    private boolean isFlashOn;
    /**
     * Set in surfaceCreated; requestAutoFocus refuses to run until it is true.
     */
    private boolean surfaceCreated = false;
    /**
     * True while an autofocus request with a callback is pending, so repeated taps or takePhoto
     * calls don't stack requests.
     */
    private boolean m_focusing = false;
    /**
     * Set by takePhoto and cleared by the autofocus callback, which is where the capture actually
     * happens.
     */
    private boolean m_takePhoto = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_camera_1, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rlCamera = (RelativeLayout) view.findViewById(R.id.rl_camera);
        // Compares measured sizes so that repeated layouts with an unchanged size don't redo the
        // orientation and transform work.
        rlCamera.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Size viewSize = new Size(rlCamera.getMeasuredWidth(), rlCamera.getMeasuredHeight());
                if (!m_viewSize.equals(viewSize)) {
                    m_viewSize = viewSize;
                    updateOrientation();
                }
            }
        });

        // A tap refocuses; if a photo request is pending, that focus also triggers the capture.
        rlCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                focus();
            }
        });

        m_surfaceView = (SurfaceView) view.findViewById(R.id.sv_camera);
        m_surfaceView.setFocusable(true);
        m_surfaceView.setFocusableInTouchMode(true);
        m_holder = m_surfaceView.getHolder();
        // Registered before the surface exists, so surfaceCreated can configure and start the
        // camera.
        m_holder.addCallback(this);
        m_camera = openCamera();
        if (m_camera == null) {
            Toast.makeText(getActivity(), "failed to open Camera", Toast.LENGTH_SHORT).show();
        } else {
            // m_previewSize may still be null here, in which case configureTransform returns early
            // and only the display orientation is set.
            updateOrientation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera if onStop released it; start() does nothing when it is already open.
        start();
        updateOrientation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the camera and nulls the field, so later calls see no camera until start()
        // runs.
        stop();
    }

    @Override
    public void takePhoto() {
        // Nothing is captured here. If a focus is already pending, focus() returns at once, but
        // that pending callback still sees the flag and captures.
        m_takePhoto = true;
        focus();
    }

    @Override
    public void requestAutoFocus() {
        // With a null callback, m_focusing isn't set and no photo can be triggered.
        requestAutoFocus(null);
    }

    @Override
    public void resumePreview() {
        // When the camera was released, this branch only reopens it and does not start the
        // preview. Any exception is logged and swallowed.
        try {
            if (m_camera == null) {
                start();
            } else {
                m_camera.startPreview();
            }
        } catch (Exception e) {
            Log.e("Camera1","resumePreview()", e);
        }
    }

    @Override
    public void endCamera() {
        stop();
    }

    @Override
    public void updateOrientation() {
        if (m_camera != null) {
            WindowManager winManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            if (winManager != null) {
                int degrees = 0;
                // Maps the Surface rotation constant to degrees; an unknown value leaves 0.
                switch (winManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }

                // combine sensor orientation with the inverse of the display rotation
                int result = (360 + 360 - degrees + m_sensorOrientation) % 360;
                // Example: sensor 90 and display rotation 270 give (720 - 270 + 90) % 360 = 180.
                // The two 360s keep the sum positive before the modulo.
                m_rotateAngle = result;
                m_camera.setDisplayOrientation(result);
            }
        }
        // Runs even with no camera, using the last stored angle.
        configureTransform();
    }

    /**
     * Returns false without change when the device lacks a flash. Otherwise it returns setFlash's
     * result, which is false when torch mode is not offered.
     */
    public boolean toggleFlash() {
        if (getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return setFlash(!isFlashOn());
        }
        return false;
    }

    public boolean isFlashOn() {
        // Only torch mode counts as on, and only when the camera lists it as supported.
        if (m_camera.getParameters().getSupportedFlashModes().indexOf(Camera.Parameters.FLASH_MODE_TORCH) != -1)
            return m_camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);

        return false;
    }

    /**
     * Keeps sizes with width at most maxWidth and a width/height ratio within 0.1 of the preview's,
     * then returns the widest. If none qualify, it returns the widest of all. Example: a 1280x720
     * preview (1.78) rejects 4000x3000 (1.33). Collections.max throws on an empty list.
     */
    private Size getBestPictureSize(List<Size> pictureSizes, int maxWidth, Size previewSize) {

        Comparator<Size> widthComparator = new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return Integer.valueOf(lhs.width).compareTo(rhs.width);
            }
        };

        double previewRatio = (double) previewSize.width / previewSize.height;
        double ratioTolerance = 0.1;

        ArrayList<Size> sizes = new ArrayList<>();


        for (Size pSize : pictureSizes) {
            double pictureRatio = (double) pSize.width / pSize.height;

            // The check is strict, so a ratio difference of exactly 0.1 is rejected, whereas
            // choosePreviewSize accepts differences up to its tolerance.
            if (pSize.width <= maxWidth && Math.abs(previewRatio - pictureRatio) < ratioTolerance) {
                sizes.add(pSize);
            }
        }

        return sizes.isEmpty() ? Collections.max(pictureSizes, widthComparator) : Collections.max(sizes, widthComparator);
    }

    /**
     * Always uses camera id 0. Any exception from getCameraInfo or open is logged and turns into a
     * null result.
     */
    private Camera openCamera() {
        Camera camera;
        try {
            int cameraId = 0;

            // Get CameraInfo
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            // Stored before open, so updateOrientation has the sensor angle even if the later open
            // throws.
            m_sensorOrientation = cameraInfo.orientation;

            camera = Camera.open(cameraId);
        } catch (Exception e) {
            camera = null;
            Log.e("Camera1", "failed to open Camera");
            e.printStackTrace();
        }

        return camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The flag is set first, so focus requests are allowed even if the setup below throws an
        // IOException, which is swallowed.
        try {
            this.surfaceCreated = true;
            if (m_camera != null) {
                Camera.Parameters params = m_camera.getParameters();

                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                Size viewSize = new Size(rlCamera.getMeasuredWidth(), rlCamera.getMeasuredHeight());
                // device-specific height correction
                if (Build.MODEL.equals("GT-I9300") && viewSize.height == 1230){
                    viewSize.height = 920;
                }
                // choosePreviewSize may rotate and scale viewSize in place; a fresh Size is built
                // here so m_viewSize is untouched.
                choosePreviewSize(viewSize, new SizeArrayList(params.getSupportedPreviewSizes()));

                configureTransform();
                // Integer.MAX_VALUE disables the width cap. The picture ratio follows the chosen
                // preview, so the captured frame matches what was shown.
                Size pictureSize = getBestPictureSize(new SizeArrayList(params.getSupportedPictureSizes()), Integer.MAX_VALUE, m_previewSize);
                params.setPictureSize(pictureSize.width, pictureSize.height);
                params.setPreviewSize(m_previewSize.width, m_previewSize.height);

                // Parameters must be applied before setPreviewDisplay and startPreview.
                // autoFocus(null) then gives an initial focus with no callback.
                m_camera.setParameters(params);
                m_camera.setPreviewDisplay(holder);
                m_camera.startPreview();
                m_camera.autoFocus(null);
            }

        } catch (IOException exception) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {

    }

    /**
     * The bytes are JPEG data, because this object is passed as the third callback to takePicture.
     * The preview stays frozen until resumePreview, and the host receives a null error.
     */
    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        stopPreview();
        shootSound();
        getCameraActivity().onCameraFinish(null, m_rotateAngle, bytes);
    }

    /**
     * Scales the surface by the larger of the two view-to-preview ratios, so the preview covers
     * the container and crops the overflow. Example: a 1080x1600 container with a 1280x720 preview
     * at 90 degrees gives max(1080/720, 1600/1280) = 1.5, so the surface becomes 1080x1920.
     */
    private void configureTransform() {

        if (m_surfaceView == null || m_previewSize == null) {
            return;
        }

        int rotation = getRotateAngle();

        float viewScale = 0;
        // At 90 or 270 degrees the preview's width runs along the view's height, so the dimensions
        // are swapped.
        if (rotation % 180 != 0) {
            viewScale = Math.max((float) m_viewSize.width / m_previewSize.height, (float) m_viewSize.height / m_previewSize.width);
        } else {
            viewScale = Math.max((float) m_viewSize.width / m_previewSize.width, (float) m_viewSize.height / m_previewSize.height);
        }

        SdkSettingsManager manager = SdkSettingsManager.getInstance(getActivity());
        // choosePreviewSize divides the required size by this same coefficient, so preview
        // selection and on-screen scaling agree. It defaults to 1.0.
        Float zoomCoeff = manager.get("preview_zoom_coeff", Float.valueOf(1.0F));
        zoomCoeff = zoomCoeff * viewScale;

        ViewGroup.LayoutParams lp = m_surfaceView.getLayoutParams();
        if (rotation % 180 != 0) {
            lp.width = Math.round(m_previewSize.height * zoomCoeff);
            lp.height = Math.round(m_previewSize.width * zoomCoeff);
        } else {
            lp.width = Math.round(m_previewSize.width * zoomCoeff);
            lp.height = Math.round(m_previewSize.height * zoomCoeff);
        }
        m_surfaceView.setLayoutParams(lp);
    }

    /**
     * Only reopens the camera; it does not attach the surface or start the preview.
     */
    private void start() {
        if (m_camera == null) {
            m_camera = openCamera();
        }
    }

    private void stop() {
        if (m_camera != null) {
            m_camera.release();
            m_camera = null;
        }
    }

    /**
     * Any exception is logged and ignored, so onPictureTaken still plays the sound and notifies
     * the host.
     */
    private void stopPreview() {
        try {
            if (m_camera == null) {
                start();
                m_camera.stopPreview();
            } else {
                m_camera.stopPreview();
            }
        } catch (Exception e) {
            Log.e("Camera1","stopPreview()", e);
        }
    }

    private void focus() {
        // The lock covers the check and set of m_focusing. If requestAutoFocus fails, the flag
        // stays false and m_takePhoto stays set until a later focus succeeds.
        synchronized (this) {
            if (this.m_focusing) {
                return;
            }
            this.m_focusing = requestAutoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    m_focusing = false;
                    // success is not checked, so a capture proceeds even when focusing failed.
                    if (m_takePhoto) {
                        m_takePhoto = false;
                        // The host is told the capture is starting before takePicture is called.
                        getCameraActivity().onCameraStart();
                        m_camera.takePicture(null, null, Camera1Fragment.this);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the autoFocus call was actually issued. If the surface isn't ready,
     * the camera is null, or autoFocus throws, it returns false.
     */
    private boolean requestAutoFocus(Camera.AutoFocusCallback callback) {

        if (!this.surfaceCreated) {
            Log.e("Camera1", "requestAutoFocus() before surface created");
            return false;
        }

        boolean res = false;
        try {
            if (m_camera != null) {
                m_camera.autoFocus(callback);
                res = true;
            }
        } catch (Exception e) {
            Log.e("Camera1","requestAutoFocus()", e);
        }
        return res;
    }

    /**
     * Plays the click only when the notification volume is nonzero. If MediaPlayer.create yields
     * null, nothing plays, and each player releases itself when playback completes.
     */
    private void shootSound() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        if (volume != 0) {
            MediaPlayer shootMP = MediaPlayer.create(getActivity(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (shootMP != null) {
                shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                shootMP.start();
            }
        }
    }

    @Override
    protected int getRotateAngle() {
        return m_rotateAngle;
    }

    private ICameraActivity getCameraActivity() {
        return (ICameraActivity) getActivity();
    }

    /**
     * Reads, changes and writes back the parameters, then restarts the preview. It returns false
     * without change when torch mode is not offered.
     */
    private boolean setFlash(boolean on) {
        Camera.Parameters parameters = m_camera.getParameters();

        if (parameters.getSupportedFlashModes().indexOf(Camera.Parameters.FLASH_MODE_TORCH) != -1) {

            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);

            m_camera.setParameters(parameters);
            m_camera.startPreview();

            return true;
        }
        return false;
    }
}
