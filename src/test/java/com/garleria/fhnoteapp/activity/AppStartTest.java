/*
 * Follows the launcher intent chain, building each started activity until one starts nothing more.
 * It then checks that the screen in front is MainActivity with the login page loaded in main_web,
 * printing both so the README's start command shows them.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.garleria.fhnoteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the manifest's launcher activity, follows the screens it
 * opens, and prints the one in front with the page that it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityOnTheLoginPage() throws Exception {
        // The launch intent comes from the manifest's launcher entry for the package.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garleria.fhnoteapp");
        Activity front = null;
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            front = Robolectric.buildActivity(screen, intent).setup().get();
            // Takes the next activity intent this screen started, or null, which ends the loop.
            intent = shadowOf(front).getNextStartedActivity();
        }
        // Assumes the front screen has a main_web view, which MainActivity does.
        WebView webView = front.findViewById(R.id.main_web);
        String page = shadowOf(webView).getLastLoadedUrl();
        System.out.println("screen in front: " + front.getClass().getSimpleName());
        System.out.println("page loaded: " + page);

        assertEquals(MainActivity.class, front.getClass());
        assertEquals("http://notes.example/app/login.html", page);
    }
}
