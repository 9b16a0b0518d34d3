package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.maxicode.MaxiCodeReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Decodes barcodes by trying a set of format readers in turn. Without hints, all
 * supported formats are tried; hints can restrict the formats and enable try-harder mode.
 */
public final class MultiFormatReader implements Reader {

    /**
     * Both fields are replaced together by setHints. readers stays null until setHints is first
     * called.
     */
    private Map<DecodeHintType, ?> hints;
    private Reader[] readers;

    /**
     * Tries each configured reader in turn and returns the first successful result.
     *
     * @param image The pixel data to decode
     * @return The contents of the image
     * @throws NotFoundException if no barcode could be found
     */
    private BarcodeResult decodeInternal(BinaryBitmap image) throws NotFoundException {
        if (readers != null) {
            for (Reader reader : readers) {
                // Any ReaderException, including checksum and format failures, is swallowed so the
                // next reader gets a try. Only NotFoundException reaches the caller.
                try {
                    return reader.decode(image, hints);
                } catch (ReaderException re) {
                    // continue
                }
            }
        }

        throw NotFoundException.getInstance();
    }

    @Override
    public BarcodeResult decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException {
        // Rebuilds the reader list on every call. For repeated decodes, call setHints once and
        // then decodeWithState.
        setHints(hints);
        return decodeInternal(image);
    }

    /**
     * Decode an image using the state set up by calling setHints() previously.
     *
     * @param image The pixel data to decode
     * @return The contents of the image
     * @throws NotFoundException if no barcode could be found
     */
    public BarcodeResult decodeWithState(BinaryBitmap image) throws NotFoundException {
        // Make sure to set up the default state so we don't crash
        if (readers == null) {
            // Null hints build the default list: every reader, with the 1D reader first.
            setHints(null);
        }
        return decodeInternal(image);
    }

    /**
     * This method adds state to the MultiFormatReader. By setting the hints once, subsequent calls
     * to decodeWithState(image) can reuse the same set of readers.
     *
     * @param hints The set of hints to use for subsequent calls to decode(image)
     */
    public void setHints(Map<DecodeHintType,?> hints) {
        this.hints = hints;

        // Only the presence of the TRY_HARDER key counts. Its value is ignored, so even a false
        // value selects try-harder ordering.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        // The value must be a Collection or this cast fails. If its elements are not
        // BarcodeFormat, contains just finds nothing.
        @SuppressWarnings("unchecked")
        Collection<BarcodeFormat> formats =
                hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        Collection<Reader> readers = new ArrayList<>();
        if (formats != null) {
            // The 1D reader goes first in normal mode and last in try-harder mode. It is never
            // added twice.
            boolean addOneDReader =
                    formats.contains(BarcodeFormat.UPC_A) ||
                    formats.contains(BarcodeFormat.UPC_E) ||
                    formats.contains(BarcodeFormat.EAN_13) ||
                    formats.contains(BarcodeFormat.EAN_8) ||
                    formats.contains(BarcodeFormat.CODABAR) ||
                    formats.contains(BarcodeFormat.CODE_39) ||
                    formats.contains(BarcodeFormat.CODE_93) ||
                    formats.contains(BarcodeFormat.CODE_128) ||
                    formats.contains(BarcodeFormat.ITF) ||
                    formats.contains(BarcodeFormat.RSS_14) ||
                    formats.contains(BarcodeFormat.RSS_EXPANDED);
            // Put 1D readers upfront in "normal" mode
            if (addOneDReader && !tryHarder) {
                readers.add(new ZXingReader(new MultiFormatOneDReader(hints)));
            }
            if (formats.contains(BarcodeFormat.QR_CODE)) {
                readers.add(new ZXingReader(new QRCodeReader()));
            }
            if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
                readers.add(new ZXingReader(new DataMatrixReader()));
            }
            if (formats.contains(BarcodeFormat.AZTEC)) {
                readers.add(new ZXingReader(new AztecReader()));
            }
            if (formats.contains(BarcodeFormat.PDF_417)) {
                readers.add(new ZXingReader(new PDF417Reader()));
            }
            if (formats.contains(BarcodeFormat.MAXICODE)) {
                readers.add(new ZXingReader(new MaxiCodeReader()));
            }
            // At end in "try harder" mode
            if (addOneDReader && tryHarder) {
                readers.add(new ZXingReader(new MultiFormatOneDReader(hints)));
            }
        }
        // Also empty when formats were given but none of them matched a case above, so such a set
        // falls back to all readers.
        if (readers.isEmpty()) {
            if (!tryHarder) {
                readers.add(new ZXingReader(new MultiFormatOneDReader(hints)));
            }

            readers.add(new ZXingReader(new QRCodeReader()));
            readers.add(new ZXingReader(new DataMatrixReader()));
            readers.add(new ZXingReader(new AztecReader()));
            readers.add(new ZXingReader(new PDF417Reader()));
            readers.add(new ZXingReader(new MaxiCodeReader()));

            if (tryHarder) {
                readers.add(new ZXingReader(new MultiFormatOneDReader(hints)));
            }
       }
       // Array order is the order in which decodeInternal tries the readers.
       this.readers = readers.toArray(new Reader[readers.size()]);
    }

    @Override
    public void reset() {
        // Before the first setHints there are no readers, so there is nothing to reset.
        if (readers != null) {
            for (Reader reader : readers) {
                reader.reset();
            }
        }
    }

}
