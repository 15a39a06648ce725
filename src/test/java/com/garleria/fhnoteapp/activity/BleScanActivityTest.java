/*
 * Checks the scanner screen's handling of a scanned MAC by feeding a decoded QR result straight
 * into its scan callback, skipping the camera. The test then reads the first list row, checks the
 * key set of the BleManager singleton's device map, and presses the start button to check the
 * result handed back. The GPS provider is turned on before the result arrives, so the scan is
 * handled with location on.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.manager.BleManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The ZXingLite scanner queues and lists a scanned MAC and returns to its caller. */
@RunWith(RobolectricTestRunner.class)
public class BleScanActivityTest {

    @Test
    public void scannedMacIsListedQueuedAndReturned() {
        String mac = "AA:BB:CC:DD:EE:01";
        BleScanActivity scanner = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        // The provider is set on the scanner's own LocationManager, the same service the activity
        // reads, and before the callback runs.
        shadowOf(scanner.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The raw bytes and result points are null because only the text and the QR format are
        // passed in.
        scanner.onScanResultCallback(new Result(mac, null, null, BarcodeFormat.QR_CODE));
        // Idling runs the UI work posted from the callback, so the adapter has its row before
        // getView(0) is called.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = scanner.findViewById(R.id.mac_list);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.scan_dev_name);
        assertEquals(mac, name.getText().toString());
        // A singleton set must match the whole key set, so an extra or missing entry in the map
        // fails here.
        assertEquals(Collections.singleton(mac), BleManager.getInstance().getMacDevList().keySet());

        scanner.findViewById(R.id.ble_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start button finishes the screen with result code 1003 and a true "flag" extra.
        assertEquals(1003, shadowOf(scanner).getResultCode());
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("flag", false));
    }
}
