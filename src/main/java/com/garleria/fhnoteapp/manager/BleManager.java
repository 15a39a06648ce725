/*
 * Keeps one process-wide registry of up to four BLE sensors, keyed by MAC, and connects each of
 * them when a running LE scan sees its address. Callers register MACs with addMac and then call
 * startBleScan. Scan results arrive on Bluetooth threads, are matched against the registry, and
 * call BleDevice.connect with the ScanResult. Every device reports status through a single relay
 * that forwards to the current listener, so screens can swap listeners without recreating devices.
 * disconnectBle empties the registry, but it does not stop the scan; stopBleScan does that.
 */
package com.garleria.fhnoteapp.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.garleria.fhnoteapp.activity.ALog;
import com.garleria.fhnoteapp.activity.FhApplication;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceStatusListener;
import com.garleria.fhnoteapp.activity.sensor.BleDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager
{
    // 单例模式
    private volatile static BleManager bleManager;

    // 最多同时连接的传感器数量
    private static final int MAX_DEVICE = 4;

    // 扫码加入的传感器，MAC -> 设备；扫描和连接回调来自蓝牙线程
    private final Map<String, BleDevice> macDevMap = new ConcurrentHashMap<>();

    /**
     * This is volatile so that a listener set on the UI thread is seen by the relay when it runs
     * on Bluetooth callback threads.
     */
    private volatile BleDeviceStatusListener statusListener;

    // 转给当前的状态监听者，监听者可随时被替换
    private final BleDeviceStatusListener statusRelay = new BleDeviceStatusListener() {
        @Override
        public void onDeviceStatusListener(String status) {
            // The field is read once into a local, so a concurrent removeBleDeviceListener cannot
            // null it between the check and the call.
            BleDeviceStatusListener listener = statusListener;
            if (listener != null) {
                listener.onDeviceStatusListener(status);
            }
        }
    };

    // 扫描到已加入的传感器就连接
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            for (BleDevice bleDevice : macDevMap.values()) {
                // The match ignores case, so a key "aa:bb:cc:dd:ee:ff" matches an advertised
                // "AA:BB:CC:DD:EE:FF". connect runs for every matching scan result, not only the
                // first one.
                if (bleDevice.getMac().equalsIgnoreCase(address)) {
                    bleDevice.connect(result);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            ALog.e("ble scan failed, errorCode=" + errorCode);
        }
    };

    private BleManager() {
    }

    public static BleManager getInstance() {
        // Double-checked locking; it relies on the field being volatile so that other threads
        // never see a partly built instance.
        if (bleManager == null) {
            synchronized (BleManager.class) {
                if (bleManager == null) {
                    bleManager = new BleManager();
                }
            }
        }
        return bleManager;
    }

    // 加入一个传感器MAC，最多4个
    public boolean addMac(String mac) {
        // With four MACs already registered, a fifth returns false and changes nothing. The
        // duplicate test compares the exact key string.
        if (mac == null || macDevMap.containsKey(mac) || macDevMap.size() >= MAX_DEVICE) {
            return false;
        }
        // Each device gets the shared relay rather than the current listener, so a later
        // setBleDeviceListener also reaches devices added earlier.
        macDevMap.put(mac, new BleDevice(mac, statusRelay));
        return true;
    }

    public Map<String, BleDevice> getMacDevList() {
        // Returns the live map itself, so any change a caller makes alters the registry.
        return macDevMap;
    }

    public void setBleDeviceListener(BleDeviceStatusListener listener) {
        statusListener = listener;
    }

    // 页面销毁时去掉它的监听者；别的页面已换上的监听者不动
    public void removeBleDeviceListener(BleDeviceStatusListener listener) {
        // The check compares references, so a screen that is being destroyed clears the listener
        // only if it is still the one set.
        if (statusListener == listener) {
            statusListener = null;
        }
    }

    public void startBleScan() {
        BluetoothAdapter adapter = getEnabledAdapter();
        if (adapter == null) {
            return;
        }
        ALog.i("start ble scan");
        // stopScan must be given this same callback instance to end this scan.
        adapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    public void stopBleScan() {
        BluetoothAdapter adapter = getEnabledAdapter();
        if (adapter == null) {
            return;
        }
        ALog.i("stop ble scan");
        adapter.getBluetoothLeScanner().stopScan(scanCallback);
    }

    // 断开所有传感器并清空列表
    public void disconnectBle() {
        for (BleDevice bleDevice : macDevMap.values()) {
            bleDevice.disconnect();
        }
        // The map is cleared only after every device has been disconnected; later addMac calls
        // then create new BleDevice objects.
        macDevMap.clear();
    }

    // 蓝牙适配器不存在或未打开时返回null
    private BluetoothAdapter getEnabledAdapter() {
        BluetoothManager manager = (BluetoothManager) FhApplication.appContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing service or adapter, or Bluetooth turned off, makes start and stop do nothing
        // beyond logging this error.
        if (adapter == null || !adapter.isEnabled()) {
            ALog.e("bluetooth adapter missing or off");
            return null;
        }
        return adapter;
    }
}
