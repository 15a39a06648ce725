/*
 * Takes a photo with the camera screen, uploads it to a MockWebServer on the fixed upload port,
 * and checks the result each calling screen passes to its page. takePhoto() serves one upload,
 * shoots, uploads, waits for the camera screen to finish, and hands its result back. Other tests
 * cover cancel and exit, a refused connection and a server error. The last test feeds a result
 * straight into four content screens. The server belongs to each test instance and is shut down
 * after every test.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.time.Duration;

/** A photo taken, uploaded and handed back to the page that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * A server is started only where a test needs one; the refused-upload test depends on nothing
     * listening at first.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private BasicImageActivity capture(Activity caller) {
        BasicImageActivity image = Page.child(caller, BasicImageActivity.class);
        // Shooting hides the preview controls and shows the done controls, which the two checks
        // below confirm.
        image.findViewById(R.id.photo_cap).performClick();
        assertEquals(View.VISIBLE, image.findViewById(R.id.photo_done_bg).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.photo_show_bg).getVisibility());
        return image;
    }

    /** Takes and uploads a photo for caller, returns the request, and hands the result back. */
    private RecordedRequest takePhoto(Activity caller) throws Exception {
        Page.serveUploads(server, "http://h/p.jpg");
        BasicImageActivity image = capture(caller);
        // The upload runs off the main thread, so the loading dialog is taken right away and
        // waitUntil idles until the screen finishes.
        image.findViewById(R.id.photo_upload).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        Page.waitUntil(image::isFinishing);
        assertFalse(loading.isShowing());
        // A finished upload returns result code 1001 with the server's "data" as the "imgSrc"
        // extra.
        assertEquals(1001, shadowOf(image).getResultCode());
        assertEquals("http://h/p.jpg", shadowOf(image).getResultIntent().getStringExtra("imgSrc"));
        Page.returnResult(caller, image);
        // The caller's page call comes after a delay, so half a second of looper time passes
        // before the JS is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The upload was already received, so takeRequest returns it without waiting.
        return server.takeRequest();
    }

    @Test
    public void photoFromPlateRefreshesItsCover() throws Exception {
        MainActivity main = main();
        MainActivity.JSInterface mainPage = Page.bridge(main, R.id.main_web);
        // The plate screen is opened with "plate-new" as its data, and its bridge then asks for a
        // photo.
        mainPage.webOpenNewActivity("{\"data\":\"plate-new\"}");
        NewPlateActivity plate = Page.child(main, NewPlateActivity.class);
        NewPlateActivity.JSInterface page = Page.bridge(plate, R.id.new_plate_web);
        page.webGetPhoto();
        RecordedRequest upload = takePhoto(plate);
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        // The multipart part's file name is "photo" followed by digits and ".jpg".
        assertTrue(upload.getBody().readUtf8().matches("(?s).*filename=\"photo\\d+\\.jpg\".*"));
        // The slashes of the address appear escaped as \/ in the JSON the page receives.
        assertEquals("javascript:refreshCover({\"src\":\"http:\\/\\/h\\/p.jpg\"})",
                Page.js(plate, R.id.new_plate_web));
    }

    @Test
    public void photoFromMainPageRefreshesThePortrait() throws Exception {
        MainActivity main = main();
        MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);
        page.webGetPhoto();
        // The upload goes to /api/upload, and a main page photo becomes refreshPortrait.
        assertEquals("/api/upload", takePhoto(main).getPath());
        assertEquals("javascript:refreshPortrait({\"src\":\"http:\\/\\/h\\/p.jpg\"})",
                Page.js(main, R.id.main_web));
    }

    @Test
    public void cancelRetakesAndExitReturnsNothing() {
        MainActivity main = main();
        MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);
        page.webGetPhoto();
        BasicImageActivity image = capture(main);
        // Cancel goes back to the preview, and exit finishes with RESULT_CANCELED and no result
        // intent.
        image.findViewById(R.id.photo_cancel).performClick();
        assertEquals(View.VISIBLE, image.findViewById(R.id.photo_show_bg).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.photo_done_bg).getVisibility());
        image.findViewById(R.id.photo_exit).performClick();
        assertTrue(image.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(image).getResultCode());
        assertEquals(null, shadowOf(image).getResultIntent());
    }

    @Test
    public void failedUploadClosesTheDialogAndReturnsNothing() throws Exception {
        MainActivity main = main();
        MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);
        page.webGetPhoto();
        BasicImageActivity image = capture(main);
        // Nothing listens on the upload port yet, so this first upload is refused and its dialog
        // closes.
        image.findViewById(R.id.photo_upload).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        Page.waitUntil(() -> !refused.isShowing());

        // The server is started only for the second upload and answers it with a 500.
        server.start(InetAddress.getByName("127.0.0.1"), Page.UPLOAD_PORT);
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        image.findViewById(R.id.photo_upload).performClick();
        Dialog answered = ShadowDialog.getLatestDialog();
        Page.waitUntil(() -> !answered.isShowing());
        // After a failed upload the screen stays open and sets no result, so the photo can be sent
        // again.
        assertFalse(image.isFinishing());
        assertEquals(null, shadowOf(image).getResultIntent());
    }

    /** Hands back a photo taken for the page's content (the result names an "opera"). */
    private static String contentPhoto(Activity screen, int webId) {
        // The screen must have started the camera screen for a result; that intent is answered
        // with 1001, opera "add" and an address.
        Intent photo = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BasicImageActivity.class.getName(), photo.getComponent().getClassName());
        shadowOf(screen).receiveResult(photo, 1001,
                new Intent().putExtra("opera", "add").putExtra("imgSrc", "http://h/c.jpg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return Page.js(screen, webId);
    }

    @Test
    public void aPhotoForTheContentReachesThePageAsTheCover() {
        String cover = "javascript:refreshCover({\"src\":\"http:\\/\\/h\\/c.jpg\"})";
        // Type "2" with "img" info, given to all four screens.
        Intent intent = new Intent().putExtra("type", "2").putExtra("info", "{\"type\":\"img\"}");
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
        Page.<EditNoteActivity.JSInterface>bridge(edit, R.id.edit_note_web).webGetPhoto();
        // Each content screen passes an "add" photo to its page as refreshCover with the escaped
        // address.
        assertEquals(cover, contentPhoto(edit, R.id.edit_note_web));
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        Page.<NewNoteActivity.JSInterface>bridge(note, R.id.new_note_web).webGetPhoto();
        assertEquals(cover, contentPhoto(note, R.id.new_note_web));
        StuExpContentActivity item = Robolectric.buildActivity(StuExpContentActivity.class, intent).setup().get();
        Page.<StuExpContentActivity.JSInterface>bridge(item, R.id.stu_explor_content).webGetPhoto();
        assertEquals(cover, contentPhoto(item, R.id.stu_explor_content));
        TeaExplorActivity tea = Robolectric.buildActivity(TeaExplorActivity.class, intent).setup().get();
        Page.<TeaExplorActivity.JSInterface>bridge(tea, R.id.tea_explor_web).webGetPhoto();
        assertEquals(cover, contentPhoto(tea, R.id.tea_explor_web));
    }
}
