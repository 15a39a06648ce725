package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Plays the web page's part for the tests: reaches a screen's "Android" bridge, reads what the app
 * loaded or evaluated, and hands a child screen's result back to its parent.
 */
final class Page {
    /** The port of the upload address that the build gives as fh.api.url. */
    static final int UPLOAD_PORT = 18082;

    private Page() {
    }

    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity activity, int webId) {
        // Pages call the object registered as "Android". The unchecked cast lets the caller name
        // its type, and a wrong type fails at the caller's assignment.
        return (T) shadowOf((WebView) activity.findViewById(webId)).getJavascriptInterface("Android");
    }

    static String url(Activity activity, int webId) {
        // Only loadUrl addresses are seen here; scripts run by evaluateJavascript are read by
        // js().
        return shadowOf((WebView) activity.findViewById(webId)).getLastLoadedUrl();
    }

    static String js(Activity activity, int webId) {
        return shadowOf((WebView) activity.findViewById(webId)).getLastEvaluatedJavascript();
    }

    /** Starts the screen that parent asked for with startActivityForResult. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T child(Activity parent, Class<T> expected) {
        // Each call takes the next intent started for a result, so calls must follow the order the
        // screens were started.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertTrue("no screen started for a result", started != null);
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    /** Gives parent what child set as its result, as Android does once child has finished. */
    static void returnResult(Activity parent, Activity child) {
        assertTrue("the screen did not finish", child.isFinishing());
        // The child's own intent lets Robolectric match the request the parent made and give its
        // request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Starts server at the upload address, answering an upload with data as the file's address. */
    static void serveUploads(MockWebServer server, String data) throws IOException {
        server.enqueue(new MockResponse().setBody("{\"data\":\"" + data + "\"}"));
        // The fixed address and port must match fh.api.url, and a port already in use makes start
        // fail.
        server.start(InetAddress.getByName("127.0.0.1"), UPLOAD_PORT);
    }

    /** Runs the main thread's messages until condition holds, for work that other threads post. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 seconds. Sleeping lets background threads progress, and idling runs what
        // they posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
