package util;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads the answer of a barcode scanner app started for a result (the ZXing scan intent's
 * extras) into a ScanResult.
 */
public final class ScanParser {

    public static final int REQUEST_CODE = 0x0000c0de;

    private ScanParser() {
    }

    /**
     * Returns null when the result belongs to another request, an empty ScanResult when the scan
     * was cancelled, else the scanned contents with their format and details.
     */
    public static ScanResult parse(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new ScanResult();
        }
        int orientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
        return new ScanResult(intent.getStringExtra("SCAN_RESULT"),
                intent.getStringExtra("SCAN_RESULT_FORMAT"),
                intent.getByteArrayExtra("SCAN_RESULT_BYTES"),
                orientation == Integer.MIN_VALUE ? null : orientation,
                intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL"));
    }
}
