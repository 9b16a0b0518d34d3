/*
 * Holds one decoded barcode: its text, raw bytes and their bit count, format, image points,
 * creation time and optional metadata. The three constructors chain down to the six-argument one,
 * which fills in the current time and a bit count of eight per raw byte when they are not given.
 * Metadata and extra points can be added after construction; metadata stays null until the first
 * put.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.EnumMap;
import java.util.Map;

/**
 * <p>Encapsulates the result of decoding a barcode within an image.</p>
 *
 */
public final class BarcodeResult {

    private final String text;
    private final byte[] rawBytes;
    private final int numBits;
    /**
     * Not final because addResultPoints swaps in a new, longer array.
     */
    private ResultPoint[] resultPoints;
    private final BarcodeFormat format;
    /**
     * Stays null until putMetadata or putAllMetadata adds something, so readers of
     * getResultMetadata must handle null.
     */
    private Map<ResultMetadataType,Object> resultMetadata;
    /**
     * Milliseconds since the epoch when the short constructor is used.
     */
    private final long timestamp;

    public BarcodeResult(String text,
                         byte[] rawBytes,
                         ResultPoint[] resultPoints,
                         BarcodeFormat format) {
        this(text, rawBytes, resultPoints, format, System.currentTimeMillis());
    }

    public BarcodeResult(String text,
                         byte[] rawBytes,
                         ResultPoint[] resultPoints,
                         BarcodeFormat format,
                         long timestamp) {
        // Derives the bit count from the byte count, for example 3 bytes give 24 bits; null bytes
        // give 0.
        this(text, rawBytes, rawBytes == null ? 0 : 8 * rawBytes.length, resultPoints,
             format, timestamp);
    }

    public BarcodeResult(String text,
                         byte[] rawBytes,
                         int numBits,
                         ResultPoint[] resultPoints,
                         BarcodeFormat format,
                         long timestamp) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.numBits = numBits;
        this.resultPoints = resultPoints;
        this.format = format;
        this.resultMetadata = null;
        this.timestamp = timestamp;
    }

    /**
     * @return raw text encoded by the barcode
     */
    public String getText() {
        return text;
    }

    /**
     * @return raw bytes encoded by the barcode, if applicable, otherwise {@code null}
     */
    public byte[] getRawBytes() {
        return rawBytes;
    }

    /**
     * @return points related to the barcode in the image.
     */
    public ResultPoint[] getResultPoints() {
        return resultPoints;
    }

    /**
     * @return {@link BarcodeFormat} representing the format of the barcode that was decoded
     */
    public BarcodeFormat getBarcodeFormat() {
        return format;
    }

    /**
     * @return {@link java.util.Map} mapping {@link ResultMetadataType} keys to values. May be
     *   {@code null}.
     */
    public Map<ResultMetadataType,Object> getResultMetadata() {
        return resultMetadata;
    }

    /**
     * Creates an EnumMap on the first call, then adds or overwrites the entry for this key.
     */
    public void putMetadata(ResultMetadataType type, Object value) {
        if (resultMetadata == null) {
            resultMetadata = new EnumMap<>(ResultMetadataType.class);
        }
        resultMetadata.put(type, value);
    }

    /**
     * A null map is ignored. When no metadata exists yet, the caller's map itself is kept, so
     * later puts also write into that map.
     */
    public void putAllMetadata(Map<ResultMetadataType,Object> metadata) {
        if (metadata != null) {
            if (resultMetadata == null) {
                resultMetadata = metadata;
            } else {
                resultMetadata.putAll(metadata);
            }
        }
    }

    /**
     * Appends new points after the old ones in a fresh array, for example 2 old and 3 new give 5.
     * With no old array the new one is taken as is, even if null; a null or empty new array leaves
     * existing points unchanged.
     */
    public void addResultPoints(ResultPoint[] newPoints) {
        ResultPoint[] oldPoints = resultPoints;
        if (oldPoints == null) {
            resultPoints = newPoints;
        } else if (newPoints != null && newPoints.length > 0) {
            ResultPoint[] allPoints = new ResultPoint[oldPoints.length + newPoints.length];
            System.arraycopy(oldPoints, 0, allPoints, 0, oldPoints.length);
            System.arraycopy(newPoints, 0, allPoints, oldPoints.length, newPoints.length);
            resultPoints = allPoints;
        }
    }

    /**
     * Returns only the decoded text, which is null if null was passed in.
     */
    @Override
    public String toString() {
        return text;
    }

}
