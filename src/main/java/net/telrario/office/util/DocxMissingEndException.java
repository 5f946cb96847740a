/*
 * Marks a DOCX that could not be opened because its ZIP end record was missing, keeping the
 * ZipOpenFailure diagnostics as the single suppressed exception. The evidence method accepts only
 * a failure whose suppressed record matches the exact shape of a full, unsuccessful end-record
 * scan. isIsolated combines that check with the type check.
 */
package net.telrario.office.util;

import java.util.zip.ZipException;

public final class DocxMissingEndException extends ZipException {
	public DocxMissingEndException(ZipOpenFailure evidence) {
		super("Unable to verify the contents of this DOCX without its ZIP end record");
		addSuppressed(evidence);
	}

	public static ZipOpenFailure evidence(Throwable failure) {
		if (failure == null || failure.getCause() != null) {
			return null;
		}
		Throwable[] suppressed = failure.getSuppressed();
		if (suppressed.length != 1 || suppressed[0].getClass() != ZipOpenFailure.class) {
			return null;
		}
		ZipOpenFailure evidence = (ZipOpenFailure) suppressed[0];
		long bytes = evidence.getFileBytes();
		// The expected scan length depends on file size: a 1,000-byte file must report 1,000
		// scanned bytes, while any file over 65,557 bytes must report exactly 65,561.
		long scanned = bytes <= 65_557L ? bytes : 65_561L;
		// Any cause, extra suppressed exception, other reason, file under 4 bytes or recorded
		// offset makes the evidence unusable, and null is returned.
		return evidence.getReason() == ZipOpenFailure.Reason.END_RECORD_MISSING &&
				bytes >= 4L && evidence.getScannedBytes() == scanned &&
				evidence.getEndOffset() == -1L &&
				evidence.getCentralDirectoryOffset() == -1L &&
				evidence.getCentralDirectoryBytes() == -1L &&
				evidence.getCentralDirectoryEntries() == -1L ? evidence : null;
	}

	public static boolean isIsolated(Throwable failure) {
		return failure instanceof DocxMissingEndException && evidence(failure) != null;
	}
}
