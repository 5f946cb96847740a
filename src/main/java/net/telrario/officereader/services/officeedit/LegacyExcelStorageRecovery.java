/*
 * Produces a temporary copy of an old binary Excel file whose workbook stream has been checked and
 * read back unchanged. The whole source is read into memory and written to a temp file. The
 * workbook stream is then extracted and its records walked by isValidBiffStream. The file is
 * rewritten with that stream moved into the mini stream, read back through POI and compared, and
 * the source is re-read to confirm it did not change. checkCancelled is polled between chunks, and
 * any failure deletes the copy.
 */
package net.telrario.officereader.services.officeedit;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import net.telrario.office.fc.xls.BiffWorkbookStreamResolver;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import unnamed.CompoundFileSanitizer;
import unnamed.TypeSwitch;

public final class LegacyExcelStorageRecovery {
  private static final int MIN_WORKBOOK_SIZE = 0x600;
  private static final int MIN_STREAM_SIZE = 20;
  /**
   * Keeps the later (int) cast of the file size exact, since 48 MiB is far below
   * Integer.MAX_VALUE.
   */
  private static final int MAX_FILE_SIZE = 48 * 1024 * 1024;
  private static final int BOF_RECORD = 0x809;
  private static final int BIFF8_BOF_VERSION = 0x600;
  private static final int BIFF_EOF_RECORD = 0x0A;
  private static final int BOUNDSHEET_RECORD = 0x85;
  private static final int FILEPASS_RECORD = 0x02F;
  private static final int BIFF8_SUBSTREAM_WORKBOOK = 0x05;
  private static final int BIFF8_SUBSTREAM_VB_MODULE = 0x06;
  private static final int BIFF8_SUBSTREAM_WORKSHEET = 0x10;
  private static final int BIFF8_SUBSTREAM_CHART = 0x20;
  private static final int BIFF8_SUBSTREAM_MACRO = 0x40;
  private static final int MAX_NESTED_BOF_DEPTH = 128;
  private static final int COPY_BUFFER_SIZE = 32 * 1024;
  private static final String VERIFIED_TEMP_PREFIX = "recovered-";
  private static final String OLD_EXCEL_EXTENSION = ".xls";
  private static final String OLD_EXCEL_TEMPLATE_EXTENSION = ".xlt";

  public static void checkCancelled(BooleanSupplier shouldCancel) {
    // isInterrupted does not clear the interrupt flag, so callers still see the interrupt after
    // the throw.
    if (shouldCancel.getAsBoolean() || Thread.currentThread().isInterrupted()) {
      TypeSwitch.throwInterrupted("Spreadsheet recovery cancelled");
    }
  }

  /**
   * Checks the BIFF record structure of a workbook stream. A non-null {@code shouldCancel} also
   * enables the stricter sheet-order and substream-type checks.
   */
  public static boolean isValidBiffStream(byte[] stream, BooleanSupplier shouldCancel) {
    // depth counts open BOF/EOF pairs, records counts BOUNDSHEET entries, and progress limits
    // cancellation polls to one every 1024 records.
    int depth = 0, records = 0, progress = 0;
    boolean substreamValid = true;
    long previousSheetOffset = -1;
    // Holds the positions BOUNDSHEET entries point at and the header offsets of top-level BOF
    // records after the first; the result compares these two sets.
    BitSet boundsheetOffsets = new BitSet(stream.length);
    BitSet nestedBofOffsets = new BitSet(stream.length);
    for (int offset = 0; offset < stream.length; ) {
      if (shouldCancel != null && (++progress & 0x3ff) == 0) {
        checkCancelled(shouldCancel);
      }
      // After the first top-level substream closes, the next bytes must either start another BOF
      // or be zero padding to the end; any nonzero padding byte rejects the stream.
      if (depth == 0 && offset != 0 && (stream.length - offset < 4
          || (readUnsignedShort(stream, offset) & 0xffff) != BOF_RECORD)) {
        for (; offset < stream.length; offset++) {
          if (shouldCancel != null && (offset & 0x7fff) == 0) {
            checkCancelled(shouldCancel);
          }
          if (stream[offset] != 0) {
            return false;
          }
        }
        break;
      }
      // Each record has a 4-byte header: type then body size, both little-endian.
      if (stream.length - offset < 4) {
        return false;
      }
      int type = readUnsignedShort(stream, offset) & 0xffff;
      int size = readUnsignedShort(stream, offset + 2) & 0xffff;
      offset += 4;
      // A body running past the array rejects the stream, which keeps every later read inside the
      // record in bounds.
      if (size > stream.length - offset) {
        return false;
      }
      if (type == BOF_RECORD) {
        // Every BOF must carry the BIFF8 version, and the first one (body at offset 4) must open
        // the workbook globals substream.
        if (size < 4 || (readUnsignedShort(stream, offset) & 0xffff) != BIFF8_BOF_VERSION
            || (offset == 4
                && (readUnsignedShort(stream, offset + 2) & 0xffff) != BIFF8_SUBSTREAM_WORKBOOK)) {
          return false;
        }
        // Stores the header offset, not the body offset, so it can match BOUNDSHEET positions.
        if (depth == 0 && offset != 4) {
          nestedBofOffsets.set(offset - 4);
        }
        if (++depth > MAX_NESTED_BOF_DEPTH) {
          return false;
        }
      } else if (depth == 0 || type == FILEPASS_RECORD) {
        return false;
      } else if (type == BIFF_EOF_RECORD) {
        if (size != 0) {
          return false;
        }
        // Closing the outermost substream ends the globals section, so strict mode rejects any
        // later BOUNDSHEET.
        if (--depth == 0) {
          substreamValid = false;
        }
      } else if (type == BOUNDSHEET_RECORD) {
        if (size < 8 || (shouldCancel != null && (!substreamValid || depth != 1))) {
          return false;
        }
        // The first four body bytes form a 32-bit little-endian position of the sheet's BOF
        // header.
        long sheetOffset = (readUnsignedShort(stream, offset) & 0xffffL)
            | ((readUnsignedShort(stream, offset + 2) & 0xffffL) << 16);
        // Two entries pointing at the same position reject the stream.
        if (sheetOffset >= stream.length || boundsheetOffsets.get((int) sheetOffset)) {
          return false;
        }
        if (shouldCancel != null) {
          // Strict mode also requires positions in strictly increasing order.
          if (sheetOffset <= previousSheetOffset) {
            return false;
          }
          int sheetType = stream[offset + 5] & 0xff;
          // Sheet type 0 expects a worksheet, 1 a macro sheet, 2 a chart and 6 a VB module; any
          // other type yields -1, which no unsigned short can equal, so it is rejected.
          int expectedSubstream = sheetType == 1
              ? BIFF8_SUBSTREAM_MACRO
              : sheetType == 2
                  ? BIFF8_SUBSTREAM_CHART
                  : sheetType == 0
                      ? BIFF8_SUBSTREAM_WORKSHEET
                      : sheetType == 6 ? BIFF8_SUBSTREAM_VB_MODULE : -1;
          // The target BOF's substream field is 6 bytes in (4-byte header plus 2-byte version);
          // the first test keeps that read in bounds, e.g. a 100-byte stream allows positions up
          // to 92.
          if (sheetOffset > stream.length - 8
              || (readUnsignedShort(stream, (int) sheetOffset + 6) & 0xffff) != expectedSubstream) {
            return false;
          }
          previousSheetOffset = sheetOffset;
        }
        boundsheetOffsets.set((int) sheetOffset);
        records++;
      }
      offset += size;
    }
    // An unclosed substream or a workbook without sheets is rejected.
    if (depth != 0 || records == 0) {
      return false;
    }
    if (shouldCancel != null) {
      checkCancelled(shouldCancel);
      // Strict: the top-level BOFs after the globals and the BOUNDSHEET positions must be exactly
      // the same set.
      return nestedBofOffsets.equals(boundsheetOffsets);
    }
    // Lenient: each BOUNDSHEET position must land on a top-level BOF, but unreferenced substreams
    // are allowed.
    BitSet unmatchedBofOffsets = (BitSet) boundsheetOffsets.clone();
    unmatchedBofOffsets.andNot(nestedBofOffsets);
    return unmatchedBofOffsets.isEmpty();
  }

  public static IOException unavailableError() {
    return new IOException("A verified spreadsheet copy is unavailable");
  }

  /**
   * Returns a new temporary Excel copy whose workbook stream has passed the BIFF record checks and
   * has been read back unchanged through a compound-document parser. The suffix only follows the
   * name of the requested file.
   */
  public static File createVerifiedCopy(File requested, File tempDir, BooleanSupplier shouldCancel)
      throws IOException {
    return createVerifiedCopy(requested, tempDir, shouldCancel, null);
  }

  /**
   * When {@code knownWorkbookStream} is not null, returns a copy only if its workbook stream equals
   * it exactly.
   */
  public static File createVerifiedCopy(
      File requested,
      File tempDir,
      BooleanSupplier shouldCancel,
      byte[] knownWorkbookStream)
      throws IOException {
    File copy = null;
    try {
      checkCancelled(shouldCancel);
      // Example: "Budget.XLT" yields ".xlt"; every other name yields ".xls".
      String originalName = requested.getName().toLowerCase(Locale.ROOT);
      String suffix = originalName.endsWith(OLD_EXCEL_TEMPLATE_EXTENSION)
          ? OLD_EXCEL_TEMPLATE_EXTENSION
          : OLD_EXCEL_EXTENSION;
      Files.createDirectories(tempDir.toPath());
      // NOFOLLOW_LINKS makes a symbolic link standing in for the directory fail this check.
      if (!Files.isDirectory(tempDir.toPath(), LinkOption.NOFOLLOW_LINKS)) {
        throw unavailableError();
      }
      try (RandomAccessFile source = new RandomAccessFile(requested, "r")) {
        long sourceSize = source.length();
        if (sourceSize < MIN_WORKBOOK_SIZE || sourceSize > MAX_FILE_SIZE) {
          throw unavailableError();
        }
        // Example: a 2 MiB source asks the guard for 2 << 2 = 8 MiB plus 1 MiB, so 9 MiB.
        new DocumentReadMemoryGuard().checkAllocation((sourceSize << 2) + (1024 * 1024));
        int fileSize = (int) sourceSize;
        byte[] sourceBytes = new byte[fileSize];
        // Reading in 32 KiB chunks lets cancellation be checked between them.
        for (int offset = 0; offset < fileSize; offset += COPY_BUFFER_SIZE) {
          checkCancelled(shouldCancel);
          source.readFully(sourceBytes, offset, Math.min(COPY_BUFFER_SIZE, fileSize - offset));
        }
        String workbookName = CompoundFileSanitizer.selectWorkbookStreamName(sourceBytes);
        copy = File.createTempFile(VERIFIED_TEMP_PREFIX, suffix, tempDir);
        writeBytesToFile(copy, sourceBytes, shouldCancel);
        // The stream is taken from the written copy, so the checks apply to what the
        // compound-document reader sees.
        byte[] workbookStream = readWorkbookStream(copy, workbookName);
        if (knownWorkbookStream != null && !Arrays.equals(workbookStream, knownWorkbookStream)) {
          throw unavailableError();
        }
        checkCancelled(shouldCancel);
        // A null supplier selects the lenient record checks and disables polling inside the walk.
        if (!isValidBiffStream(workbookStream, null)) {
          throw unavailableError();
        }
        // Overwrites the copy with the rebuilt image; the block below proves the workbook stream
        // survived the rebuild byte for byte.
        writeBytesToFile(
            copy,
            CompoundFileSanitizer.moveStreamToMiniStream(workbookName, sourceBytes, workbookStream),
            shouldCancel);
        // A second, independent parser opened read-only rereads the rebuilt file.
        try (POIFSFileSystem parser = new POIFSFileSystem(copy, true);
            DocumentInputStream rebuiltStream = parser.createDocumentInputStream(workbookName)) {
          byte[] rebuiltWorkbook = new byte[workbookStream.length];
          new DataInputStream(rebuiltStream).readFully(rebuiltWorkbook);
          // A longer stream is rejected as well as a differing one.
          if (rebuiltStream.read() != -1) {
            throw unavailableError();
          }
          if (!Arrays.equals(workbookStream, rebuiltWorkbook)) {
            throw unavailableError();
          }
        }
        checkCancelled(shouldCancel);
        // Re-read the source to make sure it did not change while the copy was being verified.
        try (RandomAccessFile copied = new RandomAccessFile(requested, "r")) {
          // Length is compared before and after the byte comparison, so a file that grows during
          // the read is caught too.
          if (copied.length() != sourceSize) {
            throw unavailableError();
          }
          byte[] copiedBytes = new byte[COPY_BUFFER_SIZE];
          for (int offset = 0; offset < fileSize; offset += COPY_BUFFER_SIZE) {
            checkCancelled(shouldCancel);
            int length = Math.min(COPY_BUFFER_SIZE, fileSize - offset);
            copied.readFully(copiedBytes, 0, length);
            for (int index = 0; index < length; index++) {
              if (sourceBytes[offset + index] != copiedBytes[index]) {
                throw unavailableError();
              }
            }
          }
          if (copied.length() != sourceSize) {
            throw unavailableError();
          }
        }
        checkCancelled(shouldCancel);
        return copy;
      }
    } catch (InterruptedIOException e) {
      if (copy != null) {
        try {
          Files.deleteIfExists(copy.toPath());
        } catch (IOException | SecurityException ignored) {
        }
      }
      throw new InterruptedIOException("Spreadsheet recovery cancelled");
    } catch (IOException | SecurityException e) {
      if (copy != null) {
        try {
          Files.deleteIfExists(copy.toPath());
        } catch (IOException | SecurityException ignored) {
        }
      }
      throw unavailableError();
    } catch (Throwable e) {
      if (copy != null) {
        try {
          Files.deleteIfExists(copy.toPath());
        } catch (IOException | SecurityException ignored) {
        }
      }
      throw e;
    }
  }

  public static byte[] readWorkbookStream(File file, String expectedWorkbookName)
      throws IOException {
    net.telrario.office.fc.poifs.filesystem.POIFSFileSystem document =
        net.telrario.office.fc.poifs.filesystem.POIFSFileSystem.openXlsViewer(file);
    // Rejects the file unless the resolver picks the same name chosen from the raw bytes and
    // usesNonStandardRootStorage accepts that name.
    if (!expectedWorkbookName.equals(
            BiffWorkbookStreamResolver.select(document.getRoot()))
        || !document.usesNonStandardRootStorage(expectedWorkbookName)) {
      throw unavailableError();
    }
    int streamSize =
        ((DocumentEntry) document.getRoot().getEntry(expectedWorkbookName)).getSize();
    // Only 20 to 4095 bytes are accepted; compound files keep streams under 4096 bytes in the mini
    // stream.
    if (streamSize < MIN_STREAM_SIZE || streamSize >= 4096) {
      throw unavailableError();
    }
    try (net.telrario.office.fc.poifs.filesystem.DocumentInputStream stream =
        document.createDocumentInputStream(expectedWorkbookName)) {
      byte[] workbookStream = new byte[streamSize];
      new DataInputStream(stream).readFully(workbookStream);
      // One extra read confirms no data lies beyond the declared size.
      if (stream.read() != -1) {
        throw unavailableError();
      }
      return workbookStream;
    }
  }

  public static int readUnsignedShort(byte[] data, int offset) {
    // Little-endian: bytes 0x09, 0x08 give 0x0809, the BOF type; the result is always 0 to 65535.
    return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
  }

  public static void writeBytesToFile(File file, byte[] bytes, BooleanSupplier shouldCancel)
      throws IOException {
    // FileOutputStream truncates existing content, so a second call fully replaces the earlier
    // image.
    try (FileOutputStream output = new FileOutputStream(file)) {
      for (int offset = 0; offset < bytes.length; offset += COPY_BUFFER_SIZE) {
        checkCancelled(shouldCancel);
        output.write(bytes, offset, Math.min(COPY_BUFFER_SIZE, bytes.length - offset));
      }
    }
  }
}
