package app.barcode;

import com.google.zxing.LuminanceSource;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * <p>This abstract class describes the interface for objects which convert
 * luminance data from a {@link LuminanceSource} into 1 bit data.</p>
 */
public abstract class Binarizer {

    /**
     * Fixed for the lifetime of this object. To binarize a different source, call createBinarizer
     * rather than reusing this instance.
     */
    private final LuminanceSource source;

    protected Binarizer(LuminanceSource source) {
        this.source = source;
    }

    /**
     * Creates a new object with the same type as this Binarizer implementation,
     * operating on the given source.
     *
     * @param source The LuminanceSource the new Binarizer will operate on.
     * @return A new concrete Binarizer implementation object.
     */
    public abstract Binarizer createBinarizer(LuminanceSource source);

    /**
     * Converts one row of luminance data to 1 bit data.
     *
     * @param y The row to fetch
     * @param row An optional preallocated array.
     * @return The array of bits for this row.
     */
    public abstract BitArray getBlackRow(int y, BitArray row);

    /**
     * Converts a 2D array of luminance data to 1 bit.
     *
     * @return The 2D array of bits for the image.
     */
    public abstract BitMatrix getBlackMatrix();

    /**
     * @return The width of the underlying LuminanceSource.
     */
    public final int getWidth() {
        // Final and delegated, so no subclass can report a width or height different from its
        // source's.
        return source.getWidth();
    }

    /**
     * @return The height of the underlying LuminanceSource.
     */
    public final int getHeight() {
        return source.getHeight();
    }

    /**
     * @return The LuminanceSource this Binarizer will operate on.
     */
    public final LuminanceSource getLuminanceSource() {
        return source;
    }

}
