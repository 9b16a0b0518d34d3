package app.barcode;

/**
 * Thrown when a barcode's checksum check failed.
 */
public final class ChecksumException extends ReaderException {

    private static final ChecksumException INSTANCE = new ChecksumException();
    static {
        INSTANCE.setStackTrace(NO_STACK_TRACE);
    }

    private ChecksumException() {
        // do nothing
    }

    public static ChecksumException getInstance() {
        // Outside a test run, one shared instance without a stack trace is returned. Test runs get
        // a fresh one on each call.
        return IS_TEST_RUN ? new ChecksumException() : INSTANCE;
    }

}
