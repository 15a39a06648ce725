/*
 * Tests BleManager, the shared instance from getInstance, against Robolectric's Bluetooth shadows.
 * Before each case the manager is disconnected and given a new status listener that collects JSON
 * strings. The connect case queues a MAC and lets the scan find a device advertising the name
 * FH-T01. It then plays the GATT connection, service discovery, a characteristic change and a
 * disconnect, reading each report.
 */
package com.garleria.fhnoteapp.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** BleManager connects the queued sensors it scans and reports their status and data. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final List<String> statuses = new ArrayList<>();
    private BleManager m;

    @Before
    public void reset() {
        m = BleManager.getInstance();
        m.disconnectBle();
        m.setBleDeviceListener(statuses::add);
    }

    @Test
    public void scannedSensorIsConnectedAndReportsStatusAndData() {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // One advertising field: a length of 7 (one type byte plus six name characters), type 0x09
        // for the complete local name, and then the characters FH-T01.
        byte[] name = {7, 0x09, 'F', 'H', '-', 'T', '0', '1'};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(name), -50, 0));
        assertTrue(m.addMac(MAC));
        m.startBleScan();
        // The manager's connect leaves a GATT on the device, and the first one is the one the test
        // drives.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0);
        c.addDescriptor(config);
        service.addCharacteristic(c);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(c);
        // On connect, the first status carries the MAC and the name learned from the scan.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        assertEquals("{\"status\":\"connected\",\"mac\":\"" + MAC + "\",\"id\":\"FH-T01\"}",
                statuses.get(0));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

        List<String> data = new ArrayList<>();
        m.getMacDevList().get(MAC).setDataListener(data::add);
        // Each byte becomes two upper-case hex digits with leading zeros kept, so 0x01, 0xAB,
        // 0x00, 0xFF give 01AB00FF.
        c.setValue(new byte[]{0x01, (byte) 0xAB, 0x00, (byte) 0xFF});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        assertEquals("{\"id\":\"FH-T01\",\"mac\":\"" + MAC + "\",\"data\":\"01AB00FF\"}", data.get(0));

        // A disconnect sends a second status with the same MAC and name.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("{\"status\":\"disconnected\",\"mac\":\"" + MAC + "\",\"id\":\"FH-T01\"}",
                statuses.get(1));
    }

    @Test
    public void addMacRefusesNullRepeatsAndAFifth() {
        // addMac rejects null and a MAC already queued, and accepts four distinct ones; the fifth
        // is refused, leaving four entries.
        assertFalse(m.addMac(null));
        assertTrue(m.addMac("A"));
        assertFalse(m.addMac("A"));
        assertTrue(m.addMac("B"));
        assertTrue(m.addMac("C"));
        assertTrue(m.addMac("D"));
        assertFalse(m.addMac("E"));
        assertEquals(4, m.getMacDevList().size());
    }
}
