package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Jobs 9, 10, 11, 12 and 20: special devices, user info, the teacher's explorations, a student's
 * exploration and the jump test, from the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);

    private <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a photo back to the screen as BasicImageActivity does, and runs its 500 ms refresh. */
    private void photoTaken(Activity screen, String src) {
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
        assertEquals("javascript:refreshPortrait({\"src\":\"http:\\/\\/x\\/p.jpg\"})", Page.js(info, R.id.usr_web));

        infoPage.webClose();
        Page.returnResult(main, info);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, Page.js(main, R.id.main_web));
    }

    @Test
    public void aStudentsExplorationOpensWithNameAndClass() {
        page.webOpenStuExplor("{\"name\":\"Li\",\"class\":\"3-2\"}");
        assertEquals("http://cloud.notes.example/site/app/tea_check_stu_exp.html?name=Li&class=3-2",
                Page.url(started(StuExplorActivity.class), R.id.stu_explor_web));
    }

    @Test
    public void jumpTestOpensTheJumpScreen() {
        page.jumpTest();
        assertTrue(started(JumpAcitivity.class).getWindow().getDecorView().isShown());
    }
}
