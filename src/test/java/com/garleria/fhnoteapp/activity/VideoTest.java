/*
 * Tests the video screen that the new-note page opens. The start button starts recording and a
 * second tap stops it and uploads the file to a MockWebServer. The screen's result goes back to
 * the note page. Camera and recorder are Robolectric shadows, and one case swaps in a recorder
 * shadow whose start always throws. Cases sleep just over a second between taps on start.
 */
package com.garleria.fhnoteapp.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.video.BasicVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A video recorded from the new-note screen, uploaded and shown on its page. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Set by open, so a case can hand the video screen's result back to the note screen that
     * started it.
     */
    private NewNoteActivity note;

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** A microphone that another app holds: the recorder cannot start. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyRecorder extends ShadowMediaRecorder {
        /**
         * Counts calls to start. The field is static because Robolectric creates the shadow
         * itself, so the test reads it statically and resets it before use.
         */
        static int starts;

        @Implementation
        @Override
        protected void start() {
            starts++;
            throw new RuntimeException("start failed.");
        }
    }

    /** Opens the video screen from the new-note page, with its preview surface there. */
    private BasicVideoActivity open() {
        // lastClickTime is static and outlives each case, so it is set back to 0 before every
        // screen is opened and no earlier tap carries over.
        ReflectionHelpers.setStaticField(BasicVideoActivity.class, "lastClickTime", 0L);
        Intent intent = new Intent().putExtra("type", "3").putExtra("activity_id", "5");
        note = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        NewNoteActivity.JSInterface page = Page.bridge(note, R.id.new_note_web);
        page.webGetVideo();
        BasicVideoActivity video = Page.child(note, BasicVideoActivity.class);
        // The screen's surface callback is called by hand with the preview view's holder before
        // any tap.
        video.surfaceCreated(holder(video));
        return video;
    }

    private static SurfaceHolder holder(BasicVideoActivity video) {
        return ((SurfaceView) video.findViewById(R.id.surfaceview)).getHolder();
    }

    /** Starts recording and gives the recorder's file some bytes. */
    private static File record(BasicVideoActivity video) throws Exception {
        video.findViewById(R.id.start).performClick();
        // The screen's private recorder is read by reflection to get the output path it set. The
        // shadow records nothing, so the test writes bytes there itself.
        MediaRecorder recorder = ReflectionHelpers.getField(video, "mediarecorder");
        File recorded = new File(shadowOf(recorder).getOutputPath());
        Files.write(recorded.toPath(), "mp4 bytes".getBytes());
        Thread.sleep(1100);
        return recorded;
    }

    @Test
    public void recordedVideoIsUploadedAndRefreshesTheVideo() throws Exception {
        Page.serveUploads(server, "clip-2.mp4");
        BasicVideoActivity video = open();
        Camera camera = ReflectionHelpers.getField(video, "mCamera");
        Button start = video.findViewById(R.id.start);
        File recorded = record(video);
        // The second tap on start stops recording and sends the file.
        start.performClick();

        Page.waitUntil(video::isFinishing);
        String body = server.takeRequest(1, SECONDS).getBody().readUtf8();
        assertTrue(body, body.contains("filename=\"" + recorded.getName() + "\"") && body.contains("mp4 bytes"));
        // The screen finishes with result code 1002, and its video extra holds the name the server
        // returned.
        assertEquals(1002, shadowOf(video).getResultCode());
        assertEquals("clip-2.mp4", shadowOf(video).getResultIntent().getStringExtra("video"));
        Page.returnResult(note, video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:refreshVideo({\"src\":\"clip-2.mp4\"})", Page.js(note, R.id.new_note_web));
        // Destroying the screen must release the camera it opened.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(video);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aRecordingRunningWhenTheSurfaceGoesIsStoppedAndStillUploaded() throws Exception {
        Page.serveUploads(server, "clip-3.mp4");
        BasicVideoActivity video = open();
        File recorded = record(video);
        MediaRecorder recorder = ReflectionHelpers.getField(video, "mediarecorder");
        // Losing the surface mid-recording releases the recorder, yet the next tap still uploads
        // what was recorded.
        video.surfaceDestroyed(holder(video));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        video.findViewById(R.id.start).performClick();
        Page.waitUntil(video::isFinishing);
        assertTrue(server.takeRequest(1, SECONDS).getBody().readUtf8().contains(recorded.getName()));
        assertEquals("clip-3.mp4", shadowOf(video).getResultIntent().getStringExtra("video"));
    }

    @Test
    @Config(shadows = ShadowBusyRecorder.class)
    public void aRecorderThatCannotStartIsTriedAgainOnTheNextTap() throws Exception {
        // Reset because the count is static and would otherwise carry over from other cases.
        ShadowBusyRecorder.starts = 0;
        BasicVideoActivity video = open();
        Button start = video.findViewById(R.id.start);
        start.performClick();
        Thread.sleep(1100);
        start.performClick();
        // Both taps reached start, so a start that throws leaves the screen able to try again on
        // the next tap.
        assertEquals(2, ShadowBusyRecorder.starts);
    }

    @Test
    public void aFailedOrRefusedUploadGivesTheBackButtonBack() throws Exception {
        BasicVideoActivity failed = open();
        record(failed);
        failed.findViewById(R.id.start).performClick();
        // With the server not yet started, the upload fails and the back button becomes visible
        // again.
        Page.waitUntil(() -> failed.findViewById(R.id.back).getVisibility() == View.VISIBLE);

        // Now the server listens on the port the app uploads to and answers 500; back shows again,
        // and tapping it finishes the screen with cancel in its cancel extra.
        server.start(InetAddress.getByName("127.0.0.1"), Page.UPLOAD_PORT);
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        BasicVideoActivity refused = open();
        record(refused);
        refused.findViewById(R.id.start).performClick();
        Page.waitUntil(() -> refused.findViewById(R.id.back).getVisibility() == View.VISIBLE);
        refused.findViewById(R.id.back).performClick();
        assertTrue(refused.isFinishing());
        assertEquals("cancel", shadowOf(refused).getResultIntent().getStringExtra("cancel"));
    }
}
