/*
 * Holds the size limits for ZIP reading and applies them in two ways. The check methods test the
 * sizes an entry declares. The bounded methods wrap a stream in a LimitedInputStream with a
 * computed read cap and the exception to report once that cap is passed. Over-limit values from
 * the checks are handed to Limits.enforce, except the xlsx viewer worksheet entry count, which is
 * thrown directly.
 */
package net.telrario.office.fc.openxml4j.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.LimitedInputStream;

import unnamed.Limits;

public final class ZipReadPolicy {
	private static final long MAX_ENTRY_BYTES = 268435456L;
	private static final long MAX_TOTAL_BYTES = 536870912L;
	private static final long MAX_XLSX_VIEWER_TOTAL_BYTES = 1073741824L;
	private static final long MAX_XLSX_VIEWER_ENTRY_BYTES = 314572800L;
	private static final long MAX_ENTRY_COUNT = 20000L;
	private static final long MIN_RATIO_CHECK_BYTES = 1048576L;
	private static final long MAX_COMPRESSION_RATIO = 1000L;

	private ZipReadPolicy() {
	}

	public static InputStream bounded(InputStream inputStream, ZipEntry zipEntry) throws IOException {
		checkEntry(zipEntry);
		// Since MAX_TOTAL_BYTES exceeds MAX_ENTRY_BYTES, this caps each stream at MAX_ENTRY_BYTES
		// only and keeps no running total.
		return boundedStream(inputStream, MAX_TOTAL_BYTES);
	}

	public static InputStream boundedXlsxViewerEntry(InputStream inputStream, ZipEntry zipEntry, long otherEntriesBytes) throws IOException {
		checkEntry(zipEntry);
		// Example: with 900,000,000 bytes in other entries, 173,741,824 remain, which is below
		// MAX_ENTRY_BYTES, so the stream is cut there and reported as a total of 900,000,000 plus
		// the bytes read, measured against MAX_XLSX_VIEWER_TOTAL_BYTES.
		long remainingTotal = MAX_XLSX_VIEWER_TOTAL_BYTES - otherEntriesBytes;
		return boundedStream(inputStream, remainingTotal, MAX_XLSX_VIEWER_TOTAL_BYTES);
	}

	public static InputStream boundedVerifiedWorksheet(InputStream inputStream, ZipEntry zipEntry,
													   long otherEntriesBytes) {
		long totalLimit = MAX_XLSX_VIEWER_TOTAL_BYTES - otherEntriesBytes;
		// The read cap is the smallest of the viewer entry cap, the remaining total and 1000 times
		// the compressed size. A zero or unknown compressed size is treated as 1, and the product
		// is clamped at Long.MAX_VALUE.
		long compressedBytes = Math.max(1, zipEntry.getCompressedSize());
		long ratioLimit = compressedBytes > Long.MAX_VALUE / MAX_COMPRESSION_RATIO
				? Long.MAX_VALUE
				: compressedBytes * MAX_COMPRESSION_RATIO;
		long readLimit = Math.min(MAX_XLSX_VIEWER_ENTRY_BYTES,
				Math.min(totalLimit, ratioLimit));
		return new LimitedInputStream(inputStream, readLimit, "ZIP") {
			@Override
			public DocumentReadLimitException limitExceeded(long bytes) {
				// Causes are tested ratio first, then total; the reported ratio is rounded up, so
				// 200,000,001 bytes from 200,000 compressed bytes reports 1001.
				if (bytes > ratioLimit) {
					return new DocumentReadLimitException(
							DocumentReadLimitException.Kind.ZIP_COMPRESSION_RATIO,
							1 + ((bytes - 1) / compressedBytes),
							MAX_COMPRESSION_RATIO);
				}
				if (bytes > totalLimit) {
					return new DocumentReadLimitException(
							DocumentReadLimitException.Kind.ZIP_TOTAL_BYTES,
							otherEntriesBytes + bytes,
							MAX_XLSX_VIEWER_TOTAL_BYTES);
				}
				return DocumentReadLimitException.forXlsxViewerZipEntryBytes(
						MAX_XLSX_VIEWER_ENTRY_BYTES, bytes);
			}
		};
	}

	public static void checkEntry(ZipEntry zipEntry) throws IOException {
		checkSize(zipEntry.getSize(), zipEntry.getCompressedSize());
	}

	public static void checkSize(long bytes, long compressedBytes) throws IOException {
		checkEntrySize(bytes);
		checkRatio(bytes, compressedBytes);
	}

	public static InputStream boundedStream(InputStream inputStream, long remainingTotalBytes) {
		return boundedStream(inputStream, remainingTotalBytes, MAX_TOTAL_BYTES);
	}

	private static InputStream boundedStream(InputStream inputStream, long remainingTotalBytes,
								 			 long totalLimit) {
		// Report whichever limit, per entry or total, is the tighter one
		boolean totalExceeded = remainingTotalBytes < MAX_ENTRY_BYTES;
		// When remainingTotalBytes is the tighter limit, the overrun is reported as total bytes.
		// The bytes already used by other entries are added back, so the reported value is
		// measured against totalLimit.
		long readLimit = Math.min(remainingTotalBytes, MAX_ENTRY_BYTES);
		DocumentReadLimitException.Kind failureKind = totalExceeded
				? DocumentReadLimitException.Kind.ZIP_TOTAL_BYTES
				: DocumentReadLimitException.Kind.ZIP_ENTRY_BYTES;
		long alreadyRead = totalExceeded
				? totalLimit - remainingTotalBytes
				: 0;
		long limit = totalExceeded
				? totalLimit
				: MAX_ENTRY_BYTES;
		return new LimitedInputStream(inputStream, readLimit, "ZIP") {
			@Override
			public DocumentReadLimitException limitExceeded(long bytes) {
				return new DocumentReadLimitException(failureKind, alreadyRead + bytes, limit);
			}
		};
	}

	public static void checkEntrySize(long bytes) throws DocumentReadLimitException {
		if (bytes <= MAX_ENTRY_BYTES)
			return;
		Limits.enforce(DocumentReadLimitException.Kind.ZIP_ENTRY_BYTES, bytes, MAX_ENTRY_BYTES);
	}

	public static void checkTotalSize(long bytes) throws DocumentReadLimitException {
		checkTotalSize(bytes, MAX_TOTAL_BYTES);
	}

	public static void checkTotalSize(long bytes, long maximumBytes) throws DocumentReadLimitException {
		if (bytes <= maximumBytes)
			return;
		Limits.enforce(DocumentReadLimitException.Kind.ZIP_TOTAL_BYTES, bytes, maximumBytes);
	}

	public static void checkEntryCount(long count) throws DocumentReadLimitException {
		checkEntryCount(count, false);
	}

	public static void checkEntryCount(long count, boolean xlsxViewerWorksheetLimit)
			throws DocumentReadLimitException {
		if (count <= MAX_ENTRY_COUNT)
			return;
		// The worksheet flag throws the viewer-specific exception itself rather than going through
		// Limits.enforce.
		if (xlsxViewerWorksheetLimit) {
			throw DocumentReadLimitException.forXlsxViewerEntryCount(count);
		}
		Limits.enforce(DocumentReadLimitException.Kind.ZIP_ENTRY_COUNT, count, MAX_ENTRY_COUNT);
	}

	public static void checkRatio(long bytes, long compressedBytes) throws DocumentReadLimitException {
		// Small entries and an unknown (negative) compressed size skip the ratio test; a
		// compressed size of 0 is treated as 1.
		if (bytes <= MIN_RATIO_CHECK_BYTES || compressedBytes < 0)
			return;
		double ratio = (double) bytes / Math.max(1, compressedBytes);
		if (ratio <= MAX_COMPRESSION_RATIO)
			return;
		// The reported ratio is rounded up: 2,000,001 bytes from 1,000 compressed bytes reports
		// 2001.
		long measured = Math.max(1, compressedBytes);
		Limits.enforce(
				DocumentReadLimitException.Kind.ZIP_COMPRESSION_RATIO,
				bytes / measured + (bytes % measured == 0 ? 0 : 1),
				MAX_COMPRESSION_RATIO);
	}
}
