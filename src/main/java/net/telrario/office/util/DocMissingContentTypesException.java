/*
 * Recognizes one exact failure shape: a plain IOException caused by an InvalidFormatException,
 * which is in turn caused by an OfficePackageException reporting missing content types, with no
 * other causes or suppressed errors anywhere. Matching errors are wrapped in a dedicated subtype
 * so later code can test for it with isIsolated.
 */
package net.telrario.office.util;

import java.io.IOException;

/**
 * Wraps a plain {@link IOException} whose cause chain shows a Word package without
 * {@code [Content_Types].xml}. The original exception remains the cause.
 */
import net.telrario.office.fc.openxml4j.exceptions.InvalidFormatException;

public final class DocMissingContentTypesException extends IOException {
    private DocMissingContentTypesException(IOException cause) {
        super("Missing Word package content types", cause);
    }

    /** Replaces only exceptions whose exact type and cause chain match a missing manifest. */
    public static IOException forPrimaryOpen(IOException error) {
        // A wrapper is never plain IOException, so passing an already-wrapped error returns it
        // unchanged instead of wrapping it twice.
        return isMissingManifest(error)
                ? new DocMissingContentTypesException(error)
                : error;
    }

    /** Recognizes only this wrapper around a missing-manifest failure, never any other package error. */
    public static boolean isIsolated(Throwable error) {
        return error instanceof DocMissingContentTypesException
                && error.getSuppressed().length == 0
                && isMissingManifest(error.getCause());
    }

    private static boolean isMissingManifest(final Throwable error) {
        // The exact class comparison rejects every IOException subclass, including this wrapper,
        // and any suppressed error disqualifies the match.
        if (error == null || error.getClass() != IOException.class || error.getSuppressed().length != 0 ||
                !(error.getCause() instanceof InvalidFormatException)) {
            return false;
        }
        InvalidFormatException opcFailure = (InvalidFormatException) error.getCause();
        if (opcFailure.getSuppressed().length != 0
                || !(opcFailure.getCause() instanceof OfficePackageException)) {
            return false;
        }
        final OfficePackageException packageFailure =
                (OfficePackageException) opcFailure.getCause();
        // The package failure must be the end of the chain, so a missing manifest caused by some
        // deeper error is not treated as isolated.
        return packageFailure.getReason() == OfficePackageException.Reason.MISSING_CONTENT_TYPES
                && packageFailure.getCause() == null
                && packageFailure.getSuppressed().length == 0;
    }

    /** True for the "doc" and "dot" extensions. */
    public static boolean supportsFormat(final String extension) {
        return "doc".equalsIgnoreCase(extension) || "dot".equalsIgnoreCase(extension);
    }
}
