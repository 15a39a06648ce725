package com.garleria.fhnoteapp;

/**
 * Holds one shared instance in a volatile field so a write from one thread is seen by others.
 */
public class BleManager
{
    // 单例模式
    private volatile static BleManager bleManager;


}
