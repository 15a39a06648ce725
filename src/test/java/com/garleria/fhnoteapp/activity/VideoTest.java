package com.garleria.fhnoteapp.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.video.BasicVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;

/** Job 16: a video recorded from the new-note screen, uploaded and shown on its page. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void recordedVideoIsUploadedAndRefreshesTheVideo() throws Exception {
        MockWebServer server = new MockWebServer();
        Page.serveUploads(server, "clip-2.mp4");
        try {
            Intent intent = new Intent().putExtra("type", "3").putExtra("activity_id", "5");
            NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
            NewNoteActivity.JSInterface page = Page.bridge(note, R.id.new_note_web);
            page.webGetVideo();
            BasicVideoActivity video = Page.child(note, BasicVideoActivity.class);
            video.surfaceCreated(((SurfaceView) video.findViewById(R.id.surfaceview)).getHolder());

            Button start = video.findViewById(R.id.start);
            start.performClick();
            MediaRecorder recorder = ReflectionHelpers.getField(video, "mediarecorder");
            File recorded = new File(shadowOf(recorder).getOutputPath());
            Files.write(recorded.toPath(), "mp4 bytes".getBytes());
            Thread.sleep(1100);
            start.performClick();

            Page.waitUntil(video::isFinishing);
            String body = server.takeRequest(1, SECONDS).getBody().readUtf8();
            assertTrue(body, body.contains("filename=\"" + recorded.getName() + "\"") && body.contains("mp4 bytes"));
            assertEquals(1002, shadowOf(video).getResultCode());
            assertEquals("clip-2.mp4", shadowOf(video).getResultIntent().getStringExtra("video"));
            Page.returnResult(note, video);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:refreshVideo({\"src\":\"clip-2.mp4\"})", Page.js(note, R.id.new_note_web));
        } finally {
            server.shutdown();
        }
    }
}
