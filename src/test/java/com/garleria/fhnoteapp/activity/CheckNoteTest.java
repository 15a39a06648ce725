/*
 * Walks a note check from the main page to the remark screenshot and back. The first test opens
 * the check screen through the main page's bridge and asks for a screenshot of a rectangle. It
 * serves the upload from a MockWebServer, decodes the uploaded JPEG to check the clamped size, and
 * waits for the JS the page receives. It then hands the check screen's result back to main and
 * steps through the two refresh calls one task at a time. The second test starts no server, so the
 * upload is refused and the screen must clean up.
 */
package com.garleria.fhnoteapp.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.garleria.fhnoteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Checking a note, its remark screenshot upload, and the refresh it hands back. */
@RunWith(RobolectricTestRunner.class)
public class CheckNoteTest {

    @Test
    public void remarkScreenshotIsClampedUploadedAndAddedThenTheCountsRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.JSInterface mainPage = Page.bridge(main, R.id.main_web);
        // The "id" from the JSON ends up as the note_id query parameter of the loaded page, here
        // 42.
        mainPage.webCheckPage("{\"id\":\"42\"}");
        CheckNoteActivity check = Page.child(main, CheckNoteActivity.class);
        assertEquals("http://note-server.example/note_app/check_note.html?note_id=42",
                Page.url(check, R.id.check_note_web));

        CheckNoteActivity.JSInterface page = Page.bridge(check, R.id.check_note_web);
        MockWebServer server = new MockWebServer();
        // One queued answer whose data is "remark-1.jpg"; serveUploads binds the server to the
        // fixed upload port, where the app's configured upload address points.
        Page.serveUploads(server, "remark-1.jpg");
        try {
            // The rectangle reaches past the window's right edge, so the crop width is clamped to
            // the decor width minus x, for example 320 - 100 = 220, while the height of 100 fits
            // and stays 100.
            page.webScreenPic("{\"x\":100,\"y\":50,\"width\":1000,\"height\":100}");
            // The upload runs off the main thread, so the test blocks here for up to ten seconds
            // instead of idling the looper.
            RecordedRequest upload = server.takeRequest(10, SECONDS);
            // The multipart boundary comes from the Content-Type header and is needed to split the
            // body into parts.
            MultipartReader parts = new MultipartReader(upload.getBody(),
                    MediaType.parse(upload.getHeader("Content-Type")).parameter("boundary"));
            // Only the first part is read, and it holds the JPEG bytes.
            byte[] jpeg = parts.nextPart().body().readByteArray();
            Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(check.getWindow().getDecorView().getWidth() - 100, cropped.getWidth());
            assertEquals(100, cropped.getHeight());
            // the answer (MSG_PHOTO_SAVE, 1001) comes before the main thread has shown the loading dialog
            while (!check.handler.hasMessages(1001)) {
                // The loop only sleeps and never runs the looper, so message 1001 stays queued
                // until waitUntil below idles the main thread.
                Thread.sleep(20);
            }
            // waitUntil idles the main looper on each pass, which handles the queued message and
            // evaluates the page call.
            Page.waitUntil(() -> Page.js(check, R.id.check_note_web) != null);
            assertEquals("javascript:remarkImgAdd({\"src\":\"remark-1.jpg\"})", Page.js(check, R.id.check_note_web));
            // Once the answer is handled, the loading dialog is no longer showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.shutdown();
        }

        // webRefreshCnt marks the check screen finished with a result, which returnResult then
        // passes to main.
        page.webRefreshCnt();
        Page.returnResult(main, check);
        // The two page calls are separate main-thread tasks, and running them one at a time shows
        // queryNote comes before refreshMesCnt.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:queryNote()", Page.js(main, R.id.main_web));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:refreshMesCnt()", Page.js(main, R.id.main_web));
    }

    @Test
    public void aRefusedRemarkUploadClosesTheDialogAndDropsTheScreenshot() throws Exception {
        // Built directly with an "id" extra, so no main screen is involved.
        CheckNoteActivity check = Robolectric.buildActivity(CheckNoteActivity.class,
                new Intent().putExtra("id", "42")).setup().get();
        CheckNoteActivity.JSInterface page = Page.bridge(check, R.id.check_note_web);
        // No server listens on the upload port in this test, so the connection is refused.
        page.webScreenPic("{\"x\":10,\"y\":20,\"width\":120,\"height\":80}");
        // The dialog is shown from posted work, so the test waits for it to appear before it waits
        // for it to close.
        Page.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        Page.waitUntil(() -> !loading.isShowing());
        // A refused upload leaves no remark.jpg in the app's files directory and never calls the
        // page.
        assertFalse(new File(check.getFilesDir(), "remark.jpg").exists());
        assertNull(Page.js(check, R.id.check_note_web));
    }
}
