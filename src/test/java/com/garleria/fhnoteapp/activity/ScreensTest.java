/*
 * Checks the screens that the main page's bridge opens, and rules that every web screen keeps. A
 * call on the bridge starts a screen, and the test rebuilds it from the next started intent or
 * takes it through Page.child, then reads the address its web view loaded. Photos are handed back
 * through the activity shadow as a result. One table-driven case walks every web screen to check
 * that its web view client keeps links to other hosts out, and that its chrome client grants the
 * camera only to the screen's own site.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Special devices, user info, the teacher's explorations, a student's exploration and the jump
 * test, from the main page; and what every screen's web view lets another site do.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * JUnit makes a new instance per test, so each case gets its own main page and bridge, and
     * started intents never carry over between cases.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);

    /**
     * Pops the next intent the main page started, asserts it targets screen, and builds that
     * screen from the same intent so it sees the extras the bridge set. If nothing was started,
     * the intent is null and the lookup of its component throws.
     */
    private <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a photo back to the screen as BasicImageActivity does, and runs its 500 ms refresh. */
    private void photoTaken(Activity screen, String src) {
        // The screen must have asked BasicImageActivity for a result; that request is answered
        // with result code 1001 and an imgSrc extra holding the picture's address.
        Intent photo = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BasicImageActivity.class.getName(), photo.getComponent().getClassName());
        shadowOf(screen).receiveResult(photo, 1001, new Intent().putExtra("imgSrc", src));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void specialDevicesListTheirType() {
        page.webSpecialDevice("{\"type\":\"meteorological\"}");
        assertEquals("http://cloud.notes.example/site/app/meteorological_list.html",
                Page.url(started(SpecialDeviceActivity.class), R.id.special_web));
        page.webSpecialDevice("{\"type\":\"emos\"}");
        assertEquals("http://cloud.notes.example/site/app/emos_list.html",
                Page.url(started(SpecialDeviceActivity.class), R.id.special_web));
    }

    @Test
    public void userInfoTakesAPortraitAndRefreshesTheMainPageOnClose() {
        page.webOpenUserInfo();
        UsrInfoActivity info = Page.child(main, UsrInfoActivity.class);
        assertEquals("http://app-host.example/notes/app/usr_info.html", Page.url(info, R.id.usr_web));
        UsrInfoActivity.JSInterface infoPage = Page.bridge(info, R.id.usr_web);
        infoPage.webGetPhoto();
        photoTaken(info, "http://x/p.jpg");
        // The address reaches the page inside a JSON object, with each slash written as \/.
        assertEquals("javascript:refreshPortrait({\"src\":\"http:\\/\\/x\\/p.jpg\"})", Page.js(info, R.id.usr_web));

        infoPage.webClose();
        Page.returnResult(main, info);
        // Closing user info and handing its result back makes the main page call refreshUserInfo
        // at once, with no looper wait.
        assertEquals("javascript:refreshUserInfo()", Page.js(main, R.id.main_web));
    }

    @Test
    public void teacherExplorationsOpenByTypeAndTakeACover() {
        page.webOpenTeaExplor("{\"type\":\"list\"}");
        assertEquals("http://app-host.example/notes/app/tea_task_list.html",
                Page.url(Page.child(main, TeaExplorActivity.class), R.id.tea_explor_web));
        page.webOpenTeaExplor("{\"type\":\"new\"}");
        TeaExplorActivity explor = Page.child(main, TeaExplorActivity.class);
        assertEquals("http://app-host.example/notes/app/tea_add_explor.html", Page.url(explor, R.id.tea_explor_web));

        TeaExplorActivity.JSInterface explorPage = Page.bridge(explor, R.id.tea_explor_web);
        explorPage.webGetPhoto();
        photoTaken(explor, "http://x/c.jpg");
        assertEquals("javascript:refreshCover({\"src\":\"http:\\/\\/x\\/c.jpg\"})", Page.js(explor, R.id.tea_explor_web));

        explorPage.webClose();
        Page.returnResult(main, explor);
        // Unlike user info, closing the exploration screen leaves the main page running nothing,
        // even after a second on the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, Page.js(main, R.id.main_web));
    }

    @Test
    public void aStudentsExplorationOpensWithNameAndClass() {
        page.webOpenStuExplor("{\"name\":\"Li\",\"class\":\"3-2\"}");
        // The JSON's name and class are passed on as query parameters, name first.
        assertEquals("http://cloud.notes.example/site/app/tea_check_stu_exp.html?name=Li&class=3-2",
                Page.url(started(StuExplorActivity.class), R.id.stu_explor_web));
    }

    @Test
    public void jumpTestOpensTheJumpScreen() {
        page.jumpTest();
        // Checks only that the jump screen was started and its window is showing; no address is
        // read.
        assertTrue(started(JumpAcitivity.class).getWindow().getDecorView().isShown());
    }

    /** A page's request for the camera, as the web view hands it to the screen. */
    private static final class CameraRequest extends PermissionRequest {
        private final Uri origin;
        /**
         * Stays null unless grant is called.
         */
        String[] granted;
        boolean denied;

        CameraRequest(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    /**
     * Builds screen from an intent carrying one string extra and runs it through setup, so its web
     * view and clients exist before they are read.
     */
    private static Activity screen(Class<? extends Activity> screen, String extra, String value) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(extra, value)).setup().get();
    }

    @Test
    public void anotherSitesPagesOpenInTheBrowserAndGetNoCamera() {
        // Each row holds the screen, the id of its web view, and the address prefix that screen
        // treats as its own site.
        Object[][] screens = {
                {main, R.id.main_web, "http://notes.example/app/"},
                {screen(NewPlateActivity.class, "plate_id", "1"), R.id.new_plate_web, "http://notes.example/"},
                {screen(ActionActivity.class, "plate_id", "1"), R.id.new_activity_web, "http://notes.example/"},
                {screen(NewNoteActivity.class, "type", "1"), R.id.new_note_web, "http://notes.example/"},
                {screen(NoteActivity.class, "role", "3"), R.id.note_web, "http://notes.example/"},
                {screen(EditNoteActivity.class, "type", "1"), R.id.edit_note_web, FhApplication.URL},
                {screen(CheckNoteActivity.class, "id", "1"), R.id.check_note_web, "http://note-server.example/"},
                {screen(UsrInfoActivity.class, "id", "1"), R.id.usr_web, "http://app-host.example/"},
                {screen(TeaExplorActivity.class, "type", "new"), R.id.tea_explor_web, "http://app-host.example/"},
                {screen(ExplorProcessActivity.class, "status", "new"), R.id.explor_process, FhApplication.URL},
                {screen(StuExpContentActivity.class, "info", "{\"type\":\"text\"}"), R.id.stu_explor_content,
                        "http://cloud.notes.example/"},
                {screen(SpecialDeviceActivity.class, "type", "emos"), R.id.special_web, "http://cloud.notes.example/"},
                {screen(SensorDataActivity.class, "type", "sensor"), R.id.sensor_web, "http://cloud.notes.example/"},
                {screen(StuExplorActivity.class, "info", "{\"name\":\"Li\",\"class\":\"3-2\"}"),
                        R.id.stu_explor_web, "http://cloud.notes.example/"},
                {screen(NoteChangeHistory.class, "id", "1"), R.id.note_history, "http://notes.example/"},
        };
        for (Object[] row : screens) {
            Activity activity = (Activity) row[0];
            WebView web = activity.findViewById((Integer) row[1]);
            String site = (String) row[2];
            String name = activity.getClass().getSimpleName();

            // A link under the screen's own site must be loaded by the web view itself, so it
            // becomes the last loaded address.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site + "next.html");
            assertEquals(name, site + "next.html", shadowOf(web).getLastLoadedUrl());
            // A link to another host must not load in place: the last address stays site plus
            // next.html, and an ACTION_VIEW intent for the link is started instead.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x.html");
            assertEquals(name, site + "next.html", shadowOf(web).getLastLoadedUrl());
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_VIEW, browser.getAction());
            assertEquals(name, "http://other.example/x.html", browser.getDataString());

            // NoteChangeHistory is checked for link handling only; its camera requests are not
            // tested.
            if (activity instanceof NoteChangeHistory) {
                continue;
            }
            // A request from the screen's own site must be granted exactly the resources it asked
            // for, while one from another host must be denied with nothing granted.
            CameraRequest own = new CameraRequest(site);
            shadowOf(web).getWebChromeClient().onPermissionRequest(own);
            assertArrayEquals(name, own.getResources(), own.granted);
            CameraRequest other = new CameraRequest("http://other.example/");
            shadowOf(web).getWebChromeClient().onPermissionRequest(other);
            assertNull(name, other.granted);
            assertTrue(name, other.denied);
        }
    }
}
