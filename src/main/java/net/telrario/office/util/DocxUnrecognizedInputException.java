/*
 * Decides whether a ZipException from opening a DOCX should become a narrower subclass.
 * forPrimaryOpen checks the exception's exact class and its single suppressed ZipOpenFailure, and
 * isIsolated later recognizes the retyped result by rerunning the same proof check.
 */
package net.telrario.office.util;

import java.util.zip.ZipException;

/**
 * Retypes a plain ZipException from the primary DOCX open as unrecognized
 * input when its only suppressed failure shows that the whole input, no longer
 * than a maximal end-of-central-directory record, was scanned without finding
 * a ZIP header.
 */
public final class DocxUnrecognizedInputException extends ZipException {

    private DocxUnrecognizedInputException(
            final ZipOpenFailure signatureProof) {
        super("Input not recognized as a DOCX package");
        addSuppressed(signatureProof);
    }

    public static ZipException forPrimaryOpen(final ZipException error) {
        // The exact class match excludes subclasses, so an already retyped exception or any other
        // ZipException subtype is returned unchanged.
        return error.getClass() == ZipException.class
                && hasSoleWholeInputProof(error)
                ? new DocxUnrecognizedInputException(
                        (ZipOpenFailure) error.getSuppressed()[0])
                : error;
    }

    private static boolean hasSoleWholeInputProof(final Throwable error) {
        if (error.getCause() != null) {
            return false;
        }
        final Throwable[] suppressed = error.getSuppressed();
        if (suppressed.length != 1
                || suppressed[0].getClass() != ZipOpenFailure.class) {
            return false;
        }

        final ZipOpenFailure proof = (ZipOpenFailure) suppressed[0];
        // For example, a 100-byte input with 100 bytes scanned and every offset and count still -1
        // passes. A zero-byte input, or one longer than 65,557 bytes, fails.
        return proof.getReason() == ZipOpenFailure.Reason.UNRECOGNIZED_HEADER
                && proof.getFileBytes() > 0L
                && proof.getFileBytes() <= 0xFFFFL + 22L
                && proof.getScannedBytes() == proof.getFileBytes()
                && proof.getEndOffset() == -1L
                && proof.getCentralDirectoryOffset() == -1L
                && proof.getCentralDirectoryBytes() == -1L
                && proof.getCentralDirectoryEntries() == -1L;
    }

    /**
     * This holds for instances built by forPrimaryOpen, because the constructor passes no cause
     * and attaches the proof as the only suppressed failure.
     */
    public static boolean isIsolated(final Throwable error) {
        return error instanceof DocxUnrecognizedInputException
                && hasSoleWholeInputProof(error);
    }
}
