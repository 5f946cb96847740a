/*
 * Reports a missing or truncated Word file information block as an IllegalArgumentException
 * carrying actual and expected byte counts. Only missingDocxMainStream sets the private fallback
 * flag. isIsolatedDocxContainerRejection is true only for such an instance that still has no cause
 * and nothing suppressed. find walks up to 32 causes to locate an instance.
 */
package net.telrario.office.util;

public final class WordFibException extends IllegalArgumentException {
    public enum Reason {
        MISSING_STREAM,
        TRUNCATED_BASE
    }

    private static final boolean DOCX_FIB_FALLBACK = true;

    private final Reason reason;
    private final int actualBytes;
    private final int expectedBytes;
    private final boolean docxFallback;

    public WordFibException(Reason reason, int actualBytes, int expectedBytes) {
        this(reason, actualBytes, expectedBytes, false);
    }

    private WordFibException(Reason reason, int actualBytes, int expectedBytes,
                             boolean docxFallback) {
        super("Invalid Word file information block");
        this.reason = reason;
        // -1 marks an unknown count; for example -8 is stored as -1, while 0 stays 0.
        this.actualBytes = actualBytes < 0 ? -1 : actualBytes;
        this.expectedBytes = expectedBytes < 0 ? -1 : expectedBytes;
        this.docxFallback = docxFallback;
    }

    public static WordFibException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++) {
            if (throwable instanceof WordFibException) {
                return (WordFibException) throwable;
            }
            throwable = throwable.getCause();
        }
        return null;
    }

    public static WordFibException missingDocxMainStream() {
        return new WordFibException(Reason.MISSING_STREAM, 0, 32,
                DOCX_FIB_FALLBACK);
    }

    public Reason getReason() {
        return reason;
    }

    public int getActualBytes() {
        return actualBytes;
    }

    public int getExpectedBytes() {
        return expectedBytes;
    }

    /**
     * initCause and addSuppressed can change this state after construction, so the answer depends
     * on when it is asked.
     */
    public boolean isIsolatedDocxContainerRejection() {
        return docxFallback && getCause() == null && getSuppressed().length == 0;
    }
}
