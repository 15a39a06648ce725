/*
 * Drives MainActivity's webOpenNewActivity bridge with JSON to start ActionActivity. It checks
 * which page each request loads and which "opera" each ActionActivity bridge method returns. After
 * the result is handed back, MainActivity runs "javascript:queryAct()" only after del and edit;
 * new and cancel leave it running nothing.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garleria.fhnoteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Consumer;

/** The activity screens, opened from the main page, and what they hand back. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Calls the main page's bridge, then returns the ActionActivity that call started.
     */
    private ActionActivity open(MainActivity main, String info) {
        MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);
        page.webOpenNewActivity(info);
        return Page.child(main, ActionActivity.class);
    }

    /**
     * Opens the edit screen for activity 9, runs one bridge call, checks its "opera", and returns
     * the result to MainActivity. It then idles the main looper for a second so that posted work
     * runs, and returns the script MainActivity evaluated, or null when there was none.
     */
    private String refreshAfter(String opera, Consumer<ActionActivity.JSInterface> call) {
        MainActivity main = main();
        ActionActivity action = open(main, "{\"data\":\"activity-edit\",\"activity_id\":\"9\"}");
        call.accept(Page.bridge(action, R.id.new_activity_web));
        assertEquals(opera, shadowOf(action).getResultIntent().getStringExtra("opera"));
        Page.returnResult(main, action);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Page.js(main, R.id.main_web);
    }

    @Test
    public void eachActivityActionLoadsItsPage() {
        MainActivity main = main();
        // "activity-new" with plate 5 gives the new page, "activity-edit" with id 9 gives the edit
        // page, and adding role "3" gives the student page.
        assertEquals("http://notes.example/school/fh_app/new_activity.html?plate_id=5",
                Page.url(open(main, "{\"data\":\"activity-new\",\"plate_id\":\"5\"}"), R.id.new_activity_web));
        assertEquals("http://notes.example/school/fh_app/edit_activity.html?id=9",
                Page.url(open(main, "{\"data\":\"activity-edit\",\"activity_id\":\"9\"}"),
                        R.id.new_activity_web));
        assertEquals("http://notes.example/school/fh_app/stu_edit_activity.html?id=9",
                Page.url(open(main, "{\"data\":\"activity-info\",\"activity_id\":\"9\",\"role\":\"3\"}"),
                        R.id.new_activity_web));
    }

    @Test
    public void deleteAndEditSaveRefreshTheActivities() {
        assertEquals("javascript:queryAct()",
                refreshAfter("del", ActionActivity.JSInterface::webDelActivity));
        assertEquals("javascript:queryAct()", refreshAfter("edit", p -> p.webEditSave("{\"id\":\"9\"}")));
    }

    @Test
    public void saveAndCancelRefreshNothing() {
        // new and cancel leave MainActivity's web view without a script to run.
        assertEquals(null, refreshAfter("new", ActionActivity.JSInterface::webSave));
        assertEquals(null, refreshAfter("cancel", ActionActivity.JSInterface::webCancel));
    }

    @Test
    public void editSaveWithoutIdStaysWithTheFailureToast() {
        ActionActivity action = open(main(), "{\"data\":\"activity-edit\",\"activity_id\":\"9\"}");
        ActionActivity.JSInterface page = Page.bridge(action, R.id.new_activity_web);
        // "{}" lacks an id, so the screen keeps running and shows the failure toast.
        page.webEditSave("{}");
        assertFalse(action.isFinishing());
        assertEquals("活动编辑保存失败", ShadowToast.getTextOfLatestToast());
    }
}
