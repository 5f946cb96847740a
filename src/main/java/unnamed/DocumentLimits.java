package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.ods.OdsDocument;

/**
 * Ends a document read that hit one of its limits or found the file broken: the ODS reader's
 * failures travel as OdsDocument.ReadException and a size limit as DocumentReadLimitException,
 * which their callers catch. Malformed optional tables and rows are only logged.
 */
public final class DocumentLimits implements DocumentZipDirectoryReadException.Opener {
    public final byte kind;

    public DocumentLimits(byte kind) {
        this.kind = kind;
    }

    /** Kind 26 (format sniffing): opens the archive's directory; the caller bounds its entries. */
    @Override
    public ZipFile open(File file) throws IOException {
        return new ZipFile(file);
    }

    public static void fail(OdsDocument.Failure failure) {
        throw DocumentLimits.<RuntimeException>sneaky(new OdsDocument.ReadException(failure));
    }

    public static void recordFailure(OdsDocument.Failure failure) {
        fail(failure);
    }

    public static void reportFailure(OdsDocument.Failure failure) {
        fail(failure);
    }

    public static void reportExceeded(DocumentReadLimitException.Kind kind, long observed, long maximum) {
        throw DocumentLimits.<RuntimeException>sneaky(new DocumentReadLimitException(kind, observed, maximum));
    }

    public static void reportLimitExceeded(DocumentReadLimitException.Kind kind, long observed, long maximum) {
        reportExceeded(kind, observed, maximum);
    }

    /** A record table that fails its checks: WordTextRanges catches this and leaves the document not editable. */
    public static void reject() {
        throw new UnsafeRangeException();
    }

    public static void reportWrittenRow(StringBuilder message, String middle, int lastRow) {
        Log.w(ErrorLogger.TAG, message.append(lastRow).append(middle).toString());
    }

    /** Throws a checked exception from code that does not declare it (the callers catch it). */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
