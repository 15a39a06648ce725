/*
 * A plain mutable holder for one scan-list row, read by DevScanListAdapter.
 */
package com.garleria.fhnoteapp.utily;

/**
 * 扫码列表的一项：传感器 MAC、是否已连接、传感器 id
 */
public class DevScanList {
    public String name;
    public boolean connectFlag;
    public String id;
}
