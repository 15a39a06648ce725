/*
 * Drives the plate screen under Robolectric. Each case builds a fresh main page and calls its
 * JavaScript bridge as the web page would. It then builds the plate screen from the intent the
 * main page started. The checks cover which page that screen loads for each action, and what the
 * main page runs once the plate screen's result is handed back and the looper is advanced.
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

/** The plate screens, opened from the main page, and what they hand back. */
@RunWith(RobolectricTestRunner.class)
public class PlateTest {

    /**
     * Builds and sets up a new main page on every call, so no case shares started intents or
     * loaded JavaScript with another.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The info JSON's data field picks the action, and plate_id and role refine it; the screen
     * returned is the one the main page started for that call.
     */
    private NewPlateActivity open(MainActivity main, String info) {
        MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);
        page.webOpenNewActivity(info);
        return Page.child(main, NewPlateActivity.class);
    }

    @Test
    public void eachPlateActionLoadsItsPage() {
        MainActivity main = main();
        assertEquals("http://notes.example/school/fh_app/new_plate.html",
                Page.url(open(main, "{\"data\":\"plate-new\"}"), R.id.new_plate_web));
        assertEquals("http://notes.example/school/fh_app/edit_plate.html?id=7",
                Page.url(open(main, "{\"data\":\"plate-edit\",\"plate_id\":\"7\"}"), R.id.new_plate_web));
        // For plate-info, role 3 loads the student edit page and role 2 loads the ordinary edit
        // page, each given the plate id as its id parameter.
        assertEquals("http://notes.example/school/fh_app/stu_edit_plate.html?id=7",
                Page.url(open(main, "{\"data\":\"plate-info\",\"plate_id\":\"7\",\"role\":\"3\"}"),
                        R.id.new_plate_web));
        assertEquals("http://notes.example/school/fh_app/edit_plate.html?id=7",
                Page.url(open(main, "{\"data\":\"plate-info\",\"plate_id\":\"7\",\"role\":\"2\"}"),
                        R.id.new_plate_web));
    }

    /** Runs what the plate page does on the edit page, hands the result back, and gives the main page's JavaScript. */
    private String mainPageAfter(Consumer<NewPlateActivity.JSInterface> action) {
        MainActivity main = main();
        NewPlateActivity plate = open(main, "{\"data\":\"plate-edit\",\"plate_id\":\"7\"}");
        action.accept(Page.bridge(plate, R.id.new_plate_web));
        Page.returnResult(main, plate);
        // Advancing the main looper by 500 ms runs any work that handing back the result posted
        // with up to that delay, before the main page's last JavaScript is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return Page.js(main, R.id.main_web);
    }

    @Test
    public void deleteAndSavesRefreshThePlates() {
        assertEquals("javascript:queryPlate()", mainPageAfter(page -> page.webDelPlate()));
        assertEquals("javascript:queryPlate()", mainPageAfter(page -> page.webEditSave("{\"id\":\"7\"}")));
        assertEquals("javascript:queryPlate()", mainPageAfter(page -> page.webSave()));
    }

    @Test
    public void cancelRefreshesNothing() {
        MainActivity main = main();
        NewPlateActivity plate = open(main, "{\"data\":\"plate-new\"}");
        NewPlateActivity.JSInterface page = Page.bridge(plate, R.id.new_plate_web);
        page.webCancel();
        Page.returnResult(main, plate);
        // A full second is twice the wait used after saves, so a delayed refresh would have had
        // time to run; the main page still loaded no JavaScript.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, Page.js(main, R.id.main_web));
    }

    @Test
    public void editSaveWithoutIdStaysWithTheFailureToast() {
        NewPlateActivity plate = open(main(), "{\"data\":\"plate-edit\",\"plate_id\":\"7\"}");
        NewPlateActivity.JSInterface page = Page.bridge(plate, R.id.new_plate_web);
        // An edit save whose JSON carries no id fails: the screen stays open instead of finishing,
        // and the latest toast is the failure message.
        page.webEditSave("{}");
        assertFalse(plate.isFinishing());
        assertEquals("圈子编辑保存失败", ShadowToast.getTextOfLatestToast());
    }
}
