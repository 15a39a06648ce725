/*
 * Covers the sensor page's QR scanner end to end. open() enables Bluetooth with the sensor
 * advertising, opens a sensor note from the main page and starts the scanner from the sensor page.
 * scan() paints a QR code into a camera preview frame, so decoding runs on real image data. Later
 * helpers simulate the GATT connection and a notified reading, and they read what the sensor page
 * last loaded. open() sets the shared sensor and device fields, so every test calls it first.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.manager.BleManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** The sensor page's QR scan of sensor MACs, and what the page hears back. */
@RunWith(RobolectricTestRunner.class)
public class HmsScanBleTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The reading of bytes 0x01 and 0xAB reaches the page as the hex text "01AB", with an empty
     * id.
     */
    private static final String DATA =
            "javascript:notifyData({\"id\":\"\",\"mac\":\"" + MAC + "\",\"data\":\"01AB\"})";
    /**
     * Set by open() and read by start(), connect() and pageAfterAReading().
     */
    private SensorDataActivity sensor;
    private BluetoothDevice device;

    /** Opens the scanner from the sensor page, with the sensor MAC advertising nearby. */
    private HmsScanBleActivity open() {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is enabled, and a scan result for the sensor's device with an RSSI of -50 is
        // added, so an LE scan can find it.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);
        // The "sensor" type opens SensorDataActivity, whose page starts the scanner for a result.
        page.webOpenNewNote("{\"type\":\"sensor\",\"activity_id\":\"1\"}");
        sensor = Page.child(main, SensorDataActivity.class);
        SensorDataActivity.JSInterface sensorPage = Page.bridge(sensor, R.id.sensor_web);
        sensorPage.webBleScan();
        HmsScanBleActivity scanner = Page.child(sensor, HmsScanBleActivity.class);
        shadowOf(scanner.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return scanner;
    }

    /** Shows the camera a QR code of text. */
    private static void scan(HmsScanBleActivity scanner, String text) throws Exception {
        // Reflection reaches the camera inside the scanner's remoteView so a frame can be pushed
        // into its preview callback.
        Camera camera = ReflectionHelpers.getField(scanner.remoteView, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The frame is a YUV 4:2:0 buffer: width*height luma bytes plus half as many chroma bytes,
        // for example 640*480*3/2 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xFF luma makes the background white, and each dark module is written as 0 below.
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // The 300x300 code sits at column 170, row 90 of the luma plane, so the
                    // preview must be at least 470 wide and 390 tall.
                    frame[(y + 90) * size.width + x + 170] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Idling lets the decoded result reach the list and the scan handling on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(HmsScanBleActivity scanner) {
        ListView list = scanner.findViewById(R.id.mac_list);
        // Exactly one row is expected, so a duplicate or a second MAC in the list fails here.
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    private static String name(HmsScanBleActivity scanner) {
        return ((TextView) row(scanner).findViewById(R.id.scan_dev_name)).getText().toString();
    }

    /**
     * Presses start, checks result code 1003, gives the result to the sensor page and then
     * destroys the scanner, in the same order as on a device.
     */
    private void start(HmsScanBleActivity scanner) {
        scanner.findViewById(R.id.ble_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1003, shadowOf(scanner).getResultCode());
        Page.returnResult(sensor, scanner);
        // as on a phone, the scanner is destroyed after the sensor page has its result
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(scanner);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        // Reports a successful connection to the callback of the GATT the app opened for the
        // device.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pageAfterAReading() {
        // Uses the first GATT opened for the device, then delivers a notification with a random
        // UUID carrying bytes 01 AB.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(new byte[]{0x01, (byte) 0xAB});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
        // The page calls arrive through loadUrl, so the last loaded URL is the latest call.
        return Page.url(sensor, R.id.sensor_web);
    }

    private static String status(String status) {
        return "javascript:notifyStatus({\"id\":\"\",\"mac\":\"" + MAC + "\",\"status\":\""
                + status + "\"})";
    }

    @Test
    public void scannedSensorConnectsAndThePageGetsItsStatusAndData() throws Exception {
        HmsScanBleActivity scanner = open();
        scan(scanner, MAC);
        assertEquals(MAC, name(scanner));
        assertEquals(Collections.singleton(MAC), BleManager.getInstance().getMacDevList().keySet());
        // Advancing the clock one second lets the scanner's delayed work after a scan run before
        // the connection is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        connect();
        assertEquals("传感器" + MAC + "连接成功", ShadowToast.getTextOfLatestToast());
        ImageView img = row(scanner).findViewById(R.id.scan_dev_img);
        // A connected sensor's row shows the R.mipmap.sel image.
        assertEquals(R.mipmap.sel, shadowOf(img.getDrawable()).getCreatedFromResId());

        start(scanner);
        // The sensor was already connected before start, so the page gets "connected" at once, and
        // a later reading becomes notifyData.
        assertEquals(status("connected"), Page.url(sensor, R.id.sensor_web));
        assertEquals(DATA, pageAfterAReading());
    }

    @Test
    public void scanRulesAndALaterConnectionReachesThePage() throws Exception {
        HmsScanBleActivity scanner = open();
        // The MAC is taken out of a URL that contains it, so the row shows only the MAC.
        scan(scanner, "http://sensor.example/" + MAC + "/model/T01");
        assertEquals(MAC, name(scanner));
        // As the key set checked at the end shows, this second MAC is not added.
        scan(scanner, "AA:BB:CC:DD:EE:02");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LocationManager location = scanner.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the scan only shows the prompt to turn on location.
        scan(scanner, "AA:BB:CC:DD:EE:03");
        assertEquals("请打开控制中心的位置信息或定位服务,等待2s后再次扫码连接传感器",
                ShadowToast.getTextOfLatestToast());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Seven groups is not a MAC, so this text adds nothing either.
        scan(scanner, "AA:BB:CC:DD:EE:FF:00");
        assertEquals(Collections.singleton(MAC), BleManager.getInstance().getMacDevList().keySet());

        start(scanner);
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("flag", false));
        // The sensor is not connected when start is pressed, so the page first hears
        // "disconnected".
        assertEquals(status("disconnected"), Page.url(sensor, R.id.sensor_web));
        connect();
        // A connection after start still reaches the page, with the keys in a different order from
        // status(), so the whole string is compared.
        assertEquals("javascript:notifyStatus({\"status\":\"connected\",\"mac\":\"" + MAC
                + "\",\"id\":\"\"})", Page.url(sensor, R.id.sensor_web));
    }

    @Test
    public void aSensorThatConnectsAfterTheBackArrowNoLongerReachesTheScanner() throws Exception {
        HmsScanBleActivity scanner = open();
        scan(scanner, MAC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving by the back arrow instead of start, then destroying the scanner as a device
        // would.
        scanner.findViewById(R.id.back).performClick();
        Page.returnResult(sensor, scanner);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(scanner);

        connect();
        // The connection no longer shows the scanner's connected toast, yet the device stays in
        // the manager's map.
        assertNotEquals("传感器" + MAC + "连接成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(MAC), BleManager.getInstance().getMacDevList().keySet());
    }
}
