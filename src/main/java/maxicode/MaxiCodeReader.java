package maxicode;

import app.barcode.ZXingReader;

/** ZXing's MaxiCodeReader, as a reader of app.barcode's MultiFormatReader. */
public class MaxiCodeReader extends ZXingReader {

    public MaxiCodeReader() {
        super(new com.google.zxing.maxicode.MaxiCodeReader());
    }
}
