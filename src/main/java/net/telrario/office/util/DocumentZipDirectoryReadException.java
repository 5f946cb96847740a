/*
 * Turns two specific platform ZIP failures met while reading DOCX-family packages into one
 * recognizable IOException. The open method converts a StringIndexOutOfBoundsException raised
 * while the platform decodes an entry name in the central directory. For protected Open XML files
 * only, nextEntry converts a NullPointerException raised inside the platform's entry iterator.
 * Both check the stack frames closely so unrelated exceptions are rethrown unchanged, and both
 * report an InterruptedIOException instead when the thread is interrupted. supportsFileName and
 * supportsFormat tell which file types this handling covers.
 */
package net.telrario.office.util;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DocumentZipDirectoryReadException extends IOException {
	@FunctionalInterface
	public interface Opener {
		ZipFile open(File file) throws IOException;
	}

	/**
	 * Private subclass, so isEntryReadStop can recognise an interrupt raised by nextEntry without
	 * matching interrupts from elsewhere.
	 */
	private static final class InterruptedEntryRead extends InterruptedIOException {
	}

	private DocumentZipDirectoryReadException() {
		super("Unable to read the document's ZIP entry directory");
	}

	public static boolean isEntryReadStop(Throwable failure) {
		return failure instanceof DocumentZipDirectoryReadException ||
				failure instanceof InterruptedEntryRead;
	}

	/**
	 * Isolated means nothing was chained to the exception and nothing was added to it after it was
	 * thrown.
	 */
	public static boolean isIsolated(Throwable failure) {
		return failure instanceof DocumentZipDirectoryReadException &&
				failure.getCause() == null && failure.getSuppressed().length == 0;
	}

	public static ZipEntry nextEntry(Enumeration<? extends ZipEntry> entries,
			boolean protectedOpenXml) throws IOException {
		if (!protectedOpenXml) {
			return entries.nextElement();
		}
		try {
			return entries.nextElement();
		} catch (NullPointerException exception) {
			if (!isPlatformEntryFailure(exception)) {
				throw exception;
			}
			// isInterrupted leaves the flag set, so the caller still sees the interrupt after
			// catching the InterruptedEntryRead.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedEntryRead();
			}
			throw new DocumentZipDirectoryReadException();
		}
	}

	public static ZipFile open(File file, Opener opener) throws IOException {
		try {
			return opener.open(file);
		} catch (StringIndexOutOfBoundsException exception) {
			if (!isDirectoryNameFailure(exception)) {
				throw exception;
			}
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedIOException();
			}
			throw new DocumentZipDirectoryReadException();
		}
	}

	public static boolean supportsFileName(String fileName) {
		// The extension must be exactly four characters after a dot. "a.docx" checks index 1 and
		// passes, "x.doc" puts 'x' at index 0 and fails, and a null or shorter name gives a
		// negative index and fails.
		int suffixIndex = fileName == null ? -1 : fileName.length() - 5;
		return suffixIndex >= 0 && fileName.charAt(suffixIndex) == '.' &&
				supportsFormat(fileName.substring(suffixIndex + 1));
	}

	public static boolean supportsFormat(String format) {
		return "docx".equalsIgnoreCase(format) ||
				"docm".equalsIgnoreCase(format) ||
				"dotx".equalsIgnoreCase(format) ||
				"dotm".equalsIgnoreCase(format);
	}

	// Recognizes the platform's failure to decode an entry name while reading the central directory.
	private static boolean isDirectoryNameFailure(StringIndexOutOfBoundsException exception) {
		// Only an exact StringIndexOutOfBoundsException with nothing chained qualifies; subclasses
		// and wrapped failures are left to the caller.
		if (exception.getClass() != StringIndexOutOfBoundsException.class ||
				exception.getCause() != null || exception.getSuppressed().length != 0) {
			return false;
		}
		StackTraceElement[] stack = exception.getStackTrace();
		// Within the top 16 frames, the decoder's toString frame must sit directly above
		// ZipFile$Source.initCEN.
		for (int index = 1; index < Math.min(stack.length, 16); index++) {
			StackTraceElement decoder = stack[index - 1];
			if ("java.util.zip.ZipCoder$UTF8ZipCoder".equals(decoder.getClassName()) &&
					"toString".equals(decoder.getMethodName()) &&
					"java.util.zip.ZipFile$Source".equals(stack[index].getClassName()) &&
					"initCEN".equals(stack[index].getMethodName())) {
				return true;
			}
		}
		return false;
	}

	// Recognizes a NullPointerException raised inside the platform's ZIP entry iterator.
	private static boolean isPlatformEntryFailure(NullPointerException exception) {
		if (exception.getClass() != NullPointerException.class || exception.getCause() != null ||
				exception.getSuppressed().length != 0) {
			return false;
		}
		StackTraceElement[] stack = exception.getStackTrace();
		// The top frame must be ZipFile.getZipEntry, optionally followed by one synthetic accessor
		// frame named "access$" plus digits only, then ZipEntryIterator.next and nextElement in
		// that order.
		if (stack.length < 3 || !frame(stack[0], "java.util.zip.ZipFile", "getZipEntry")) {
			return false;
		}
		int iteratorIndex;
		if ("java.util.zip.ZipFile".equals(stack[1].getClassName())) {
			String method = stack[1].getMethodName();
			final String accessPrefix = "access$";
			if (!method.startsWith(accessPrefix) || method.length() == accessPrefix.length()) {
				return false;
			}
			for (int index = accessPrefix.length(); index < method.length(); index++) {
				if (method.charAt(index) < '0' || method.charAt(index) > '9') {
					return false;
				}
			}
			iteratorIndex = 2;
		} else {
			iteratorIndex = 1;
		}
		return iteratorIndex + 1 < stack.length &&
				frame(stack[iteratorIndex], "java.util.zip.ZipFile$ZipEntryIterator", "next") &&
				frame(stack[iteratorIndex + 1], "java.util.zip.ZipFile$ZipEntryIterator",
						"nextElement");
	}

	private static boolean frame(StackTraceElement frame, String owner, String method) {
		return owner.equals(frame.getClassName()) && method.equals(frame.getMethodName());
	}
}
