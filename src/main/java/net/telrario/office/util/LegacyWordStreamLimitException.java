/*
 * Rejects a legacy Word source stream larger than the viewer's 64 MiB limit. Its cause is a
 * DocumentReadLimitException of kind BINARY_STREAM_BYTES recording the measured size. Pending
 * carries the checked exception inside an unchecked wrapper, and rejection returns it.
 */
package net.telrario.office.util;

import java.io.IOException;

import unnamed.AppLogger;

public final class LegacyWordStreamLimitException extends IOException {
	public static final class Pending extends RuntimeException {
		public Pending(long bytes) {
			super(new LegacyWordStreamLimitException(bytes));
		}

		public LegacyWordStreamLimitException rejection() {
			Throwable failure = getCause();
			return (LegacyWordStreamLimitException) failure;
		}
	}

	public LegacyWordStreamLimitException(long bytes) {
		super("Legacy Word source stream exceeds the viewer limit",
				measuredLimit(bytes));

	}

	/**
	 * True when neither this exception nor its measurement has suppressed exceptions and the
	 * measurement has no cause of its own.
	 */
	public boolean isIsolatedRejection() {
		Throwable measurement = getCause();
		return getSuppressed().length == 0 &&
				(measurement == null ||
						(measurement.getSuppressed().length == 0 &&
						measurement.getCause() == null));
	}

	/**
	 * Only sizes above 64 MiB and up to Integer.MAX_VALUE get a measurement: 100 MiB yields
	 * observed 104,857,600 against a maximum of 67,108,864. Other sizes are logged and leave the
	 * cause null.
	 */
	private static DocumentReadLimitException measuredLimit(long bytes) {
		long maximum = 64L * 1024L * 1024L;
		if (bytes <= maximum || bytes > Integer.MAX_VALUE) {
			AppLogger.warn("Not an oversized legacy Word stream");
			return null;
		}
		return new DocumentReadLimitException(DocumentReadLimitException.Kind.BINARY_STREAM_BYTES,
				bytes, maximum);
	}
}
