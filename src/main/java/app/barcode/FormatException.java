package app.barcode;

/**
 * Thrown when some aspect of a barcode's content did not conform to the
 * barcode's format rules.
 */
public final class FormatException extends ReaderException {

    private static final FormatException INSTANCE = new FormatException();
    static {
        INSTANCE.setStackTrace(NO_STACK_TRACE);
    }

    private FormatException() {
        // do nothing
    }

    private FormatException(Throwable cause) {
        super(cause);
    }

    public static FormatException getInstance() {
        return IS_TEST_RUN ? new FormatException() : INSTANCE;
    }

    public static FormatException getInstance(Throwable cause) {
        // Outside a test run the cause is dropped: the shared instance is returned and the given
        // throwable is not attached to it.
        return IS_TEST_RUN ? new FormatException(cause) : INSTANCE;
    }

}
