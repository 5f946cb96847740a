/*
 * Reads a ZIP stream once, front to back, spooling each entry into its own temporary file so that
 * entries can later be listed and reopened in any order. The constructor owns and closes the given
 * stream. Each entry may use only what is left of MAX_TOTAL_BYTES after the entries before it,
 * counted by the bytes actually written. close deletes the temporary files, and getInputStream
 * accepts only entries returned by getEntries.
 */
package net.telrario.office.fc.openxml4j.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInputStreamZipEntrySource implements ZipEntrySource {
	private final ArrayList<FakeZipEntry> zipEntries = new ArrayList<>();

	public ZipInputStreamZipEntrySource(ZipInputStream inputStream) throws IOException {
		long total = 0;
		try {
			try (ZipInputStream stream = inputStream) {
				for (ZipEntry entry; (entry = stream.getNextEntry()) != null; ) {
					ZipReadPolicy.checkEntryCount(zipEntries.size() + 1);
					// Budget example: after 500,000,000 bytes have been spooled, the next entry
					// may write at most 36,870,912 bytes.
					FakeZipEntry fakeEntry = new FakeZipEntry(entry, stream, 536870912L - total);
					zipEntries.add(fakeEntry);
					total += fakeEntry.getSize();
					stream.closeEntry();
				}
				if (zipEntries.isEmpty())
					throw new IOException("Empty or invalid ZIP package");
			}
		} catch (Throwable error) {
			// Remove the temporary files of the entries spooled so far
			close();
			throw error;
		}
	}

	@Override
	public void close() throws IOException {
		IOException cleanupError = null;
		// Deletion is attempted for every file even if one fails; the last failure is rethrown
		// after the list is cleared.
		for (FakeZipEntry zipEntry : zipEntries) {
			try {
				Files.deleteIfExists(zipEntry.file.toPath());
			} catch (IOException error) {
				cleanupError = error;
			}
		}
		zipEntries.clear();
		if (cleanupError != null)
			throw cleanupError;
	}

	@Override
	public Enumeration<? extends ZipEntry> getEntries() {
		return Collections.enumeration(zipEntries);
	}

	@Override
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		return ((FakeZipEntry)entry).getInputStream();
	}

	public static class FakeZipEntry extends ZipEntry {
		private final File file;

		private FakeZipEntry(ZipEntry zipEntry, ZipInputStream inputStream, long remainingTotalBytes) throws IOException {
			super(zipEntry.getName());
			// Only the name is copied from the header entry; the declared sizes are checked here,
			// and the real size replaces them after the copy.
			ZipReadPolicy.checkEntry(zipEntry);
			file = File.createTempFile("office-zip-", ".part");
			boolean completed = false;
			try {
				// Not closed here: closing it would close the underlying ZIP stream
				InputStream limited = ZipReadPolicy.boundedStream(inputStream, remainingTotalBytes);
				long actualBytes = 0;
				try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
					byte[] buffer = new byte[8192];
					for (int read; (read = limited.read(buffer)) != -1; ) {
						if (Thread.currentThread().isInterrupted())
							throw new IOException("ZIP import cancelled");
						outputStream.write(buffer, 0, read);
						actualBytes += read;
					}
				}
				// Rechecks against the bytes really written, since the header size may be unknown
				// or understated.
				ZipReadPolicy.checkSize(actualBytes, zipEntry.getCompressedSize());
				setSize(actualBytes);
				completed = true;
			} finally {
				if (!completed)
					Files.deleteIfExists(file.toPath());
			}
		}

		public FakeZipEntry(ZipEntry zipEntry, ZipInputStream inputStream) throws IOException {
			// Passing MAX_ENTRY_BYTES as the remaining total makes the per-entry limit the one
			// enforced and reported.
			this(zipEntry, inputStream, 268435456L);
		}

		public InputStream getInputStream() throws IOException {
			return new FileInputStream(file);
		}
	}
}
