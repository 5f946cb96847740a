/*
 * Wraps a ZipFile and screens its whole central directory in the constructor, before any entry is
 * read: each entry's declared size and compression ratio, the running entry count and the running
 * total are checked against ZipReadPolicy. The total found is kept in totalBytes, which
 * getInputStream later uses to give an xlsx viewer entry only the share of the total budget left
 * over by the other entries. Entries are stepped with the final nextEntry, so the
 * primaryWordViewer flag governs directory reads during the scan and for callers alike.
 */
package net.telrario.office.fc.openxml4j.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentZipDirectoryReadException;

public class ZipFileZipEntrySource implements ZipEntrySource {
	private ZipFile zipArchive;
		private final boolean xlsxViewer;
	private final boolean primaryWordViewer;
	private ZipEntry oversizedEntry;
	private long totalBytes;

	public ZipFileZipEntrySource(ZipFile zipFile) throws IOException {
		this(zipFile, false, false);
	}

	public ZipFileZipEntrySource(ZipFile zipFile, boolean xlsxViewer, boolean xlsxViewerWorksheet) throws IOException {
		this(zipFile, xlsxViewer, xlsxViewerWorksheet, false);
	}

	public ZipFileZipEntrySource(ZipFile zipFile, boolean xlsxViewer, boolean xlsxViewerWorksheet, boolean primaryWordViewer) throws IOException {
		zipArchive = zipFile;
		this.xlsxViewer = xlsxViewer;
		this.primaryWordViewer = primaryWordViewer;
		long total = 0;
		// The xlsx viewer gets the larger total cap, the same value as MAX_XLSX_VIEWER_TOTAL_BYTES
		// in ZipReadPolicy.
		long maximumTotal = xlsxViewer
				? 1073741824L
				: 536870912L;
		int entries = 0;
		for (Enumeration<? extends ZipEntry> allEntries = zipFile.entries(); allEntries.hasMoreElements(); ) {
			ZipEntry entry = nextEntry(allEntries);
			// The xlsx viewer tolerates one oversized entry as long as its compression ratio is acceptable
			if (xlsxViewer && oversizedEntry == null
					&& entry.getSize() > 268435456L) {
				// Only the first entry over MAX_ENTRY_BYTES takes this path; if its ratio check
				// fails, the size check decides instead, and any later oversized entry goes
				// through the normal checkEntry.
				try {
					ZipReadPolicy.checkRatio(entry.getSize(), entry.getCompressedSize());
				} catch (DocumentReadLimitException error) {
					ZipReadPolicy.checkEntrySize(entry.getSize());
				}
				oversizedEntry = entry;
			} else {
				ZipReadPolicy.checkEntry(entry);
			}
			// getSize is -1 when the size is unknown, so such an entry counts as 0; the sum
			// saturates at Long.MAX_VALUE instead of wrapping.
			long size = Math.max(0, entry.getSize());
			total = size > Long.MAX_VALUE - total ? Long.MAX_VALUE : total + size;
			entries++;
			ZipReadPolicy.checkEntryCount(entries, xlsxViewerWorksheet);
			ZipReadPolicy.checkTotalSize(total, maximumTotal);
		}
		totalBytes = total;
	}

	public static ZipFileZipEntrySource forXlsxViewerPreflight(ZipFile zipFile) throws IOException {
		return new ZipFileZipEntrySource(zipFile, true, false);
	}

	@Override
	public synchronized void close() throws IOException {
		// Clearing the field before closing makes a second close a no-op.
		ZipFile zipFile = zipArchive;
		zipArchive = null;
		if (zipFile != null)
			zipFile.close();
	}

	@Override
	public Enumeration<? extends ZipEntry> getEntries() {
		return zipArchive.entries();
	}

	@Override
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		boolean tolerated = xlsxViewer && oversizedEntry != null && oversizedEntry.getName().equals(entry.getName());
		if (!tolerated)
			ZipReadPolicy.checkEntry(entry);
		if (xlsxViewer) {
			long otherEntries = totalBytes - Math.max(0, entry.getSize());
			if (tolerated)
				return ZipReadPolicy.boundedVerifiedWorksheet(zipArchive.getInputStream(entry), entry, otherEntries);
			return ZipReadPolicy.boundedXlsxViewerEntry(zipArchive.getInputStream(entry), entry, otherEntries);
		}
		return ZipReadPolicy.bounded(zipArchive.getInputStream(entry), entry);
	}

	public ZipEntry getOversizedEntry() {
		return oversizedEntry;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public final ZipEntry nextEntry(Enumeration<? extends ZipEntry> zipArchiveEntries) throws IOException {
		return DocumentZipDirectoryReadException.nextEntry(zipArchiveEntries, primaryWordViewer);
	}
}
