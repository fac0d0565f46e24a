/*
 * Checks the app's server client against a server on localhost:8765: downloading and storing the
 * publisher list, the staging switch, looking up links by page picture, and cancelling a lookup.
 * The client answers through SdkServerListener callbacks, so the helpers collect answers into an
 * array or list and the tests poll with waitFor until they arrive.
 */
package com.renvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.model.LinkContextArray;
import com.renvebex.sdk.model.LinksServerResponse;
import com.renvebex.sdk.server.SdkServer;
import com.renvebex.sdk.server.SdkServerListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The path is relative, so it resolves against the directory the tests run in; a missing file
     * makes readAllBytes throw.
     */
    static Bitmap page(String name) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/data/pages", name + ".png"));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    static LinkContext publisher(int id) {
        LinkContext publisher = new LinkContext();
        publisher.ID = id;
        return publisher;
    }

    /**
     * The one-element array lets the anonymous listener write its answer; it stays null until the
     * callback fires, which is what waitFor polls for.
     */
    private Boolean requestPublishers() throws Exception {
        Boolean[] result = new Boolean[1];
        SdkServer.getInstance(app).request(2, new SdkServerListener() {
            @Override
            public void onRequestServerResponse(int requestId, boolean ok) {
                result[0] = ok;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Does not wait: each answer is appended to the list when its callback fires, so callers wait
     * on the list's size.
     */
    private void requestLinks(Bitmap picture, LinkContext publisher, List<LinksServerResponse> answers) {
        SdkServer.getInstance(app).requestLinks(picture, publisher, new SdkServerListener() {
            @Override
            public void onLinksServerResponse(LinksServerResponse response) {
                answers.add(response);
            }
        });
    }

    @Test
    public void publishersAreDownloadedAndStored() throws Exception {
        SdkSettingsManager settings = SdkSettingsManager.getInstance(app);
        assertFalse(settings.<Boolean>get("link_context_downloaded"));
        // The downloaded flag starts false, and a successful request both returns true and sets
        // it.
        assertTrue(requestPublishers());
        assertTrue(settings.<Boolean>get("link_context_downloaded"));
        LinkContextArray publishers = settings.getObject("link_contexts", LinkContextArray.class);
        assertEquals(12, publishers.size());
        // Index 1 is the second publisher, and its icon path comes back prefixed with the server's
        // root URL.
        assertEquals("Weekly Gazette", publishers.get(1).Name);
        assertEquals("http://localhost:8765/logos/2.png", publishers.get(1).BigIconURL);
        // each read gives equal copies, which find each other in hashed collections
        LinkContextArray again = settings.getObject("link_contexts", LinkContextArray.class);
        assertTrue(new HashSet<>(publishers).contains(again.get(1)));
        // Arrays.asList wraps the whole LinkContextArray as a single element, so this checks
        // equality and hashing of the array itself, not just of its items.
        assertTrue(new HashSet<>(Arrays.asList(publishers)).contains(again));
    }

    @Test
    public void theServerDownAnswersFalseAndStoresNothing() throws Exception {
        stopStub();
        // Even with the server stopped, the request still ends in a callback, which reports false.
        assertFalse(requestPublishers());
        assertNull(SdkSettingsManager.getInstance(app).getObject("link_contexts", LinkContextArray.class));
    }

    @Test
    public void stagingSendsTheRequestsToTheStagingUrl() throws Exception {
        // With "staging" on, the same request goes to the staging URL, which shows in the extra
        // staging/ segment of the icon URL.
        SdkSettingsManager.getInstance(app).set("staging", true);
        assertTrue(requestPublishers());
        LinkContextArray publishers = SdkSettingsManager.getInstance(app).getObject("link_contexts", LinkContextArray.class);
        assertEquals("http://localhost:8765/staging/logos/1.png", publishers.get(0).BigIconURL);
    }

    @Test
    public void aPagePictureAnswersItsLinksAndAnUnrelatedOneNone() throws Exception {
        List<LinksServerResponse> answers = new ArrayList<>();
        LinkContext gazette = publisher(2);
        requestLinks(page("gazette_gallery"), gazette, answers);
        waitFor(() -> answers.size() == 1);
        LinksServerResponse found = answers.get(0);
        assertEquals(2, found.Links.size());
        assertEquals("Gallery article", found.Links.get(0).Description);
        assertEquals("http://localhost:8765/files/picture.png", found.Links.get(1).Link);
        // The link points back to the very LinkContext object passed to requestLinks.
        assertSame(gazette, found.Links.get(1).getLinkContext());

        // another publisher's page, and a blank picture
        requestLinks(page("magazine_cover"), gazette, answers);
        waitFor(() -> answers.size() == 2);
        requestLinks(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), gazette, answers);
        waitFor(() -> answers.size() == 3);
        // subList(1, 3) holds the second and third answers: a picture that matches nothing gives
        // an empty Links list and no Message.
        for (LinksServerResponse none : answers.subList(1, 3)) {
            assertEquals(0, none.Links.size());
            assertNull(none.Message);
        }
    }

    @Test
    public void aCancelledRequestAnswersNobody() throws Exception {
        List<LinksServerResponse> cancelled = new ArrayList<>();
        List<LinksServerResponse> answers = new ArrayList<>();
        requestLinks(page("gazette_front"), publisher(2), cancelled);
        SdkServer.getInstance(app).cancelLinksRequest();
        requestLinks(page("renvebex_cover"), publisher(1), answers);
        waitFor(() -> answers.size() == 1);
        // The extra sleep and idle() give a late answer to the cancelled request time to arrive,
        // so an empty list afterwards means none came, not just none yet.
        Thread.sleep(500);
        idle();
        assertEquals(0, cancelled.size());
        // Link ID 101 ties the single answer to the renvebex_cover request, so the cancelled
        // gazette_front answer was not handed to this listener instead.
        assertEquals(101, answers.get(0).Links.get(0).ID);
    }
}
