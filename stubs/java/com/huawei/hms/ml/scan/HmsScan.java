// Stand-in for Huawei's HMS Scan Kit, written for this project from what HmsScanBleActivity needs.
// It is not Huawei's code.
package com.huawei.hms.ml.scan;

/**
 * One decoded code: only its text is kept.
 */
public class HmsScan {

    /** Format flag for QR codes, given to RemoteView.Builder.setFormat. */
    public static final int QRCODE_SCAN_TYPE = 1;
    /** Format flag for DataMatrix codes, given to RemoteView.Builder.setFormat. */
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 1;

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    /** Text carried by the code, exactly as decoded. */
    public String getOriginalValue() {
        return originalValue;
    }
}
