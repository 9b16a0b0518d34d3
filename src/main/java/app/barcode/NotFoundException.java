package app.barcode;

/**
 * Thrown when a barcode was not found in the image.
 */
public final class NotFoundException extends ReaderException {

    private static final NotFoundException INSTANCE;

    static {
        INSTANCE = new NotFoundException();
        INSTANCE.setStackTrace(NO_STACK_TRACE);
    }

    private NotFoundException() {
    }

    public static NotFoundException getInstance() {
        // Always the same shared instance, even in test runs, unlike the checksum and format
        // exceptions.
        return INSTANCE;
    }
}
