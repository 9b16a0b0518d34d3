package aztec;

import app.barcode.ZXingReader;

/** ZXing's AztecReader, as a reader of app.barcode's MultiFormatReader. */
public class AztecReader extends ZXingReader {

    public AztecReader() {
        super(new com.google.zxing.aztec.AztecReader());
    }
}
