/*
 * Callback interface through which an implementer receives a device status as a String.
 */
package com.garleria.fhnoteapp.activity.joggle;

public interface BleDeviceStatusListener {
    void onDeviceStatusListener(String status);
}
