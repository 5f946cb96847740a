/*
 * Wraps an OfficePackageException raised while reading the DOCX root relationships. isIsolated
 * holds only when nothing was suppressed and ZipPackage classifies the cause as a root entry read
 * failure.
 */
package net.telrario.office.util;

import java.io.IOException;

import org.apache.poi.openxml4j.opc.ZipPackage;

public final class DocxRootRelationshipsReadException extends IOException {
	public DocxRootRelationshipsReadException(OfficePackageException cause) {
		super("Unable to verify the DOCX main document location", cause);
	}

	public static boolean isIsolated(Throwable failure) {
		return failure instanceof DocxRootRelationshipsReadException &&
				failure.getSuppressed().length == 0 &&
				failure.getCause() instanceof OfficePackageException &&
				((OfficePackageException) failure.getCause()).getReason() == OfficePackageException.Reason.ROOT_RELATIONSHIPS_INVALID;
	}
}
