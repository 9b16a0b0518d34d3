package app.barcode;

/**
 * The general exception class thrown when something goes wrong during decoding of a barcode.
 */
public abstract class ReaderException extends Exception {

    /**
     * True only when this property is set; subclasses then build a new exception per call.
     */
    protected static final boolean IS_TEST_RUN =
            System.getProperty("surefire.test.class.path") != null;

    protected static final StackTraceElement[] NO_STACK_TRACE = new StackTraceElement[0];

    ReaderException() {
        // do nothing
    }

    ReaderException(Throwable cause) {
        super(cause);
    }

    // Prevent stack traces from being taken
    @Override
    public final synchronized Throwable fillInStackTrace() {
        // Skips stack capture whenever an exception is constructed.
        return null;
    }

}
