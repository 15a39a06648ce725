/*
 * Covers the exploration screens opened from the main page and the GPS answer their pages get. The
 * process screen opens item screens for a result, and each item's answer becomes a JS call on the
 * process page. The process screen's own answer becomes a call on the main page. The GPS test
 * first checks the answer without the location permission, then with the permission but no fix,
 * and then with two simulated fixes. It shows that the fix with the smaller accuracy value is
 * chosen, and that an item screen gets the same fix.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garleria.fhnoteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A student's exploration process, its items, and the GPS fix that the pages ask for. */
@RunWith(RobolectricTestRunner.class)
public class ExplorProcessTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own main screen and
     * bridge.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);

    /**
     * Starts an exploration with empty JSON and builds the screen main started for a result.
     */
    private ExplorProcessActivity process() {
        page.WebStartExplor("{}");
        return Page.child(main, ExplorProcessActivity.class);
    }

    /**
     * Longitude and altitude are fixed, so fixes differ only in provider, latitude and accuracy,
     * and the chosen fix shows in its latitude.
     */
    private static Location fix(String provider, double latitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(120.5);
        location.setAltitude(12.0);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void processAddsItemsAndItsEndRefreshesTheMainList() {
        ExplorProcessActivity process = process();
        assertEquals("http://notes-cloud.example/fenghua/fh_app/stu_explor_process.html",
                Page.url(process, R.id.explor_process));
        ExplorProcessActivity.JSInterface processPage = Page.bridge(process, R.id.explor_process);

        // The "video" type picks the video-adding item page shown below.
        processPage.webOpenExplorItem("{\"type\":\"video\"}");
        StuExpContentActivity item = Page.child(process, StuExpContentActivity.class);
        assertEquals("http://cloud.notes.example/site/app/stu_exp_video_add.html",
                Page.url(item, R.id.stu_explor_content));
        StuExpContentActivity.JSInterface itemPage = Page.bridge(item, R.id.stu_explor_content);
        // The text JSON given to refreshTextNode comes back unchanged as the argument of addNode
        // on the process page.
        itemPage.refreshTextNode("{\"text\":\"t\"}");
        Page.returnResult(process, item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:addNode({\"text\":\"t\"})", Page.js(process, R.id.explor_process));

        processPage.webOpenExplorItem("{\"type\":\"text\"}");
        item = Page.child(process, StuExpContentActivity.class);
        itemPage = Page.bridge(item, R.id.stu_explor_content);
        // webRefreshList on an item page becomes refreshList on the process page once its result
        // is received.
        itemPage.webRefreshList();
        Page.returnResult(process, item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:refreshList()", Page.js(process, R.id.explor_process));

        processPage.webRefreshList();
        // No idle follows, so main makes its refreshExplorList call directly while it receives the
        // result.
        Page.returnResult(main, process);
        assertEquals("javascript:refreshExplorList()", Page.js(main, R.id.main_web));
    }

    @Test
    public void historyOpensTheHistoryPage() {
        // This bridge call takes no argument and opens the same process screen class, pointed at
        // the history page.
        page.WebOpenHistoryExplor();
        assertEquals("http://notes-cloud.example/fenghua/fh_app/stu_explor_history.html",
                Page.url(Page.child(main, ExplorProcessActivity.class), R.id.explor_process));
    }

    @Test
    public void gpsGivesTheMostAccurateLastFixOrNull() {
        Application app = RuntimeEnvironment.getApplication();
        ExplorProcessActivity process = process();
        ExplorProcessActivity.JSInterface processPage = Page.bridge(process, R.id.explor_process);

        // Without the fine location permission the page gets setGps(null).
        processPage.WebGetGpsInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setGps(null)", Page.js(process, R.id.explor_process));

        // With the permission but no known location the answer is still null.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        processPage.WebGetGpsInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setGps(null)", Page.js(process, R.id.explor_process));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix reports an accuracy of 50 m and the network fix 5 m; a smaller value means a
        // closer fix, so the network fix at latitude 30.2 wins.
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.1, 50f));
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.2, 5f));
        processPage.WebGetGpsInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // The altitude of 12.0 appears as 12 in the JSON the page receives.
        assertEquals("javascript:setGps({\"longitude\":120.5,\"latitude\":30.2,\"altitude\":12})",
                Page.js(process, R.id.explor_process));

        // A separately built item screen reads the same application LocationManager, so it sees
        // the same last fixes and gives the same answer.
        StuExpContentActivity item = Robolectric.buildActivity(StuExpContentActivity.class).setup().get();
        StuExpContentActivity.JSInterface itemPage = Page.bridge(item, R.id.stu_explor_content);
        itemPage.WebGetGpsInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setGps({\"longitude\":120.5,\"latitude\":30.2,\"altitude\":12})",
                Page.js(item, R.id.stu_explor_content));
    }
}
