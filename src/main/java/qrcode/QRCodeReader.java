package qrcode;

import app.barcode.ZXingReader;

/** ZXing's QRCodeReader, as a reader of app.barcode's MultiFormatReader. */
public class QRCodeReader extends ZXingReader {

    public QRCodeReader() {
        super(new com.google.zxing.qrcode.QRCodeReader());
    }
}
