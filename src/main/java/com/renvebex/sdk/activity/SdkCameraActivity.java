/*
 * Runs a camera screen that takes a photo, corrects its orientation and sends it to the server to
 * look up links for the selected link context. onCreate reads the selected context from settings
 * and waits for the preview container's first layout before it sizes and starts a camera fragment.
 * That fragment reports back through onCameraFinish with the encoded image bytes. The activity
 * then rotates the decoded bitmap, shows a thumbnail, starts an animated loading dialog and acts
 * on the server's answer: an alert for no links, opening the link for one, or a selection screen
 * for several. Settings and orientation listeners are registered in onResume and removed in
 * onPause, and the tip rotation runs only between onStart and onStop.
 */
package com.renvebex.sdk.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.camera.Camera1Fragment;
import com.renvebex.sdk.camera.Camera2Fragment;
import com.renvebex.sdk.camera.CameraFragment;
import com.renvebex.sdk.camera.ICameraActivity;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.manager.OrientationManager;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.model.LinksArray;
import com.renvebex.sdk.model.LinksServerResponse;
import com.renvebex.sdk.server.SdkServer;
import com.renvebex.sdk.server.SdkServerListener;
import com.renvebex.sdk.utils.DialogHelper;
import com.renvebex.sdk.utils.GestureListener;
import com.renvebex.sdk.utils.ImageUtils;
import com.renvebex.sdk.view.DrawerView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base for the camera screen. Subclasses can fill in the two no-link alert hooks and
 * override startSelectContext. It takes drawer, settings, camera, orientation and gesture
 * callbacks and sends each one to the handlers below.
 */
public abstract class SdkCameraActivity extends DrawerActivity implements DrawerView.IDrawerListener, SdkSettingsManager.ISettingsListener, ICameraActivity, OrientationManager.IOrientationListener, GestureListener.IGestureListener {

    /**
     * Intent extra key. When it is true, the tips dialog opens once, right after the preview
     * container has been laid out and the camera started.
     */
    public static String LAUNCH_TUTORIAL = "LAUNCH_TUTORIAL";
    private final String TAG = "CameraActivity";
    TextView help;
    TextView tip;
    /**
     * Index into tips of the text shown now; the tips handler switches it between 0 and 1.
     */
    int currentTip;
    /**
     * Non-null only while the tips dialog is showing, so onConfigurationChanged can tell whether
     * it must rebuild the dialog for the new screen size.
     */
    Dialog tipsDialog;
    WindowManager windowManager;
    private Handler tipsHandler;
    List<String> tips;
    ImageView ivThumbnail;
    /**
     * Bounds of the preview container, measured on its first layout and handed to the camera
     * fragment.
     */
    private Rect camSize;
    /**
     * Set by startCamera and null until the preview container's first layout. The tap handlers and
     * LoadingDialog.dismiss use it without a null check.
     */
    private CameraFragment cameraFragment;
    GestureListener m_gestureListener;

    ImageView photographyViewfinder;
    TextView captureImage;
    View drawerToggleLandscape;
    /**
     * Context read from settings in onCreate. It stays null when none was chosen, and in that case
     * the activity finishes two seconds later.
     */
    protected LinkContext m_linkContext = null;

    private LoadingDialog loadingDialog;
    /**
     * Counts server responses with no links for the life of this activity; the fifth one sends a
     * different analytics event.
     */
    protected int m_wrongScanCnt = 0;


    /**
     * Last display rotation passed to the camera. It starts at -1, which matches no rotation
     * value, so the first check in applyCameraOrientation always applies.
     */
    int displayRotation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // The context is stored under "link_context_selected". When it is missing, a toast shows
        // and startSelectContext runs 2000 ms later, so the message is visible before the activity
        // finishes.
        LinkContext linkContext = SdkSettingsManager.getInstance(this).getObject("link_context_selected", LinkContext.class);

        if (linkContext == null) {
            Toast.makeText(getBaseContext(), R.string.error_context_not_chosen, Toast.LENGTH_SHORT).show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSelectContext();
                }
            }, 2000);
        } else {
            m_linkContext = linkContext;

            TextView tvContextInUse = (TextView) findViewById(R.id.tv_context_in_use);
            tvContextInUse.setText(getString(R.string.camera_context_in_use_format, linkContext.getName()));
        }


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        focusClick = findViewById(R.id.clickableView);

        loadingDialog = new LoadingDialog();

        // The camera needs the container's real size, which is only known after layout. The
        // listener removes itself on its first call, so the camera starts once per onCreate, sized
        // to the container's width and height.
        final View content = findViewById(R.id.surfaceView);
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        camSize = new Rect(0, 0, content.getWidth(), content.getHeight());
                        startCamera(camSize);
                        if (getIntent().getBooleanExtra(LAUNCH_TUTORIAL, false)) {
                            showTipsDialog(false);
                        }
                    }
                }
        );

        // The two tips that startTipsSlide alternates between.
        tips = new ArrayList<>();
        tips.add(getString(R.string.camera_tip_1));
        tips.add(getString(R.string.camera_tip_2));

        help = (TextView) findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help behaves as if drawer item 7 had been chosen.
                onDrawerItemClick(7);
            }
        });
        tip = (TextView) findViewById(R.id.tip);

        ivThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);

        m_gestureListener = new GestureListener(this, this);

        // Each time the thumbnail's layout changes, its on-screen visible rectangle is passed to
        // the gesture listener, so the rectangle follows rotation and resizing.
        ivThumbnail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect hitRect = new Rect();
                v.getGlobalVisibleRect(hitRect);
                m_gestureListener.setRect(hitRect);
            }
        });


        photographyViewfinder = (ImageView) findViewById(R.id.photography_viewfinder);

        captureImage = (TextView)findViewById(R.id.capture_image);
        captureImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tapTakePhoto();
            }
        });

        drawerToggleLandscape = findViewById(R.id.drawer_toggle_landscape);
        drawerToggleLandscape.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_drawerView.toggleDrawer(null);
            }
        });

        // A tap on the overlay above the preview asks the camera fragment to autofocus.
        findViewById(R.id.clickableView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tapScreen(v);
            }
        });

        // Applied here as well as on configuration changes, because the screen may already be in
        // landscape when the activity is created.
        applyNavBarPosition();
    }

    @Override
    protected void initDrawerView(DrawerView drawer) {
        super.initDrawerView(drawer);
        // Marks drawer item 3 as the current screen.
        drawer.selectItem(3);
    }


    /**
     * A double tap toggles the thumbnail between visible and invisible and always reports the
     * gesture as handled.
     */
    @Override
    public boolean onDoubleTap() {
        if (ivThumbnail.getVisibility() == View.VISIBLE) {
            ivThumbnail.setVisibility(View.INVISIBLE);
        } else {
            ivThumbnail.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onSwipeRight() {
        return hideThumbnail();
    }

    @Override
    public boolean onSwipeLeft() {
        return hideThumbnail();
    }

    @Override
    public boolean onSwipeTop() {
        return hideThumbnail();
    }

    @Override
    public boolean onSwipeBottom() {
        return hideThumbnail();
    }

    /**
     * Swipes can only hide the thumbnail. The method returns false when it is already hidden, so
     * the swipe is not reported as handled.
     */
    private boolean hideThumbnail() {
        if (ivThumbnail.getVisibility() == View.VISIBLE) {
            ivThumbnail.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Does nothing while cameraFragment is null, and it does not record the rotation in that case,
     * so the first call after the fragment exists still applies it. After that, the fragment is
     * updated only when the display rotation differs from the last value, and the update runs on
     * the UI thread whichever thread calls this.
     */
    protected void applyCameraOrientation() {
        if (cameraFragment != null) {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            if (rotation != displayRotation) {
                displayRotation = rotation;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraFragment.updateOrientation();
                    }
                });
            }
        }
    }

    /**
     * In portrait, the action bar shows and the capture button sits at the bottom. In landscape,
     * the bar hides, the separate drawer toggle appears and the button moves to the right edge.
     * addRule with 0 clears the opposite rule so the two anchors never both apply. Without an
     * action bar, the params are set back unchanged.
     */
    protected void applyNavBarPosition() {
        ActionBar actionBar = getSupportActionBar();
        int orientation = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captureImage.getLayoutParams();
        if (actionBar != null) {
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                actionBar.show();
                drawerToggleLandscape.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                actionBar.hide();
                drawerToggleLandscape.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
        captureImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copies the new orientation into the current resources configuration, because
        // applyNavBarPosition reads it from there. A tips dialog sized to the old frame is then
        // closed and rebuilt for the new one.
        getResources().getConfiguration().orientation = newConfig.orientation;
        applyNavBarPosition();

        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
            showTipsDialog(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A loading dialog still open, for example after returning from an opened link, is closed
        // here; its dismiss also resumes the camera preview.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        OrientationManager.getInstance().startListen(this, this);
        DialogHelper.init(this);

        photographyViewfinder.setVisibility(View.VISIBLE);
        captureImage.setVisibility(View.VISIBLE);


        SdkSettingsManager settingsManager = SdkSettingsManager.getInstance(this);
        settingsManager.registerSettingsListener(this);
        // A null key makes onSettingChanged refresh the drawer as if every counter had changed,
        // which catches changes made while paused.
        onSettingChanged(null);
        // Catches a rotation that happened while the activity was paused.
        applyCameraOrientation();
    }

    @Override
    public void onPause() {
        // Undoes the two registrations made in onResume before the superclass pauses.
        SdkSettingsManager.getInstance(this).unregisterSettingsListener(this);
        OrientationManager.getInstance().stopListen(this);
        super.onPause();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Tips rotate only while the screen is visible. onStop drops the pending tip messages and
        // cancels any link request still running.
        startTipsSlide();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTipsSlide();
        SdkServer.getInstance(this).cancelLinksRequest();
    }


    /**
     * End of the two-second window in which a second back press leaves the screen.
     */
    long m_backTimeout = 0;

    /**
     * Example: a press at t=1000 shows the toast and sets the window end to 3000. A press at 2500
     * exits, while a press at 3500 would show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() > m_backTimeout) {
            Toast.makeText(getBaseContext(), R.string.toast_click_again_to_exit, Toast.LENGTH_SHORT).show();
            //set timeout
            m_backTimeout = System.currentTimeMillis() + 2000;
        } else {
            //there is after reminder, let's close it.
            super.onBackPressed();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture listener before normal dispatch, so swipes and double
        // taps are seen even over child views that consume the event. The listener's result does
        // not change the dispatch.
        m_gestureListener.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    View focusClick;


    //tips logic - start
    private void startTipsSlide() {
        // The handler is created once and reused across onStart calls. Each message switches the
        // tip text between index 0 and 1 and queues the next message 2000 ms later. Example: with
        // currentTip 0, the second tip shows, and the next message brings back the first.
        if (tipsHandler == null) {
            tipsHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (currentTip != 0) {//if is not first element, just bring it
                        currentTip = 0;
                        tip.setText(tips.get(currentTip));
                    } else {
                        currentTip = 1;
                        tip.setText(tips.get(currentTip));
                    }
                    tipsHandler.removeCallbacks(null);
                    tipsHandler.sendEmptyMessageDelayed(0, 2000);
                    return true;
                }
            });
        }
        // The first switch comes 2 s after start. stopTipsSlide removes every pending message,
        // which ends the chain.
        tipsHandler.sendEmptyMessageDelayed(0, 2000);
    }

    private void stopTipsSlide() {
        if (tipsHandler != null) {
            tipsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds the tips dialog with its window set to the activity's visible display frame at
     * position 0,0, so it covers the screen area not used by system bars. The footer text is
     * parsed as HTML with a link movement method so its links can be tapped. Closing it clears
     * tipsDialog.
     */
    private void showTipsDialog(boolean show) {
        View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.tips_layout, null, false);
        ImageButton close = (ImageButton) v.findViewById(R.id.imgBtnCloseTip);

        TextView powered = (TextView) v.findViewById(R.id.poweredText);
        powered.setClickable(true);
        powered.setMovementMethod(LinkMovementMethod.getInstance());
        powered.setText(Html.fromHtml(getString(R.string.tips_powered)));

        tipsDialog = new Dialog(this, R.style.CustomDialog);
        tipsDialog.setContentView(v);
        tipsDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(tipsDialog.getWindow().getAttributes());

        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        windowParams.width = visibleFrame.width();
        windowParams.height = visibleFrame.height();
        windowParams.x = 0;
        windowParams.y = 0;
        tipsDialog.getWindow().setAttributes(windowParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                tipsDialog = null;
            }
        });
        tipsDialog.show();
    }

    /**
     * Non-cancellable dialog shown while the server request runs. show starts a timed progress
     * animation that closes the dialog after about four seconds. dismiss stops the timer and
     * resumes the camera preview.
     */
    private class LoadingDialog extends Dialog {


        private TextView stop;
        private TextView tvPercent;
        private TextView progressText;
        private ProgressBar loader;
        private boolean showAnimation;

        Timer timerAnimation;

        public LoadingDialog() {
            super(SdkCameraActivity.this, R.style.CustomDialog);
            View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_get_link, null, false);
            setContentView(v);
            setCancelable(false);
            stop = (TextView) findViewById(R.id.stop);
            tvPercent = (TextView) findViewById(R.id.percent);
            progressText = (TextView) findViewById(R.id.progress_title);
            loader = (ProgressBar) findViewById(R.id.progressWidget);
            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapStop(v);
                }
            });
        }

        /**
         * Resets the texts and progress on the UI thread, then schedules a tick every 40 ms
         * starting at once. Each tick moves to the UI thread and advances currentRun, with the
         * message changing at 25, 50 and 75. Once currentRun passes 100, after 101 steps or about
         * 4 s, or once showAnimation is cleared, the timer stops and the dialog cancels itself,
         * which closes it through the Dialog close path.
         */
        public void showAnimation() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(R.string.dialog_get_link_message_1);
                    loader.setProgress(0);
                    tvPercent.setText("");
                    timerAnimation = new Timer();
                }
            });

            timerAnimation.scheduleAtFixedRate(new TimerTask() {
                private int currentRun = 0;

                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentRun > 100) {
                                showAnimation = false;
                            }
                            if (showAnimation) {
                                loader.setProgress(currentRun);
                                // Shows the step as a percentage capped at 100, for example step
                                // 37 shows "37%".
                                tvPercent.setText((currentRun < 100 ? currentRun : 100) + "%");
                                switch (currentRun) {
                                    case 25:
                                        progressText.setText(R.string.dialog_get_link_message_2);
                                        break;
                                    case 50:
                                        progressText.setText(R.string.dialog_get_link_message_3);
                                        break;
                                    case 75:
                                        progressText.setText(R.string.dialog_get_link_message_4);
                                        break;
                                }
                                currentRun++;
                            } else {
                                if (timerAnimation != null) {
                                    timerAnimation.cancel();
                                }
                                LoadingDialog.this.cancel();
                            }
                        }
                    });
                }
            }, 0, 40);
        }

        @Override
        public void show() {
            super.show();
            // The flag is set before the animation starts, so the first tick takes the progress
            // branch.
            showAnimation = true;
            showAnimation();
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Clearing the flag sends any tick already queued to the stop branch instead of
            // updating the bar.
            showAnimation = false;
            cameraFragment.resumePreview();
            if (timerAnimation != null) {
                timerAnimation.cancel();
            }
        }
    }

    /**
     * Hides any dialog the helper has open, then shows the no-link alert. "Add tips" replaces it
     * with a second tips alert, while "scan again" and the close icon only dismiss it. The
     * subclass hooks can change each view before it shows. Any exception while building the alert
     * is swallowed, so the server callback carries on.
     */
    private void showNoLinksFoundAlert() {
        try {
            DialogHelper.getInstance().hideDialog();
            View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.alert_link_not_found, null, false);
            ImageView close = (ImageView) v.findViewById(R.id.close_icon);
            final Dialog alertNoLinks = DialogHelper.getInstance().showCustomViewDialog(v);
            initAlertLinkNotFoundDialog(alertNoLinks, v);
            alertNoLinks.show();
            TextView addTips = (TextView) v.findViewById(R.id.tv_add_tips);
            addTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    alertNoLinks.dismiss();
                    View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.alert_link_not_found_tips, null, false);
                    ImageView close = (ImageView) v.findViewById(R.id.close_icon);
                    final Dialog alertNoLinksTips = DialogHelper.getInstance().showCustomViewDialog(v);
                    initAlertLinkNotFoundTipsDialog(alertNoLinksTips, v);
                    alertNoLinksTips.show();
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                alertNoLinksTips.dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            });
            TextView scanAgain = (TextView) v.findViewById(R.id.scan_again);
            scanAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertNoLinks.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alertNoLinks.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });

        } catch (Exception ignore) {
        }
    }

    //tips logic - end
    public int getDp(int dp) {
        // Returns the pixel count for dp, truncated. At density 2.0, 10 gives 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Returns null; this activity gives no input method manager to its callers.
     */
    @Override
    public InputMethodManager getInputMethodManager() {
        return null;
    }

    /**
     * Finishes with result code RESULT_FIRST_USER plus state; RESULT_FIRST_USER is 1, so state 2
     * gives result 3.
     */
    @Override
    public void setState(int state) {
        setResult(RESULT_FIRST_USER + state);
        finish();
    }


    /**
     * Only a null key or one of the three link counter keys refreshes the drawer; other keys are
     * ignored, as is a drawer that has not been created yet.
     */
    @Override
    public void onSettingChanged(String key) {
        boolean refresh = false;
        if (key == null) {
            refresh = true;
        } else {
            switch (key) {
                case "links_scanned":
                case "links_shared":
                case "links_saved":
                    refresh = true;
                    break;
            }
        }
        if (refresh && m_drawerView != null) {
            m_drawerView.refresh();
        }
    }


    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
        }
    };

    private void tapTakePhoto() {
        cameraFragment.takePhoto();
    }

    /**
     * Disables the capture button while a capture is under way. tapStop or the server response
     * turns it back on.
     */
    @Override
    public void onCameraStart() {
        captureImage.setEnabled(false);
    }

    private void tapScreen(View v) {
        cameraFragment.requestAutoFocus();
    }

    /**
     * User stop: cancels the link request, restores the viewfinder and capture button, and closes
     * the loading dialog, which also resumes the preview.
     */
    private void tapStop(View v) {
        SdkServer.getInstance(this).cancelLinksRequest();
        photographyViewfinder.setVisibility(View.VISIBLE);
        captureImage.setVisibility(View.VISIBLE);
        captureImage.setEnabled(true);
        loadingDialog.dismiss();
    }

    /**
     * Reuses a fragment the fragment manager already holds under the tag "camera". Otherwise, on
     * API 21 and up, it picks Camera2 as soon as any camera is not front-facing. It falls back to
     * Camera1 when no such camera is found, on older APIs, or when the camera service throws. In
     * every case the fragment is placed into the preview container.
     */
    private void startCamera(Rect camSize) {
        cameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag("camera");

        if (cameraFragment == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    CameraManager camManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                    if (camManager != null) {
                        String[] ids = camManager.getCameraIdList();
                        if (ids != null && ids.length > 0) {
                            for (String id : ids) {
                                CameraCharacteristics characteristics = camManager.getCameraCharacteristics(id);
                                if (characteristics != null) {
                                    // Unboxing a null LENS_FACING throws, and the catch below then
                                    // leaves the choice to Camera1.
                                    int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                                    if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                                        cameraFragment = Camera2Fragment.newInstance(camSize);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cameraFragment == null) {
                cameraFragment = new Camera1Fragment();
            }
        }
        getFragmentManager().beginTransaction().replace(R.id.surfaceView, cameraFragment, "camera").commit();
    }

    /**
     * InputStream over a ByteBuffer's remaining bytes; reads advance the buffer's position and are
     * synchronized on the stream.
     */
    static class ByteBufferBackedInputStream extends InputStream {

        ByteBuffer buf;

        ByteBufferBackedInputStream(ByteBuffer buf) {
            this.buf = buf;
        }

        @Override
        public int read() throws IOException {
            synchronized (this) {
                if (!buf.hasRemaining()) {
                    return -1;
                }
                // Masks to 0–255 so a stored byte -1 reads as 255, which keeps -1 free to mean end
                // of stream.
                return buf.get() & 0xFF;
            }
        }

        @Override
        public int read(byte[] bytes, int off, int len) throws IOException {
            // Read only what's left
            synchronized (this) {
                if (!buf.hasRemaining()) {
                    return -1;
                }
                // Copies at most what remains. With 10 bytes left and len 4096, it copies 10 and
                // returns 10, and the next call returns -1.
                len = Math.min(len, buf.remaining());
                buf.get(bytes, off, len);
                return len;
            }
        }
    }

    /**
     * Decodes the bytes; with no bytes or a failed decode it shows a toast and resumes the
     * preview. Otherwise it fixes orientation, updates the thumbnail, sends the image for link
     * lookup and shows the loading dialog.
     */
    @Override
    public void onCameraFinish(Exception e, int angle, byte[] rawData) {
        Bitmap image = null;
        if (rawData != null) {
            image = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
        }
        if (image != null) {
            Map<String, String> debugInfo = null;
            // With the "debug_image_send" setting on, a copy annotated with the collected values
            // is saved before and after processing. The map keeps insertion order so the lines are
            // drawn in the order they were added.
            Boolean debug = SdkSettingsManager.getInstance(this).get("debug_image_send");
            if (debug) {
                debugInfo = new LinkedHashMap<>();//use LinkedHashMap to preserve the order
                debugInfo.put("device orientation", String.valueOf(getDeviceOrientation()));
                cameraFragment.addDebugInfo(debugInfo);
                debugInfo.put("angle", String.valueOf(angle));

                Bitmap b = image.copy(image.getConfig(), true);
                ImageUtils.drawDebugInfo(b, 0xFF80FF80, "CAMERA", debugInfo);
                ImageUtils.savePicture(this, b, "WA_camera", false);
            }

            try {
                // The EXIF orientation is applied only when the fragment reports angle 0. A
                // missing EXIF directory or tag read throws, is caught, is noted in the debug
                // info, and leaves the image as decoded.
                Metadata metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(rawData)), rawData.length);
                ExifIFD0Directory exif = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

                // obtain the Exif orientation tag
                if (!exif.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                    if (debugInfo != null)
                        debugInfo.put("exifOrientation", "no");
                } else {
                    int orientation = exif.getInt(ExifIFD0Directory.TAG_ORIENTATION);

                    if (debugInfo != null)
                        debugInfo.put("exifOrientation", String.valueOf(orientation));


                    if (angle == 0) {
                        // map the Exif orientation value to the matching flip and rotation
                        Matrix matrix = new Matrix();
                        // Example: value 6 rotates by 90 degrees and value 8 by 270, while 1 or an
                        // unknown value leaves the identity matrix.
                        switch (orientation) {
                            case 2: // flip horizontal
                                matrix.postScale(-1.0f, 1.0f);
                                break;

                            case 3: // rotate 180
                                matrix.postRotate(180.0f);
                                break;

                            case 4: // flip vertical
                                matrix.postRotate(180.0f);
                                matrix.postScale(-1.0f, 1.0f);
                                break;

                            case 5: // transpose
                                matrix.postRotate(90.0f);
                                matrix.postScale(-1.0f, 1.0f);
                                break;

                            case 6: // rotate 90
                                matrix.postRotate(90.0f);
                                break;

                            case 7: // transverse
                                matrix.postRotate(270.0f);
                                matrix.postScale(-1.0f, 1.0f);
                                break;

                            case 8: // rotate 270
                                matrix.postRotate(270.0f);
                                break;

                            // if the orientation is normal or unrecognized,
                            // there's nothing to do
                        }
                        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
                    }
                }
            } catch (Exception ex) {
                if (debugInfo != null) {
                    debugInfo.put("exception", ex.getMessage());
                }
                ex.printStackTrace();
            }

            // A nonzero angle from the fragment, such as 90, rotates the image directly, and EXIF
            // is not used.
            if (angle != 0) {
                image = ImageUtils.rotateBitmap(image, angle);
            }

            // The thumbnail is updated only while it is visible, using an immutable copy set on
            // the UI thread.
            if (ivThumbnail.getVisibility() == View.VISIBLE) {
                final Bitmap thumbnail = image.copy(image.getConfig(), false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivThumbnail.setImageBitmap(thumbnail);
                    }
                });
            }

            if (debug) {
                Bitmap b = image.copy(image.getConfig(), true);
                ImageUtils.drawDebugInfo(b, 0xFFC0C0FF, "PROCESS", debugInfo);
                ImageUtils.savePicture(this, b, "WA_process", false);
            }

            // A null response restores the controls and shows an error dialog. Zero links counts a
            // wrong scan and shows the server message as a toast, or the no-link alert when there
            // is none. One link is stored and opened, and several are stored and shown in the
            // selection screen. In those two cases the loading dialog stays open until onResume
            // closes it.
            SdkServer.getInstance(this).requestLinks(image, m_linkContext, new SdkServerListener() {
                @Override
                public void onLinksServerResponse(LinksServerResponse response) {
                    try {
                        if (response == null) {
                            photographyViewfinder.setVisibility(View.VISIBLE);
                            captureImage.setEnabled(true);
                            captureImage.setVisibility(View.VISIBLE);
                            loadingDialog.dismiss();
                            DialogHelper.getInstance().showDialog(R.string.error_get_link);
                        } else {
                            photographyViewfinder.setVisibility(View.VISIBLE);
                            captureImage.setEnabled(true);
                            captureImage.setVisibility(View.VISIBLE);
                            LinksArray links = response.Links;
                            switch (links.size()) {
                                case 0: {
                                    m_wrongScanCnt++;
                                    // Example: scans 1 to 4 and 6 onward send the ordinary event,
                                    // and only the fifth sends the other one.
                                    if (m_wrongScanCnt != 5) {
                                        SdkApplication.getGoogleAnalyticsManager().sendEventWrongScan(m_linkContext);
                                    } else {
                                        SdkApplication.getGoogleAnalyticsManager().sendEventWrongScan5(m_linkContext);
                                    }

                                    if (response.Message == null) {
                                        showNoLinksFoundAlert();
                                    } else {
                                        Toast.makeText(getBaseContext(), response.Message, Toast.LENGTH_LONG).show();
                                    }

                                    loadingDialog.dismiss();
                                    break;
                                }
                                case 1: {
                                    SdkApplication.getLinksManager().addScannedLinks(links);
                                    SdkApplication.getLinksManager().openLink(SdkCameraActivity.this, links.get(0));
                                    break;
                                }
                                default: {
                                    SdkApplication.getLinksManager().addScannedLinks(links);
                                    startActivity(LinkSelectionActivity.getStartIntent(SdkCameraActivity.this, links));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Once the request has been sent, the viewfinder and capture button are hidden and the
            // loading dialog with its animation is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photographyViewfinder.setVisibility(View.INVISIBLE);
                    captureImage.setVisibility(View.INVISIBLE);
                    loadingDialog.show();
                }
            });
        } else {
            Toast.makeText(this, "image creation failed", Toast.LENGTH_SHORT).show();
            cameraFragment.resumePreview();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Every orientation callback goes through the same change check as onResume.
        applyCameraOrientation();
    }

    @Override
    public int getDeviceOrientation() {
        return OrientationManager.getInstance().getRealOrientation();
    }

    /**
     * Finishes with result code 3; onCreate calls this when no link context has been selected.
     */
    protected void startSelectContext() {
        setResult(3);
        finish();
    }

    /**
     * Empty hooks that subclasses can override to adjust the two no-link dialogs before they show.
     */
    protected void initAlertLinkNotFoundDialog(Dialog dialog, View v) {
    }

    protected void initAlertLinkNotFoundTipsDialog(Dialog dialog, View v) {
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Home";
    }
}
