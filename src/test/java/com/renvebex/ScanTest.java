/*
 * Runs the scan flow that starts when a camera capture finishes. Before each test, a publisher
 * with a name and colours is stored as the selection and CameraActivity is built. Each test then
 * hands JPEG bytes of a test page to onCameraFinish and follows what comes next: the activity
 * started, the dialogs and toasts shown, and the links manager's stores. The helpers encode a
 * Bitmap as JPEG and insert an EXIF orientation segment, so turning a picture upright can be
 * tested both by the angle argument and by EXIF. The wrong-scan counter is read from a private
 * field by reflection.
 */
package com.renvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.activity.LinkSelectionActivity;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.utils.ImageUtils;
import com.renvebex.ui.activities.CameraActivity;
import com.renvebex.ui.activities.WebViewActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTest {
    private CameraActivity camera;

    @Before
    public void openCameraWithTheGazette() {
        LinkContext gazette = ServerTest.publisher(2);
        gazette.Name = "Weekly Gazette";
        // The colours are six hex digits with no alpha. The viewer banner shows them as 0xFFC62828
        // and white, so an opaque alpha is added when they are used.
        gazette.BGColor = "C62828";
        gazette.TextColor = "FFFFFF";
        SdkSettingsManager.getInstance(RuntimeEnvironment.getApplication()).setObject("link_context_selected", gazette);
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    static byte[] jpeg(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The picture is encoded at quality 95 into memory; the boolean result of compress is not
        // checked.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The JPEG with an EXIF block that holds only the orientation tag. */
    static byte[] withExifOrientation(byte[] jpeg, int orientation) {
        byte[] tiff = {'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, (byte) orientation, 0, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The new segment goes directly after the two-byte JPEG start-of-image marker, ahead of
        // every segment the encoder wrote.
        out.write(jpeg, 0, 2);
        // The segment length counts its own two bytes, the six bytes of "Exif" with two zero
        // bytes, and the block above: 2 + 6 + 26 = 34. It is written high byte first.
        int length = 2 + 6 + tiff.length;
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length, 'E', 'x', 'i', 'f', 0, 0}, 0, 10);
        out.write(tiff, 0, tiff.length);
        // The rest of the encoded JPEG follows unchanged from offset 2.
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    private Bitmap thumbnail() {
        // The cast assumes the thumbnail holds a BitmapDrawable, which is true once a capture has
        // been shown.
        return ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.iv_thumbnail)).getDrawable()).getBitmap();
    }

    @Test
    public void aScannedPageWithOneLinkIsKeptAndOpened() throws Exception {
        assertEquals("In use: Weekly Gazette", ((TextView) camera.findViewById(R.id.tv_context_in_use)).getText().toString());
        camera.onCameraFinish(null, 0, jpeg(ServerTest.page("gazette_front")));
        // A page with one link first shows the progress dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The scan then opens the viewer, and the found link, id 201, is placed first in the
        // scanned store.
        WebViewActivity viewer = next(camera, WebViewActivity.class).get();
        assertEquals(201, SdkApplication.getLinksManager().getScannedLinks().get(0).ID);
        WebView webView = (WebView) viewer.findViewById(R.id.web_view);
        assertEquals("http://localhost:8765/files/article.html", shadowOf(webView).getLastLoadedUrl());
        TextView banner = (TextView) viewer.findViewById(R.id.title1);
        assertEquals("Weekly Gazette", banner.getText().toString());
        // The banner is painted in the publisher's colour with full alpha, and its text in the
        // publisher's text colour.
        assertEquals(0xFFC62828, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(Color.WHITE, banner.getCurrentTextColor());
    }

    @Test
    public void aPageWithSeveralLinksGoesToTheSelectionWhereATapSavesAndOpens() throws Exception {
        camera.onCameraFinish(null, 0, jpeg(ServerTest.page("gazette_gallery")));
        // The gallery page has two links, so the scan stores both as scanned and opens the
        // selection screen instead of the viewer.
        LinkSelectionActivity selection = next(camera, LinkSelectionActivity.class).get();
        assertEquals(2, SdkApplication.getLinksManager().getScannedLinks().size());

        ListView links = (ListView) selection.findViewById(R.id.links_list);
        assertEquals(2, links.getAdapter().getCount());
        // Tapping the second row saves that link, with its description and picture type, and opens
        // the viewer.
        links.getChildAt(1).performClick();
        next(selection, WebViewActivity.class);
        Link saved = SdkApplication.getLinksManager().getSavedLinks().get(0);
        assertEquals("Gallery picture", saved.Description);
        assertEquals(Link.PICTURE_URL, saved.type);
    }

    @Test
    public void theViewerSharesTheLinkCountingRepeatsAndHidesTheSplashOnceLoaded() throws Exception {
        Link link = new Link();
        link.ID = 7;
        link.Description = "Seven";
        link.Link = "http://localhost:8765/files/article.html";
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.getStartIntent(camera, link, link.Link)).setup().get();
        // The link has no publisher, so the banner text is empty.
        assertEquals("", ((TextView) viewer.findViewById(R.id.title1)).getText().toString());

        View splash = viewer.findViewById(R.id.iv_splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        WebView webView = (WebView) viewer.findViewById(R.id.web_view);
        // The splash stays until the registered WebViewClient reports the page as finished.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, link.Link);
        assertEquals(View.GONE, splash.getVisibility());

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps a text intent carrying the link's URL in a chooser.
        assertEquals(link.Link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        viewer.findViewById(R.id.share).performClick();
        assertEquals(1, SdkApplication.getLinksManager().getSharedLinks().size());
        // A second share does not add an entry; it raises the same entry's timesShared to 2.
        assertEquals(2, SdkApplication.getLinksManager().getSharedLinks().get(0).timesShared);
    }

    @Test
    public void thePictureIsTurnedUprightByTheCameraAngleOrElseByItsExif() throws Exception {
        Bitmap page = ServerTest.page("gazette_front");
        // as a camera held at 90 degrees delivers it: the angle turns it back, and the page is found
        byte[] sideways = withExifOrientation(jpeg(ImageUtils.rotateBitmap(page, -90)), 6);
        // The page comes back 360 wide, so a 90 degree angle undoes the turn and the EXIF tag is
        // not applied on top of it.
        camera.onCameraFinish(null, 90, sideways);
        assertEquals(360, thumbnail().getWidth());
        // The single link found opens the viewer, which is taken from the started activities
        // before the next captures.
        next(camera, WebViewActivity.class);

        // With angle 0, EXIF orientation 6 turns an upright page, so the thumbnail is 240 wide.
        // With orientation 1 it stays 360 wide.
        camera.onCameraFinish(null, 0, withExifOrientation(jpeg(page), 6));
        assertEquals(240, thumbnail().getWidth());
        camera.onCameraFinish(null, 0, withExifOrientation(jpeg(page), 1));
        assertEquals(360, thumbnail().getWidth());
    }

    @Test
    public void noLinkShowsTheNotFoundAlertAndAServerMessageShowsAsAToast() throws Exception {
        camera.onCameraFinish(null, 0, jpeg(ServerTest.page("magazine_cover")));
        // The not-found alert appears only after the request answers, so the test waits for its
        // tip view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_context) != null);
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The page without a link raises the wrong-scan counter to 1.
        assertEquals(1, wrongScans());
        // The more-tips link opens a second dialog that lists the tips.
        alert.findViewById(R.id.tv_add_tips).performClick();
        assertEquals("Scan the whole page, not a part of it.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_5)).getText().toString());

        LinkContext inactive = ServerTest.publisher(12);
        SdkSettingsManager.getInstance(camera).setObject("link_context_selected", inactive);
        // A new activity is built so it reads the newly selected inactive publisher. The server's
        // message then comes as a toast, and this new activity's own counter also reaches 1.
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.onCameraFinish(null, 0, jpeg(ServerTest.page("gazette_front")));
        waitFor(() -> "Old Archive is not active any more.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, wrongScans());
    }

    @Test
    public void changePublisherInTheAlertSendsTheUserToTheChoice() throws Exception {
        camera.onCameraFinish(null, 0, jpeg(ServerTest.page("renvebex_cover")));
        // This page brings up the alert with the change-publisher choice.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_change_context) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_change_context).performClick();
        assertTrue(camera.isFinishing());
        // Changing the publisher finishes the camera with result 3, the same code the camera uses
        // when no publisher is chosen.
        assertEquals(3, shadowOf(camera).getResultCode());
    }

    @Test
    public void stopCancelsTheRequestAndBringsTheCaptureButtonBack() throws Exception {
        camera.onCameraFinish(null, 0, jpeg(ServerTest.page("gazette_front")));
        View capture = camera.findViewById(R.id.capture_image);
        // While the request runs, the capture button is hidden.
        assertEquals(View.INVISIBLE, capture.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();
        // Stop shows the capture button again and enables it.
        assertEquals(View.VISIBLE, capture.getVisibility());
        assertTrue(capture.isEnabled());
        // After waiting and running the looper, nothing has opened and no link is stored, so the
        // answer to the cancelled request is dropped.
        Thread.sleep(1000);
        idle();
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(0, SdkApplication.getLinksManager().getScannedLinks().size());
    }

    private int wrongScans() throws Exception {
        // m_wrongScanCnt is private to SdkCameraActivity, so reflection reads it from the current
        // camera instance.
        java.lang.reflect.Field field = com.renvebex.sdk.activity.SdkCameraActivity.class.getDeclaredField("m_wrongScanCnt");
        field.setAccessible(true);
        return field.getInt(camera);
    }
}
