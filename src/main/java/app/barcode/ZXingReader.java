/*
 * Adapts a ZXing format reader to this package's Reader. decode passes the image and hints
 * straight through and copies the library Result into a BarcodeResult along with its metadata. It
 * turns each of the three ZXing decode exceptions into this package's own. reset is passed through
 * as well.
 */
package app.barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Map;

/**
 * One of ZXing's format readers as a Reader of this package: its result becomes a BarcodeResult
 * and its exceptions this package's.
 */
public class ZXingReader implements Reader {

    private final com.google.zxing.Reader reader;

    public ZXingReader(com.google.zxing.Reader reader) {
        this.reader = reader;
    }

    @Override
    public BarcodeResult decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        try {
            Result result = reader.decode(image, hints);
            BarcodeResult barcode = new BarcodeResult(result.getText(), result.getRawBytes(), result.getNumBits(),
                    result.getResultPoints(), result.getBarcodeFormat(), result.getTimestamp());
            // Metadata is added after construction, since the constructor takes only the six core
            // fields.
            barcode.putAllMetadata(result.getResultMetadata());
            return barcode;
        } catch (com.google.zxing.ChecksumException e) {
            // Checksum and not-found failures become getInstance() with no cause; only the format
            // failure passes the ZXing exception on.
            throw ChecksumException.getInstance();
        } catch (com.google.zxing.FormatException e) {
            throw FormatException.getInstance(e);
        } catch (com.google.zxing.NotFoundException e) {
            throw NotFoundException.getInstance();
        }
    }

    @Override
    public void reset() {
        reader.reset();
    }
}
