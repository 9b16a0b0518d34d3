package datamatrix;

import app.barcode.ZXingReader;

/** ZXing's DataMatrixReader, as a reader of app.barcode's MultiFormatReader. */
public class DataMatrixReader extends ZXingReader {

    public DataMatrixReader() {
        super(new com.google.zxing.datamatrix.DataMatrixReader());
    }
}
