/*
 * Represents one BLE sensor, identified by its MAC, and acts as its own GATT callback. connect
 * takes a scan result, stores the advertised name as sensorID and opens a GATT connection over LE.
 * When connected it reports "connected" and discovers services. It then enables notifications on
 * every notifying characteristic, writing each 0x2902 descriptor one at a time through
 * descriptorQueue, with onDescriptorWrite driving the next write. Each notification becomes JSON
 * {id, mac, data as hex} for dataListener, and connection changes become JSON {status, mac, id}
 * for statusListener. gatt is guarded by this object's lock in connect, disconnect and
 * onConnectionStateChange.
 */
package com.garleria.fhnoteapp.activity.sensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.garleria.fhnoteapp.activity.ALog;
import com.garleria.fhnoteapp.activity.FhApplication;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceDataListener;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceStatusListener;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个蓝牙传感器：扫码得到的MAC，连接后打开所有通知，数据以JSON转给数据监听者
 */
public class BleDevice extends BluetoothGattCallback {

    // 通知开关描述符 0x2902
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mac;
    private final BleDeviceStatusListener statusListener;
    /**
     * Stays "" until a scan record supplies a device name. It is volatile because callback threads
     * read it.
     */
    private volatile String sensorID = "";
    /**
     * Set on STATE_CONNECTED and cleared on disconnect or STATE_DISCONNECTED.
     */
    private volatile boolean connectFlag = false;
    /**
     * Can be replaced or cleared at any time; onCharacteristicChanged reads it once into a local.
     */
    private volatile BleDeviceDataListener dataListener;
    /**
     * Not null from connect until disconnect or a disconnected callback. It is also the identity
     * that onConnectionStateChange checks.
     */
    private BluetoothGatt gatt;

    // 待写的描述符，GATT同一时间只能有一个写操作
    private final Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();

    public BleDevice(String mac, BleDeviceStatusListener statusListener) {
        this.mac = mac;
        this.statusListener = statusListener;
    }

    public String getMac() {
        return mac;
    }

    public String getSensorID() {
        return sensorID;
    }

    public boolean isConnectFlag() {
        return connectFlag;
    }

    public void setDataListener(BleDeviceDataListener dataListener) {
        this.dataListener = dataListener;
    }

    // 扫描到本设备时连接，已在连接的不再连接
    public synchronized void connect(ScanResult result) {
        // Repeated scan results are ignored while a connection exists, including one that is still
        // being set up.
        if (gatt != null) {
            return;
        }
        ScanRecord record = result.getScanRecord();
        // The name is updated only when the record has one, so an unnamed advert keeps the earlier
        // sensorID, which may be "".
        if (record != null && record.getDeviceName() != null) {
            sensorID = record.getDeviceName();
        }
        ALog.i("connect mac=" + mac + " id=" + sensorID);
        // autoConnect false makes a direct attempt. TRANSPORT_LE forces LE on dual-mode devices.
        gatt = result.getDevice().connectGatt(FhApplication.appContext, false, this,
                BluetoothDevice.TRANSPORT_LE);
    }

    // 主动断开并关闭连接
    public synchronized void disconnect() {
        // Cleared even when there is no connection to close.
        connectFlag = false;
        if (gatt == null) {
            return;
        }
        BluetoothGatt closing = gatt;
        // The field is cleared before disconnect and close, so any later callback for this object
        // fails the identity check. This means disconnect reports no "disconnected" status.
        gatt = null;
        closing.disconnect();
        closing.close();
    }

    @Override
    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // 已关闭的旧连接不再处理
        if (gatt != this.gatt) {
            return;
        }
        ALog.i("mac=" + mac + " status=" + status + " newState=" + newState);
        // Only newState decides what happens; status is logged, and connecting or disconnecting
        // states are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connectFlag = true;
            notifyStatus("connected");
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connectFlag = false;
            // Closing and clearing gatt lets a later scan result connect again through connect.
            gatt.close();
            this.gatt = null;
            notifyStatus("disconnected");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // On failure no notifications are enabled, but the connection stays open.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            ALog.e("discover services failed, mac=" + mac + " status=" + status);
            return;
        }
        // Drops any writes left over from an earlier discovery.
        descriptorQueue.clear();
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Only characteristics with the NOTIFY bit are handled; indicate-only ones are
                // skipped.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    continue;
                }
                // This enables delivery on the phone side only; the descriptor write below is what
                // tells the sensor to send.
                if (!gatt.setCharacteristicNotification(characteristic, true)) {
                    ALog.e("set notification failed, uuid=" + characteristic.getUuid());
                    continue;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                // A characteristic without a 0x2902 descriptor keeps only the local enable.
                if (descriptor != null) {
                    descriptorQueue.add(descriptor);
                }
            }
        }
        // Starts the chain; onDescriptorWrite continues it.
        writeNextDescriptor(gatt);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // A failed write is logged and the chain moves on, so one bad descriptor does not stop the
        // rest.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            ALog.e("write descriptor failed, uuid=" + descriptor.getCharacteristic().getUuid()
                    + " status=" + status);
        }
        writeNextDescriptor(gatt);
    }

    // 上一个写完再写下一个
    private void writeNextDescriptor(BluetoothGatt gatt) {
        BluetoothGattDescriptor descriptor;
        // true from writeDescriptor means a write is in flight and onDescriptorWrite will call
        // back, so the loop stops. false means nothing started, so the next descriptor is tried at
        // once. For example, with A, B, C queued, A is accepted and the loop returns; on A's
        // callback B is rejected and logged, and C is tried in the same call.
        while ((descriptor = descriptorQueue.poll()) != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (gatt.writeDescriptor(descriptor)) {
                return;
            }
            ALog.e("write descriptor failed, uuid=" + descriptor.getCharacteristic().getUuid());
        }
    }

    // Android 13+ 的三参数回调默认也会调到这里
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The local copy keeps a listener cleared mid-call from turning into null here.
        BleDeviceDataListener listener = dataListener;
        if (listener == null) {
            return;
        }
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("id", sensorID);
            dataJson.put("mac", mac);
            // Bytes 0x0A, 0xFF become "0AFF".
            dataJson.put("data", toHex(characteristic.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on whichever thread delivers the GATT callback.
        listener.onDeviceDataListener(dataJson.toString());
    }

    // 连接状态以JSON转给状态监听者
    private void notifyStatus(String status) {
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("status", status);
            statusJson.put("mac", mac);
            statusJson.put("id", sensorID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statusListener.onDeviceStatusListener(statusJson.toString());
    }

    // 字节转大写十六进制，无分隔符
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking maps each byte into 0..255 before two-digit formatting, so (byte) -1 becomes
            // "FF"; an empty array yields "".
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
