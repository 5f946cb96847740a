/*
 * Holds the caps used while expanding an EPUB zip: entry count, bytes per entry, total bytes and
 * compression ratio. checkEntry tests an entry's declared header sizes before it is read, and
 * checkBytes tests the bytes actually counted. Both first throw if the current thread is
 * interrupted. MEMORY and DISK share the count and ratio caps and differ only in their byte caps.
 */
package nl.siegmann.epublib.epub;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.zip.ZipEntry;

import unnamed.ArgumentErrors;
import unnamed.CancellationChecks;

public final class EpubReadLimits {
	/**
	 * MEMORY allows 10000 entries, 16 MiB per entry, 32 MiB in total, and a 1000:1 ratio.
	 */
	public static final EpubReadLimits MEMORY = new EpubReadLimits(10000, 16L * 1024 * 1024, 32L * 1024 * 1024, 1000);
	public static final EpubReadLimits DISK = new EpubReadLimits(10000, 64L * 1024 * 1024, 512L * 1024 * 1024, 1000);
	public final int maxEntries;
	public final long maxEntryBytes;
	public final long maxTotalBytes;
	public final long maxCompressionRatio;

	public EpubReadLimits(int maxEntries, long maxEntryBytes, long maxTotalBytes, long maxCompressionRatio) {
		// Any limit below 1 is rejected.
		if (maxEntries < 1 || maxEntryBytes < 1 || maxTotalBytes < 1 || maxCompressionRatio < 1) {
			ArgumentErrors.fail("Invalid EPUB limits");
		}
		this.maxEntries = maxEntries;
		this.maxEntryBytes = maxEntryBytes;
		this.maxTotalBytes = maxTotalBytes;
		this.maxCompressionRatio = maxCompressionRatio;
	}

	public static void checkCancelled() throws InterruptedIOException {
		if (Thread.currentThread().isInterrupted()) {
			CancellationChecks.fail("EPUB load cancelled");
		}
	}

	/**
	 * Package, navigation and XML files are held to at most 2 MiB, and markup, CSS and SVG to 8
	 * MiB, matched by extension without regard to case. For example, under MEMORY "content.OPF"
	 * gets min(16 MiB, 2 MiB) = 2 MiB.
	 */
	private long entryLimit(ZipEntry entry) {
		String name = entry.getName().toLowerCase(Locale.ROOT);
		if (name.endsWith(".opf") || name.endsWith(".ncx") || name.endsWith(".xml")) {
			return Math.min(maxEntryBytes, 2L * 1024 * 1024);
		}
		if (name.endsWith(".xhtml") || name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".css")
				|| name.endsWith(".svg")) {
			return Math.min(maxEntryBytes, 8L * 1024 * 1024);
		}
		return maxEntryBytes;
	}

	public void checkBytes(ZipEntry entry, long entryBytes, long totalBytes) throws IOException {
		checkCancelled();
		if (entryBytes > entryLimit(entry) || totalBytes > maxTotalBytes) {
			throw new IOException("EPUB expansion exceeds resource limits");
		}
		// ZipEntry.getSize is -1 when unknown, so taking the larger value keeps the counted bytes.
		// The ratio is tested only above 1 MiB and when the compressed size is known. For example,
		// 10 MiB from 5 KiB gives 2048, which exceeds 1000 and throws.
		long knownBytes = Math.max(entryBytes, entry.getSize());
		long compressedSize = entry.getCompressedSize();
		if (knownBytes > 1024L * 1024
				&& compressedSize >= 0
				&& knownBytes / Math.max(1, compressedSize) > maxCompressionRatio) {
			throw new IOException("EPUB compression ratio exceeds resource limits");
		}
	}

	public void checkEntry(ZipEntry entry, int entryCount, long totalBytes) throws IOException {
		checkCancelled();
		if (entryCount > maxEntries || entry.getSize() > entryLimit(entry)
				|| entry.getSize() > 0 && entry.getSize() > maxTotalBytes - totalBytes) {
			throw new IOException("EPUB archive exceeds resource limits");
		}
		// With zero counted bytes, only the declared size feeds the ratio test.
		checkBytes(entry, 0, totalBytes);
	}
}
