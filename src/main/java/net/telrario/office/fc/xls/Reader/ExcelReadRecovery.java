package net.telrario.office.fc.xls.Reader;

import java.io.InterruptedIOException;
import java.util.concurrent.CancellationException;

import net.telrario.office.system.DocumentFailure;
import net.telrario.office.util.DocumentReadLimitException;

/** Tells the spreadsheet read failures that a reader may skip past from those that must end the read. */
public final class ExcelReadRecovery {
    private ExcelReadRecovery() {
    }

    /**
     * Rethrows a failure that must end the read (cancellation, interruption, memory or a read
     * limit), unchanged even when checked; returns for damaged content, which the caller may skip.
     */
    public static void rethrowIfCritical(Exception e) {
        DocumentFailure failure = DocumentFailure.classify(e, true);
        if (failure == DocumentFailure.CANCELLED || failure == DocumentFailure.MEMORY || failure == DocumentFailure.LIMIT
                || e instanceof InterruptedIOException || e instanceof CancellationException
                || DocumentReadLimitException.find(e) != null || Thread.currentThread().isInterrupted()) {
            ExcelReadRecovery.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /** True for a bare viewer entry-size limit with nothing chained or suppressed. */
    public static boolean isCleanViewerEntrySize(Throwable failure) {
        return failure instanceof DocumentReadLimitException
                && ((DocumentReadLimitException) failure).isXlsxViewerEntrySize()
                && failure.getCause() == null && failure.getSuppressed().length == 0;
    }
}
