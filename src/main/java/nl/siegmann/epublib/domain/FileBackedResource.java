/*
 * Represents an EPUB resource whose bytes stay in a file on disk until asked for. getData reads
 * the whole file through getInputStream, capped at 16 MiB. getInputStream and getSize use the
 * in-memory data when it is set, and the file otherwise. getData returns a new array without
 * storing it in data, so each call reads the file again.
 */
package nl.siegmann.epublib.domain;

import nl.siegmann.epublib.service.MediatypeService;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import unnamed.ErrorReporter;

public final class FileBackedResource extends Resource {
	private static final long MAX_IN_MEMORY_BYTES = 16L * 1024 * 1024;

	private final File file;

	public FileBackedResource(File file, String href, String inputEncoding) {
		// The resource starts with no bytes, and its media type comes from the href's extension.
		super(null, (byte[]) null, href, MediatypeService.determineMediaType(href), inputEncoding);
		this.file = file;
	}

	@Override
	public byte[] getData() throws IOException {
		if (data != null) {
			return data;
		}
		// A file over the cap is reported and yields null rather than an exception.
		if (file.length() > MAX_IN_MEMORY_BYTES) {
			ErrorReporter.report("EPUB resource too large for memory");
			return null;
		}
		try (InputStream input = getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException("EPUB load cancelled");
				}
				// This second check catches a file that grows after the length test. For example,
				// with 16 MiB minus 100 bytes already buffered, a further 8192-byte read throws.
				// The long cast keeps the sum from overflowing int.
				if ((long) output.size() + read > MAX_IN_MEMORY_BYTES) {
					throw new IOException("EPUB resource too large for memory");
				}
				output.write(buffer, 0, read);
			}
			return output.toByteArray();
		}
	}

	public File getFile() {
		return file;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (data != null) {
			return new ByteArrayInputStream(data);
		}
		return new FileInputStream(file);
	}

	@Override
	public long getSize() {
		if (data != null) {
			return data.length;
		}
		return file.length();
	}
}
