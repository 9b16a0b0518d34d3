package pdf417;

import app.barcode.ZXingReader;

/** ZXing's PDF417Reader, as a reader of app.barcode's MultiFormatReader. */
public class PDF417Reader extends ZXingReader {

    public PDF417Reader() {
        super(new com.google.zxing.pdf417.PDF417Reader());
    }
}
