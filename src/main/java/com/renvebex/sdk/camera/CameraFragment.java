/*
 * Abstract base for camera fragments: it declares the controls a host calls and holds the sensor
 * orientation and chosen preview size that subclasses fill. choosePreviewSize relies on
 * getRotateAngle being current.
 */
package com.renvebex.sdk.camera;

import android.app.Fragment;
import android.util.Log;

import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.utils.Size;
import com.renvebex.sdk.utils.SizeArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class CameraFragment extends Fragment {
    private static final String TAG = "CameraFragment";
    private static final double ASPECT_RATIO_TOLERANCE = 0.1;

    /**
     * Stays 0 until a subclass reads the camera's sensor angle.
     */
    protected int m_sensorOrientation = 0;
    /**
     * Null until choosePreviewSize runs.
     */
    protected Size m_previewSize;


    public abstract void takePhoto();
    public abstract void requestAutoFocus();
    public abstract void resumePreview();
    public abstract void endCamera();
    protected abstract int getRotateAngle();

    public abstract void updateOrientation();

    protected void choosePreviewSize(Size requiredSize, List<Size> previewSizes) {
        // Requires the display rotation to be set already. At 90 or 270 degrees, the required size
        // is turned to match the sensor; the caller's object itself is turned and scaled.
        if (getRotateAngle() % 180 != 0) {
            requiredSize.rotate();
        }

        Float zoomCoeff = SdkSettingsManager.getInstance(getActivity()).get("preview_zoom_coeff", Float.valueOf(1.0F));
        requiredSize.scale(1 / zoomCoeff);

        // Keeps options for which requiredSize.isInscribedIn(option) holds.
        SizeArrayList sizes = new SizeArrayList();
        for (Size option : previewSizes) {
            if (requiredSize.isInscribedIn(option)) {
                sizes.add(option);
            }
        }

        SizeArrayList optimalSizes = new SizeArrayList();
        double requiredRatio = (double) requiredSize.width / requiredSize.height;
        double delta = 0;
        for (Size item : sizes) {
            delta = Math.abs((double) item.width / item.height - requiredRatio);
            if (delta <= ASPECT_RATIO_TOLERANCE)
                optimalSizes.add(item);
        }

        // Fallbacks: with no candidates, it takes the largest size by area; with candidates but no
        // ratio match, it takes the smallest candidate. Collections.max throws when previewSizes
        // is empty.
        if (optimalSizes.size() == 0) {
            if (sizes.size() == 0) {
                m_previewSize = Collections.max(previewSizes, Size.areaComparator);
                Log.e(TAG, "Couldn't find any size suitable preview");
            } else {
                m_previewSize = Collections.min(sizes, Size.areaComparator);
                Log.e(TAG, "Couldn't find any aspect ratio suitable preview");
            }
        } else {
            m_previewSize = Collections.min(optimalSizes, Size.areaComparator);
        }
    }

    /**
     * Adds the sensor orientation to a caller-supplied map for debugging.
     */
    public void addDebugInfo(Map<String, String> params) {
        params.put("sensor orientation", String.valueOf(m_sensorOrientation));
    }
}
