// Stand-in for Huawei's HMS Scan Kit, written for this project from what HmsScanBleActivity needs.
// It is not Huawei's code.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Receives decoded codes from RemoteView, always on the main thread.
 */
public interface OnResultCallback {

    /** result holds one entry per report. */
    void onResult(HmsScan[] result);
}
