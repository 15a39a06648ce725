/*
 * Checks through Robolectric's ShadowLog the tag and message ALog writes. With an explicit tag,
 * the log tag is "fh-app-" plus that tag and the message is unchanged. Without one, the tag is
 * "fh-app-" plus the calling class and the message is prefixed with "[method:line]". e logs at
 * ERROR level, and fmt formats its arguments.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** ALog's lines reach the log with their tag, and the caller's class and method. */
@RunWith(RobolectricTestRunner.class)
public class ALogTest {

    @Test
    public void eachCallReachesTheLogWithTagAndCaller() {
        // Clearing first makes indices 0 to 3 match the four calls below.
        ShadowLog.clear();
        ALog.i("net", "up");
        ALog.i("hello");
        ALog.e("broken");
        ALog.fmt("net", "%d files", 3);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        String caller = ALogTest.class.getName();
        assertEquals("fh-app-net up", logs.get(0).tag + " " + logs.get(0).msg);
        assertEquals("fh-app-" + caller, logs.get(1).tag);
        assertEquals("[eachCallReachesTheLogWithTagAndCaller:22]hello", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertEquals("fh-app-" + caller + " [eachCallReachesTheLogWithTagAndCaller:23]broken",
                logs.get(2).tag + " " + logs.get(2).msg);
        assertEquals("fh-app-net 3 files", logs.get(3).tag + " " + logs.get(3).msg);
    }

    @Test
    public void prepareRunsOnACurrentAndroid() {
        // prepare must leave logging working; the last entry is the line written after it.
        ALog.prepare();
        ALog.i("net", "still up");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals("still up", logs.get(logs.size() - 1).msg);
    }
}
