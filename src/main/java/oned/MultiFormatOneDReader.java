package oned;

import com.google.zxing.DecodeHintType;

import java.util.Map;

import app.barcode.ZXingReader;

/** ZXing's MultiFormatOneDReader, as a reader of app.barcode's MultiFormatReader. */
public class MultiFormatOneDReader extends ZXingReader {

    public MultiFormatOneDReader(Map<DecodeHintType, ?> hints) {
        super(new com.google.zxing.oned.MultiFormatOneDReader(hints));
    }
}
