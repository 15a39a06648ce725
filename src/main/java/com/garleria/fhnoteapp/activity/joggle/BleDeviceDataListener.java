/*
 * Callback interface through which an implementer receives device data as a String.
 */
package com.garleria.fhnoteapp.activity.joggle;

public interface BleDeviceDataListener {
    void onDeviceDataListener(String data);
}
