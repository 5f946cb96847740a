/*
 * Stages a private copy of a legacy Word compound file whose header sector shift is neither 9 nor
 * 12, writing the shift that matches major version 3 or 4 into the copy. The copy is kept only if
 * it is still sniffed as .doc, its WordDocument and table streams parse through CFBFileSystem and
 * the piece-table checks, and it matches the source byte for byte apart from that one field. A
 * single Budget is checked between steps and chunks, so cancellation, thread interruption or the
 * eight-second limit aborts the work and the finally block deletes the partial copy.
 * isCandidateFailure decides from a caught exception chain whether this recovery applies at all.
 */
package net.telrario.office.fc.fs.filesystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.apache.poi.hwpf.model.ComplexFileTable;
import org.apache.poi.util.RecordFormatException;
import net.telrario.office.util.CfbHeaderException;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.office.util.LegacyWordStructureException;

import unnamed.FormatSniffer;
import unnamed.TypeSwitch;

/**
 * Creates private copies of legacy Word files whose compound-file header carries an unsupported
 * sector shift, with the shift replaced by the one that matches the header's major version.
 */
public final class LegacyWordSectorShiftRecovery {

	/**
	 * Compared against the first eight header bytes before anything else is trusted.
	 */
	private static final byte[] MAGIC = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
	private static final int HEADER_BYTES = 512;
	private static final int BUFFER_BYTES = 32 * 1024;
	/**
	 * The sector shift is a little-endian 16-bit field at this header offset; the major version is
	 * read the same way at offset 26.
	 */
	private static final int SHIFT_OFFSET = 30;
	/**
	 * Sources larger than 8 MiB are rejected before any copy is written.
	 */
	private static final long MAX_STAGE_BYTES = 8L * 1024 * 1024;
	private static final long MAX_STAGE_NANOS = 8L * 1000 * 1000 * 1000;
	private static final int MAX_TEXT_PIECES = 4096;
	private static final int MAX_TEXT_CHARS = 2 * 1024 * 1024;
	private static final int MAX_CLX_BYTES = 256 * 1024;

	private LegacyWordSectorShiftRecovery() {
	}

	public static long getMaxStageNanos() {
		return MAX_STAGE_NANOS;
	}

	/**
	 * Returns null when the file does not qualify or any verification fails. Throws IOException
	 * when reading or staging fails, and InterruptedIOException when the budget cancels. On
	 * success the result is a randomly named file in targetDir with the source's lowercased
	 * extension.
	 */
	public static File createPrivateCopy(File source, File targetDir, BooleanSupplier wanted) throws IOException {
		if (source == null || targetDir == null || wanted == null) return null;
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (!isWordExtension(extension)) return null;
		Budget budget = new Budget(wanted);
		Path output = null;
		boolean complete = false;
		try {
			try (RandomAccessFile input = new RandomAccessFile(source, "r")) {
				budget.check();
				long length = input.length();
				// Combined with the sector check below, the file must hold three whole sectors,
				// e.g. major 4 gives 4096-byte sectors, so length must be at least 12288 and a
				// multiple of 4096.
				if (length < HEADER_BYTES * 3L || length > MAX_STAGE_BYTES) return null;
				byte[] header = new byte[HEADER_BYTES];
				input.readFully(header);
				if (!bytesEqual(header, MAGIC, MAGIC.length)) return null;
				int sourceShift = readUnsignedShort(header, SHIFT_OFFSET);
				if (!unsupportedShift(sourceShift)) return null;
				int major = readUnsignedShort(header, 26);
				if (major != 3 && major != 4) return null;
				int replacement = major == 3 ? 9 : 12;
				int sectorSize = 1 << replacement;
				if (length < sectorSize * 3L || length % sectorSize != 0) return null;
				Path directory = targetDir.toPath();
				Files.createDirectories(directory);
				// NOFOLLOW_LINKS makes a target path that is a symbolic link count as not a
				// directory.
				if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) return null;
				// A random name plus CREATE_NEW means an existing file is never overwritten; a
				// collision fails with IOException.
				Path target = directory.resolve(UUID.randomUUID() + "." + extension);
				byte[] chunk = new byte[BUFFER_BYTES];
				try (OutputStream stream = Files.newOutputStream(target,
						StandardOpenOption.CREATE_NEW,
						StandardOpenOption.WRITE)) {
					// Only a copy this call has created is deleted on failure.
					output = target;
					input.seek(0);
					for (long offset = 0; offset < length; offset += chunk.length) {
						budget.check();
						int count = (int) Math.min(length - offset, chunk.length);
						input.readFully(chunk, 0, count);
						// The first chunk is min(length, 32768) bytes, and length is at least
						// three sectors, so the whole first sector is in the buffer for the zero
						// scan.
						if (offset == 0) {
							// Re-comparing against the header read earlier rejects a source that
							// changed between the two reads.
							if (!bytesEqual(header, chunk, HEADER_BYTES)) return null;
							// The rest of the first sector past the header must be zero.
							for (int i = HEADER_BYTES; i < sectorSize; i++) {
								if (chunk[i] != 0) return null;
							}
							// The replacement is written as a little-endian short, so the high
							// byte is cleared.
							chunk[SHIFT_OFFSET] = (byte) replacement;
							chunk[SHIFT_OFFSET + 1] = 0;
						}
						stream.write(chunk, 0, count);
					}
				}
				budget.check();
				String staged = output.toString();
				// The staged copy must still be detected as a .doc file.
				if (!(staged + ".doc").equals(FormatSniffer.resolveFormatWithOptions(staged, staged, false))) return null;
				budget.check();
				// Requests four times the file size plus 4 MiB, e.g. 36 MiB for an 8 MiB file; a
				// DocumentMemoryGuardException drops the copy and returns null.
				new DocumentReadMemoryGuard().checkAllocation((length << 2) + 4194304L);
				if (!verifyProductionWordStreams(output, budget)) return null;
				// The source stays open so the final byte comparison reads the same handle.
				if (!matchesSource(input, output, length, sourceShift, replacement, budget)) return null;
				budget.check();
			}
			// Set only after every check passes, so the finally block keeps this copy.
			complete = true;
			return output.toFile();
		} catch (InterruptedIOException exception) {
			// The caught exception is replaced by a new one with a fixed message and no cause
			// attached.
			throw new InterruptedIOException("Word recovery cancelled");
		} catch (DocumentMemoryGuardException exception) {
			return null;
		} catch (IOException | SecurityException exception) {
			throw new IOException("Word recovery could not read or stage a private copy");
		} finally {
			if (output != null && !complete) {
				try {
					Files.deleteIfExists(output);
				} catch (IOException | SecurityException exception) {
				}
			}
		}
	}

	/**
	 * Walks at most 32 causes. Only exceptions whose class is exactly IOException, with no
	 * suppressed exceptions, may wrap the CfbHeaderException that decides the result.
	 */
	public static boolean isCandidateFailure(Throwable failure, String extension) {
		if (!isWordExtension(extension)) return false;
		for (int depth = 0; failure != null && depth < 32; depth++, failure = failure.getCause()) {
			if (failure.getSuppressed().length != 0) return false;
			if (failure instanceof CfbHeaderException) {
				CfbHeaderException header = (CfbHeaderException) failure;
				return header.isLegacyWordSource()
						&& header.getReason() == CfbHeaderException.Reason.UNSUPPORTED_BLOCK_SIZE
						&& header.getDetectedFormat() == CfbHeaderException.Format.OLE2
						&& header.getExpectedBytes() == HEADER_BYTES
						&& header.getActualBytes() == HEADER_BYTES
						&& unsupportedShift(header.getSectorShift());
			}
			if (failure.getClass() != IOException.class) return false;
		}
		return false;
	}

	private static boolean isWordExtension(String extension) {
		return "doc".equalsIgnoreCase(extension) || "dot".equalsIgnoreCase(extension);
	}

	private static boolean unsupportedShift(int value) {
		// Any non-negative shift other than 9 or 12 qualifies.
		return value >= 0 && value != 9 && value != 12;
	}

	private static boolean bytesEqual(byte[] first, byte[] second, int length) {
		for (int i = 0; i < length; i++) {
			if (first[i] != second[i]) return false;
		}
		return true;
	}

	/**
	 * Rereads source and copy from the start, applies the same patch to the source's first chunk,
	 * and requires identical bytes. Lengths are checked before and after, so a file resized during
	 * the comparison fails.
	 */
	private static boolean matchesSource(RandomAccessFile input, Path output, long expected, int sourceShift,
				int replacement, Budget budget) throws IOException {
		if (input.length() != expected || Files.size(output) != expected) return false;
		byte[] first = new byte[BUFFER_BYTES];
		byte[] second = new byte[BUFFER_BYTES];
		input.seek(0);
		try (RandomAccessFile copied = new RandomAccessFile(output.toFile(), "r")) {
			for (long offset = 0; offset < expected; offset += BUFFER_BYTES) {
				budget.check();
				int count = (int) Math.min(expected - offset, BUFFER_BYTES);
				input.readFully(first, 0, count);
				copied.readFully(second, 0, count);
				if (offset == 0) {
					// The source's shift field must still hold the value seen when the copy was
					// made.
					if (readUnsignedShort(first, SHIFT_OFFSET) != sourceShift) return false;
					first[SHIFT_OFFSET] = (byte) replacement;
					first[SHIFT_OFFSET + 1] = 0;
				}
				if (!bytesEqual(first, second, count)) return false;
			}
			return input.length() == expected && copied.length() == expected;
		}
	}

	private static int readUnsignedShort(byte[] data, int offset) {
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
	}

	private static long readUnsignedInt(byte[] data, int offset) {
		// Returned as long so values of 2^31 and above stay positive.
		return (readUnsignedShort(data, offset) | ((long) readUnsignedShort(data, offset + 2) << 16));
	}

	private static boolean verifyProductionWordStreams(Path path, Budget budget) throws IOException {
		// Every read passes through the budget, so a slow or long parse can still be cancelled.
		try (InputStream stream = new FilterInputStream(new BufferedInputStream(Files.newInputStream(path))) {
			@Override public int read() throws IOException {
				budget.check();
				return super.read();
			}
			@Override public int read(byte[] bytes, int offset, int length) throws IOException {
				budget.check();
				return super.read(bytes, offset, length);
			}
		}) {
			CFBFileSystem document = new CFBFileSystem(stream);
			try {
				byte[] words = document.getPropertyRawData("WordDocument");
				// The stream must be at least 154 bytes long and start with the value 0xA5EC.
				if (words == null || words.length < 154 || readUnsignedShort(words, 0) != 0xA5EC) return false;
				int flags = readUnsignedShort(words, 10);
				// Files with bit 0x0100 or bit 0x8000 set are not recovered.
				if ((flags & 0x8100) != 0) return false;
				// Bit 0x200 selects the 1Table stream; otherwise 0Table is used.
				return validateTextPieces(words, document.getPropertyRawData((flags & 0x200) == 0 ? "0Table" : "1Table"), budget);
			} finally {
				document.dispose();
			}
		} catch (InterruptedIOException exception) {
			throw exception;
		} catch (IOException | LegacyWordStructureException | RecordFormatException exception) {
			return false;
		}
	}

	private static boolean validateTextPieces(byte[] words, byte[] table, Budget budget) throws IOException {
		if (words.length < 426 || table == null) return false;
		// These two fields locate the entry list inside the table stream.
		long offset = readUnsignedInt(words, 418);
		long length = readUnsignedInt(words, 422);
		// 21 is the 5-byte type 2 header plus the smallest 16-byte position list that holds one
		// piece.
		if (length < 21 || length > MAX_CLX_BYTES || offset + length > table.length) return false;
		int position = (int) offset;
		int end = position + (int) length;
		int count = 0;
		// Skip the type 1 entries that precede the piece table.
		while (position < end && table[position] == 1) {
			budget.check();
			// Each type 1 entry is one tag byte, a two-byte size and that many bytes, and it must
			// fit before end.
			if (end - position < 3 || ++count > MAX_TEXT_PIECES) return false;
			int size = readUnsignedShort(table, position + 1);
			if (size > Short.MAX_VALUE || end - position - 3 < size) return false;
			position += 3 + size;
		}
		// Type 2 entry: character positions followed by 8-byte piece descriptors.
		if (end - position < 5 || table[position] != 2) return false;
		long plcLength = readUnsignedInt(table, position + 1);
		// A list of n pieces holds n+1 four-byte positions and n eight-byte descriptors, 12n+4
		// bytes, and must fill the rest exactly, e.g. 28 bytes gives 2 pieces.
		if (plcLength != end - position - 5L || plcLength < 16 || (plcLength - 4) % 12 != 0) return false;
		int pieces = (int) ((plcLength - 4) / 12);
		if (pieces > MAX_TEXT_PIECES) return false;
		int cps = position + 5;
		int descriptors = cps + (pieces + 1) * 4;
		long previous = 0;
		// The first character position must be zero.
		if (readUnsignedInt(table, cps) != 0) return false;
		for (int i = 0; i < pieces; i++) {
			budget.check();
			long next = readUnsignedInt(table, cps + (i + 1) * 4);
			// The file offset sits at byte 2 of each 8-byte descriptor.
			long descriptor = readUnsignedInt(table, descriptors + i * 8 + 2);
			if (next <= previous || next > MAX_TEXT_CHARS || (descriptor & 0x80000000L) != 0) return false;
			boolean compressed = (descriptor & 0x40000000L) != 0;
			// With bit 0x40000000 set the offset is halved and each character takes one byte, e.g.
			// descriptor 0x40000800 gives offset 1024, and 100 characters span 100 bytes.
			long textOffset = compressed ? (descriptor & 0x3fffffffL) / 2 : descriptor;
			long bytes = (next - previous) * (compressed ? 1 : 2);
			// Positions must strictly increase, and each piece's text must lie past byte 426 and
			// inside the WordDocument stream.
			if (textOffset < 426 || textOffset + bytes > words.length) return false;
			previous = next;
		}
		// POI's parse of the same table must yield the same piece count.
		return new ComplexFileTable(words, table, (int) offset, 0)
				.getTextPieceTable().getTextPieces().size() == pieces;
	}

	/**
	 * Its start time is fixed at construction, so the limit covers the whole recovery call.
	 */
	private static final class Budget {
		private final BooleanSupplier wanted;
		private final long start = System.nanoTime();
		public Budget(BooleanSupplier wanted) {
			this.wanted = wanted;
		}
		public void check() throws InterruptedIOException {
			// Fails on thread interruption, a false supplier, or eight seconds elapsed since
			// construction, in that order.
			if (Thread.currentThread().isInterrupted() || !wanted.getAsBoolean()
					|| System.nanoTime() - start >= LegacyWordSectorShiftRecovery.getMaxStageNanos()) {
				TypeSwitch.throwInterrupted("Word recovery cancelled");
			}
		}
	}
}
