/*
 * Decides whether a parse failure comes from a confirmed empty file, so the caller can recover
 * instead of reporting an error. Recovery is possible only in strict mode and only when the error
 * classifies as PARSE. Two cases qualify: a confirmed empty legacy Excel header when the format is
 * xls or xlt, or a zip failure that reports an empty file with zero file bytes and zero scanned
 * bytes.
 */
package net.telrario.office.system;

import net.telrario.office.util.CfbHeaderException;
import net.telrario.office.util.ZipOpenFailure;

/**
 * Decides whether a parse failure stems from a confirmed empty file:
 * an empty legacy Excel file of format xls or xlt, or a zero-byte zip.
 */
final class DocumentEmptyFileRecovery {

    private DocumentEmptyFileRecovery() {}

    public static boolean canRecover(Throwable error,
                                     boolean strict,
                                     String documentFormat) {
        // A null error, non-strict mode, or any failure class other than PARSE rules out recovery
        // at once.
        if (!strict || error == null
                || DocumentFailure.classify(error, true) != DocumentFailure.PARSE) {
            return false;
        }

        // The header exception must be the error itself, not a cause further down the chain,
        // unlike the zip check below, which searches the chain with find.
        if (error instanceof CfbHeaderException
                && ((CfbHeaderException) error).isConfirmedEmptyLegacyExcelViewerFile()) {
            // The format is normalised through safeFormat before it is compared, so only its "xls"
            // and "xlt" results allow recovery.
            String format = DocumentFailureReporter.safeFormat(documentFormat);
            return "xls".equals(format) || "xlt".equals(format);
        }

        // All three conditions must hold; for example, a zero-byte file whose scanned byte count
        // is not zero is not recovered.
        ZipOpenFailure zip = ZipOpenFailure.find(error);
        return zip != null
                && zip.getReason() == ZipOpenFailure.Reason.EMPTY_FILE
                && zip.getFileBytes() == 0L
                && zip.getScannedBytes() == 0L;
    }

    /**
     * Passes no format, so the outcome then rests on how safeFormat treats null.
     */
    public static boolean canRecover(Throwable error, boolean strict) {
        return canRecover(error, strict, null);
    }
}
