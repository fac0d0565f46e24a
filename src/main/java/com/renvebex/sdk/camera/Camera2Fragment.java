/*
 * Runs the camera2 preview and still capture for the camera screen. onResume starts a private
 * HandlerThread, and every camera, session and ImageReader callback runs on it. openCamera reads
 * the sensor orientation, picks the preview and JPEG sizes, builds the ImageReader and asks for
 * the device. The preview starts when the camera is open and the TextureView's surface exists,
 * whichever comes last. A photo is an autofocus trigger, then a still request into the reader. The
 * reader's listener copies the JPEG bytes, stops the preview and passes them to the
 * ICameraActivity on the UI thread. onPause closes the session, device and reader, then ends the
 * thread.
 */
package com.renvebex.sdk.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvebex.sdk.R;
import com.renvebex.sdk.utils.Size;
import com.renvebex.sdk.utils.SizeArrayList;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

/**
 * Drives the camera2 API, as Camera1Fragment drives the old one: a preview on a TextureView, and
 * a JPEG capture after an autofocus run, handed to the activity with the angle that turns it
 * upright. The camera is opened on resume and closed on pause.
 */
@TargetApi(21)
public class Camera2Fragment extends CameraFragment {
    private static final String TAG = "Camera2Fragment";
    private static final String ARG_VIEW_RECT = "view_rect";

    private TextureView m_textureView;
    private String m_cameraId;
    /**
     * Null while the camera is closed or not yet opened; startPreview and the session callback
     * check it.
     */
    private CameraDevice m_camera;
    /**
     * Made once for each opened device, then reused by later startPreview calls to restart the
     * repeating request.
     */
    private CameraCaptureSession m_session;
    /**
     * Kept so that focus can reuse the preview settings with the autofocus trigger added.
     */
    private CaptureRequest.Builder m_previewRequest;
    /**
     * The JPEG target of still captures, and the second surface of the capture session.
     */
    private ImageReader m_imageReader;
    private HandlerThread m_thread;
    /**
     * Set only between onResume and onPause; openCamera, startPreview and the capture calls post
     * their callbacks to it.
     */
    private Handler m_handler;
    /**
     * Set by updateOrientation and passed to the activity with each photo.
     */
    private int m_rotateAngle;

    /**
     * @param viewRect the area the preview fills, known before this fragment's view is laid out
     */
    public static Camera2Fragment newInstance(Rect viewRect) {
        // The view rect is kept in the arguments, so a fragment rebuilt from its saved state still
        // has it.
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_VIEW_RECT, viewRect);

        Camera2Fragment fragment = new Camera2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_textureView = (TextureView) view.findViewById(R.id.tv_camera);
        // Tapping the preview runs one autofocus without taking a photo.
        m_textureView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestAutoFocus();
            }
        });
        m_textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // If the camera is not open yet, startPreview returns at once and onOpened starts
                // it later.
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The scale and rotation depend on the view's size, so they are worked out again
                // when it changes.
                configureTransform();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is made on each resume because onPause quits and drops the last one.
        m_thread = new HandlerThread("Camera2");
        m_thread.start();
        m_handler = new Handler(m_thread.getLooper());
        openCamera();
    }

    @Override
    public void onPause() {
        endCamera();
        // The camera objects are closed before the thread quits, while their callback thread still
        // runs.
        m_thread.quitSafely();
        m_thread = null;
        m_handler = null;
        super.onPause();
    }

    @Override
    public void takePhoto() {
        // A photo is an autofocus run with a still capture after it.
        focus(true);
    }

    @Override
    public void requestAutoFocus() {
        focus(false);
    }

    /**
     * A closed camera is opened again on resume.
     */
    @Override
    public void resumePreview() {
        startPreview();
    }

    @Override
    public void endCamera() {
        if (m_session != null) {
            m_session.close();
            m_session = null;
        }
        if (m_camera != null) {
            m_camera.close();
            m_camera = null;
        }
        if (m_imageReader != null) {
            m_imageReader.close();
            m_imageReader = null;
        }
    }

    /**
     * The same angle as Camera1Fragment: the sensor's orientation less the display rotation.
     */
    @Override
    public void updateOrientation() {
        WindowManager winManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * winManager.getDefaultDisplay().getRotation();
        // Adding 720 keeps the sum positive before the modulo. For example, sensor 90 at
        // ROTATION_90 gives (720 - 90 + 90) % 360 = 0, and in portrait it gives 810 % 360 = 90.
        m_rotateAngle = (360 + 360 - degrees + m_sensorOrientation) % 360;
        configureTransform();
    }

    @Override
    protected int getRotateAngle() {
        return m_rotateAngle;
    }

    /**
     * Opens the first camera that does not face the user. A failure leaves the camera closed,
     * with a toast, as Camera1Fragment does.
     */
    private void openCamera() {
        try {
            CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            // The loop stops at the first camera whose facing is known and is not front, which is
            // a back or an external camera.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing != CameraCharacteristics.LENS_FACING_FRONT) {
                    m_cameraId = id;
                    break;
                }
            }

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(m_cameraId);
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A camera that reports no orientation is treated as 0.
            m_sensorOrientation = sensorOrientation == null ? 0 : sensorOrientation;
            // Sets the rotate angle, which the preview size choice reads.
            updateOrientation();

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Rect viewRect = getArguments().getParcelable(ARG_VIEW_RECT);
            // The size comes from the view rect in the arguments, because the TextureView may not
            // be laid out yet.
            choosePreviewSize(new Size(viewRect.width(), viewRect.height()), new SizeArrayList(map.getOutputSizes(SurfaceTexture.class)));
            configureTransform();

            // The photo uses the largest JPEG size by Size.areaComparator.
            Size pictureSize = Collections.max(new SizeArrayList(map.getOutputSizes(ImageFormat.JPEG)), Size.areaComparator);
            // The reader holds at most 2 images, so each one must be closed before more captures
            // can be delivered.
            m_imageReader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat.JPEG, 2);
            m_imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // This runs on the camera thread, because the listener is registered with
                    // m_handler.
                    onPictureTaken(reader);
                }
            }, m_handler);

            manager.openCamera(m_cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // This covers the case where the surface was ready before the device opened.
                    m_camera = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // The device is closed and its field cleared, so startPreview and the session
                    // callback see it as gone.
                    camera.close();
                    m_camera = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    m_camera = null;
                }
            }, m_handler);
        } catch (Exception e) {
            Log.e(TAG, "failed to open Camera", e);
            Toast.makeText(getActivity(), "failed to open Camera", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the repeating preview once both the camera and the view's surface are there; the
     * session is made the first time. Called from the main and the camera thread.
     */
    private synchronized void startPreview() {
        // If either one is missing the call does nothing, and the later of onOpened and
        // onSurfaceTextureAvailable starts the preview.
        if (m_camera == null || !m_textureView.isAvailable()) {
            return;
        }

        try {
            // With a session already made, only the repeating preview request is started again,
            // for example after onPictureTaken has stopped it.
            if (m_session != null) {
                m_session.setRepeatingRequest(m_previewRequest.build(), null, m_handler);
                return;
            }

            SurfaceTexture texture = m_textureView.getSurfaceTexture();
            // The texture's buffer is set to the chosen preview size, not the view's size;
            // configureTransform then fits it to the view.
            texture.setDefaultBufferSize(m_previewSize.width, m_previewSize.height);
            Surface surface = new Surface(texture);

            m_previewRequest = m_camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            m_previewRequest.addTarget(surface);
            // In AUTO mode the lens focuses only when a request carries CONTROL_AF_TRIGGER_START,
            // as focus sends.
            m_previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

            // Both surfaces are in the session from the start, so a still capture can target the
            // reader without setting up the session again.
            m_camera.createCaptureSession(Arrays.asList(surface, m_imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed by endCamera while the session was being set
                    // up, so the late session is not kept.
                    if (m_camera == null) {
                        return;
                    }
                    m_session = session;
                    // This second call finds m_session set and starts the repeating preview.
                    startPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "preview session failed");
                }
            }, m_handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "startPreview()", e);
        }
    }

    /**
     * Triggers one autofocus run; with takePicture set, the still capture follows it whether or
     * not focus succeeded, as with the old API.
     */
    private void focus(final boolean takePicture) {
        if (m_session == null) {
            Log.e(TAG, "requestAutoFocus() before the preview started");
            return;
        }

        try {
            // The trigger is set only for this one-shot capture request.
            m_previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            m_session.capture(m_previewRequest.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    if (takePicture) {
                        // The still capture starts once the trigger request completes; the focus
                        // state in the result is not checked.
                        capture();
                    }
                }
            }, m_handler);
            // The trigger is set back to idle, so later builds of this builder, such as the
            // repeating preview, do not start focus again.
            m_previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            Log.e(TAG, "requestAutoFocus()", e);
        }
    }

    private void capture() {
        // capture runs on the camera thread, so the activity is told on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCameraActivity().onCameraStart();
            }
        });

        try {
            // The still request targets only the reader, so the frame goes to onPictureTaken and
            // not to the preview.
            CaptureRequest.Builder still = m_camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            still.addTarget(m_imageReader.getSurface());
            still.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            m_session.capture(still.build(), null, m_handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "capture()", e);
        }
    }

    /**
     * Leaves the preview stopped, as Camera1Fragment does; resumePreview restarts it.
     */
    private void onPictureTaken(ImageReader reader) {
        // acquireLatestImage drops any older images waiting in the reader, and returns null if
        // none is waiting.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // A JPEG image holds its whole compressed data in plane 0.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // The bytes are copied before the image is closed, because closing gives its buffer back
        // to the reader.
        image.close();

        try {
            // The preview freezes on the captured frame until resumePreview restarts it.
            m_session.stopRepeating();
        } catch (CameraAccessException e) {
            Log.e(TAG, "stopRepeating()", e);
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bytes are final so the UI-thread runnable can use them after this method
                // returns.
                getCameraActivity().onCameraFinish(null, m_rotateAngle, bytes);
            }
        });
    }

    /**
     * Scales the preview to cover the view, and turns it against a landscape display.
     */
    private void configureTransform() {
        if (m_textureView == null || m_previewSize == null) {
            return;
        }

        // The display rotation is read again here, so this works when it is called on its own
        // after a size change.
        int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int viewWidth = m_textureView.getWidth();
        int viewHeight = m_textureView.getHeight();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // In landscape the buffer's width and height swap against the view. The view is mapped
        // onto the swapped buffer rect, scaled up to cover it, then turned.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            RectF bufferRect = new RectF(0, 0, m_previewSize.height, m_previewSize.width);
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger ratio makes the preview cover the view, and any overflow is cropped. For
            // example, a 1920x1080 view with a 1280x720 preview gives max(1080/720, 1920/1280) =
            // 1.5.
            float scale = Math.max((float) viewHeight / m_previewSize.height, (float) viewWidth / m_previewSize.width);
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) gives 90 * (1 - 2) = -90 degrees, and ROTATION_270 (3) gives +90.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        // In portrait the matrix is left as the identity, so the buffer is shown unchanged.
        m_textureView.setTransform(matrix);
    }

    private ICameraActivity getCameraActivity() {
        return (ICameraActivity) getActivity();
    }
}
