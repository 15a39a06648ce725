/*
 * Tests album uploads from the note screens against a MockWebServer. Each case opens the album
 * through a page's bridge, answers the pick intent with a content Uri whose cursor points at a
 * temporary file, and then waits for the outcome. The outcome may be the page's JavaScript, the
 * loading dialog closing, or a log line. The server is shut down after every case, and the
 * TemporaryFolder rule removes the picked files.
 */
package com.garleria.fhnoteapp.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.garleria.fhnoteapp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Album uploads from the note screens, through HttpOperation and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private NewNoteActivity note() {
        Intent intent = new Intent().putExtra("type", "1").putExtra("activity_id", "5");
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    /**
     * Picks file in the album that note opened, as a gallery app would (the fake "media" provider
     * knows no paths); a null file is a pick whose provider gives no path.
     */
    private void pick(Activity note, Uri album, File file) throws Exception {
        if (file != null) {
            Files.write(file.toPath(), "album bytes".getBytes());
        }
        // The screen must have started ACTION_PICK on album, either the image or the video
        // collection; that same request intent is used to hand the result back.
        ShadowActivity.IntentForResult started = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(album, started.intent.getData());
        Uri uri = Uri.parse("content://gallery.example/pick/1");
        // A one-row cursor: moveToFirst always succeeds, and _data is column 0 only when a file
        // was given, where getString(0) returns that file's path. With a null file, _data gives
        // -1, the pick whose provider has no path.
        shadowOf(note.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return "_data".equals(column) && file != null ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return column == 0 ? file.getPath() : null;
            }

            @Override
            public void close() {
            }
        });
        // Answers with RESULT_OK and the content Uri as data, as a gallery app would.
        shadowOf(note).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void albumPhotoIsUploadedUnderTheDialogAndRefreshesTheCover() throws Exception {
        // The name passed here is the src the page is expected to receive below.
        Page.serveUploads(server, "cover-1.jpg");
        NewNoteActivity note = note();
        NewNoteActivity.JSInterface page = Page.bridge(note, R.id.new_note_web);
        page.webOpenAlbum();
        pick(note, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.newFile("cat.jpg"));
        // The dialog is already showing right after the pick, before the upload is answered.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        RecordedRequest upload = server.takeRequest(10, SECONDS);
        assertEquals("/api/upload", upload.getPath());
        String body = upload.getBody().readUtf8();
        // The multipart body must carry the file under its own name together with its bytes.
        assertTrue(body, body.contains("filename=\"cat.jpg\"") && body.contains("album bytes"));
        Page.waitUntil(() -> Page.js(note, R.id.new_note_web) != null);
        assertEquals("javascript:refreshCover({\"src\":\"cover-1.jpg\"})", Page.js(note, R.id.new_note_web));
        // By the time the cover refresh reached the page, the loading dialog has closed.
        assertFalse(loading.isShowing());
    }

    @Test
    public void albumVideoRefreshesTheVideo() throws Exception {
        Page.serveUploads(server, "clip-1.mp4");
        NewNoteActivity note = note();
        NewNoteActivity.JSInterface page = Page.bridge(note, R.id.new_note_web);
        page.webOpenVideoAlbum();
        pick(note, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tmp.newFile("clip.mp4"));
        Page.waitUntil(() -> Page.js(note, R.id.new_note_web) != null);
        assertEquals("javascript:refreshVideo({\"src\":\"clip-1.mp4\"})", Page.js(note, R.id.new_note_web));
    }

    @Test
    public void refusedUploadRefreshesNothing() throws Exception {
        NewNoteActivity note = note();
        NewNoteActivity.JSInterface page = Page.bridge(note, R.id.new_note_web);
        page.webOpenAlbum();
        pick(note, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.newFile("cat.jpg"));
        // The server is never started here, so the upload fails. The case waits for the failure
        // log, then drains the main looper so any posted refresh would have run before checking
        // that none did.
        Page.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("upload failure")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Page.js(note, R.id.new_note_web));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAlbumPickWithoutAPathUploadsNothingAndARefusedUploadClosesTheDialog() throws Exception {
        Intent intent = new Intent().putExtra("id", "7").putExtra("type", "2").putExtra("activityId", "5");
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
        EditNoteActivity.JSInterface page = Page.bridge(edit, R.id.edit_note_web);
        page.webOpenAlbum();
        pick(edit, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // A pick whose cursor has no path shows no dialog at all, so no upload was started.
        assertNull(ShadowDialog.getLatestDialog());

        page.webOpenVideoAlbum();
        // The video upload then goes to the unstarted server; once its dialog closes, the edit
        // page must have received no JavaScript.
        pick(edit, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tmp.newFile("clip.mp4"));
        Dialog loading = ShadowDialog.getLatestDialog();
        Page.waitUntil(() -> !loading.isShowing());
        assertNull(Page.js(edit, R.id.edit_note_web));
    }
}
