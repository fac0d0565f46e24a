/*
 * Checks how Camera1Fragment.choosePreviewSize sets m_previewSize from the offered sizes for an
 * asked size, and how "preview_zoom_coeff" changes the asked size.
 */
package com.renvebex.sdk.camera;

import static org.junit.Assert.assertEquals;

import com.renvebex.AppTest;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.utils.Size;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CameraFragmentTest extends AppTest {
    private static Size choose(int width, int height, Size... sizes) {
        Camera1Fragment fragment = new Camera1Fragment();
        fragment.choosePreviewSize(new Size(width, height), Arrays.asList(sizes));
        return fragment.m_previewSize;
    }

    @Test
    public void thePreviewIsTheSmallestCoveringSizeOfTheRatioThenAnyCoveringOneThenTheLargest() {
        Size small = new Size(640, 360), wide = new Size(1280, 720), wider = new Size(1920, 1080), odd = new Size(1000, 600);
        // 960x540 is 16:9. Of the 16:9 sizes, both 1280x720 and 1920x1080 cover it and the smaller
        // one wins; 640x360 is too small.
        assertEquals(wide, choose(960, 540, small, wider, odd, wide));
        // No offered size has the 5:2 ratio of 1000x400. Both 1000x600 and 1280x720 cover it, and
        // 1000x600 is expected.
        assertEquals(odd, choose(1000, 400, small, wide, odd));
        // Nothing covers 4000x3000, so the largest size, 1920x1080, is taken.
        assertEquals(wider, choose(4000, 3000, small, wider, wide));
        // the zoom setting shrinks the size asked for
        SdkSettingsManager.getInstance(RuntimeEnvironment.getApplication()).set("preview_zoom_coeff", 2.0f);
        // With a zoom of 2.0, asking for 1280x720 becomes 640x360, which small matches exactly.
        assertEquals(small, choose(1280, 720, wider, small, wide));
    }
}
