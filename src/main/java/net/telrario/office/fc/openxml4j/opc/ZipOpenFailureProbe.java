/*
 * Classifies why a file failed to open as a ZIP package by reading only its tail and a few
 * four-byte signatures. It then attaches the resulting ZipOpenFailure to the caller's exception as
 * a suppressed exception. inspect runs a Probe and returns UNKNOWN if the length or modification
 * time changed during the scan; for the spreadsheet types an unrecognized header becomes an
 * XlsxUnrecognizedInput. The attach methods skip failures that already carry a diagnosis and
 * substitute fixed results when probing fails. Only cancellation, signalled by thread
 * interruption, escapes them.
 */
package net.telrario.office.fc.openxml4j.opc;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

import net.telrario.office.util.ZipOpenFailure;
import net.telrario.office.util.ZipOpenFailure.Reason;

import unnamed.Cancellation;

/**
 * Classifies why a file could not be opened as a ZIP package and attaches the result to the original
 * exception as a suppressed {@link ZipOpenFailure}.
 */
public final class ZipOpenFailureProbe {
  /**
   * Caps the tail Probe reads, and is the size limit under which a file's bytes are kept for text
   * classification.
   */
  public static final int MAX_END_SCAN_BYTES = 65557;

  /**
   * Lets attachZipOpenFailure use a classifier other than the default static inspect.
   */
  @FunctionalInterface
  interface ProbeInspection {
    ZipOpenFailure inspect(File file) throws IOException;
  }

  private ZipOpenFailureProbe() {}

  public static ZipOpenFailure inspect(File file) throws IOException {
    return inspect(file, null);
  }

  public static ZipOpenFailure inspect(File file, String type) throws IOException {
    checkCancelled();
    long observed = file.lastModified();
    try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
      long fileBytes = input.length();
      Probe probe = new Probe(input, fileBytes);
      ZipOpenFailure result = probe.inspect();
      checkCancelled();
      if (input.length() != fileBytes || file.lastModified() != observed) {
        return probe.result(Reason.UNKNOWN);
      }
      if (result.getReason() != Reason.UNRECOGNIZED_HEADER
          || !XlsxUnrecognizedInput.supportsFormat(type)) {
        return result;
      }
      // The whole file fit in the scanned tail, so its bytes can be classified as text.
      if (fileBytes == probe.tail.length && fileBytes == result.getScannedBytes()) {
        return new XlsxUnrecognizedInput(probe.tail);
      }
      // Larger files are only marked for the xlsx type; no bytes are kept for them.
      return fileBytes <= MAX_END_SCAN_BYTES || !"xlsx".equalsIgnoreCase(type)
          ? result
          : new XlsxUnrecognizedInput(fileBytes, result.getScannedBytes());
    } catch (IOException failure) {
      // An I/O error is rethrown unchanged unless the thread was interrupted, in which case
      // cancellation is thrown instead.
      checkCancelled();
      throw failure;
    }
  }

  public static void attachNativeOpenIo(File file, IOException failure)
      throws InterruptedIOException {
    checkCancelled();
    // An interrupted read is cancellation, not an open failure, so it is rethrown without
    // attaching anything.
    if (failure instanceof InterruptedIOException) {
      throw (InterruptedIOException) failure;
    }
    if (ZipOpenFailure.find(failure) != null) {
      return;
    }
    // Cancellation takes precedence over evidence gathering and over any diagnostic attachment.
    ZipOpenFailure result;
    try {
      result = inspect(file);
    } catch (InterruptedIOException cancelled) {
      throw cancelled;
    } catch (IOException | RuntimeException | OutOfMemoryError ignored) {
      result = new ZipOpenFailure(Reason.UNKNOWN, -1L, -1L, -1L, -1L, -1L, -1L);
    }
    // UNKNOWN, including a probe that threw, becomes NATIVE_OPEN_IO while keeping any sizes the
    // probe measured.
    if (result.getReason() == Reason.UNKNOWN) {
      result = new ZipOpenFailure(
          Reason.NATIVE_OPEN_IO, result.getFileBytes(), result.getScannedBytes(),
          -1L, -1L, -1L, -1L);
    }
    failure.addSuppressed(result);
  }

  public static void attachZipOpenFailure(File file, ZipException failure)
      throws InterruptedIOException {
    attachZipOpenFailure(file, failure, new DefaultProbeInspection());
  }

  public static void attachZipOpenFailure(File file, ZipException failure, ProbeInspection probe)
      throws InterruptedIOException {
    checkCancelled();
    if (ZipOpenFailure.find(failure) != null) {
      return;
    }
    // When the platform's ZIP path validator threw the original exception, the reason becomes
    // ENTRY_PATH_REJECTED whatever the probe found, keeping its sizes when it produced any.
    boolean androidPathValidation = hasPlatformPathValidationFrame(failure);
    ZipOpenFailure result;
    try {
      result = probe.inspect(file);
    } catch (InterruptedIOException cancelled) {
      throw cancelled;
    } catch (IOException | RuntimeException | OutOfMemoryError ignored) {
      // A probe that throws anything but cancellation yields the shared PROBE_UNAVAILABLE marker;
      // a null result is handled the same way below.
      result = PROBE_UNAVAILABLE;
    }
    checkCancelled();
    // Attaching diagnostics must never replace the original failure.
    try {
      if (androidPathValidation) {
        if (result == null || result == PROBE_UNAVAILABLE) {
          result = ENTRY_PATH_REJECTED;
        } else {
          result = new ZipOpenFailure(Reason.ENTRY_PATH_REJECTED, result.getFileBytes(),
              result.getScannedBytes(), -1L, -1L, -1L, -1L);
        }
      }
      failure.addSuppressed(result == null ? PROBE_UNAVAILABLE : result);
    } catch (RuntimeException | OutOfMemoryError ignored) {
    }
  }

  private static void checkCancelled() throws InterruptedIOException {
    if (!Thread.currentThread().isInterrupted()) {
      return;
    }
    Cancellation.throwCancelled("Office ZIP diagnostics cancelled");
  }

  /**
   * Shared markers carry no sizes; identity with PROBE_UNAVAILABLE tells attachZipOpenFailure that
   * no probe result exists.
   */
  private static final ZipOpenFailure PROBE_UNAVAILABLE = new ZipOpenFailure(
      Reason.PROBE_UNAVAILABLE, -1L, -1L, -1L, -1L, -1L, -1L);
  private static final ZipOpenFailure ENTRY_PATH_REJECTED = new ZipOpenFailure(
      Reason.ENTRY_PATH_REJECTED, -1L, -1L, -1L, -1L, -1L, -1L);

  private static boolean hasPlatformPathValidationFrame(ZipException failure) {
    try {
      StackTraceElement[] frames = failure.getStackTrace();
      // Only the first 64 frames are searched, and an error while reading the trace counts as not
      // found.
      for (int i = 0; i < frames.length && i < 64; i++) {
        StackTraceElement frame = frames[i];
        if ("com.android.internal.os.SafeZipPathValidatorCallback".equals(frame.getClassName())
            && "onZipEntryAccess".equals(frame.getMethodName())) {
          return true;
        }
      }
    } catch (RuntimeException | OutOfMemoryError ignored) {
    }
    return false;
  }

  /**
   * Little-endian reads that take the offset first; for example, bytes 01 02 give 0x0201, which is
   * 513.
   */
  public static int readUnsigned16(int offset, byte[] data) {
    return unsigned16(data, offset);
  }

  public static long readUnsigned32(int offset, byte[] data) {
    return unsigned32(data, offset);
  }

  private static final long END_SIGNATURE = 0x06054b50L;
  private static final long CENTRAL_SIGNATURE = 0x02014b50L;
  private static final long LOCAL_SIGNATURE = 0x04034b50L;
  private static final long ZIP64_LOCATOR_SIGNATURE = 0x07064b50L;

  /**
   * Bounded-memory classifier that reads at most the last MAX_END_SCAN_BYTES of the file plus a few
   * four-byte signatures.
   */
  private static final class Probe {
    private final RandomAccessFile input;
    private final long fileBytes;
    /**
     * Last min(fileBytes, MAX_END_SCAN_BYTES) bytes, starting at tailOffset; null until inspect
     * reads them.
     */
    private byte[] tail;
    private long tailOffset;
    /**
     * Counts every byte read: the tail plus four for each signature fetched outside it.
     */
    private long scannedBytes;
    private long endOffset = -1L;
    private long directoryOffset = -1L;
    private long directoryBytes = -1L;
    private long directoryEntries = -1L;

    public Probe(RandomAccessFile input, long fileBytes) { this.input = input; this.fileBytes = fileBytes; }

    public ZipOpenFailure inspect() throws IOException {
      if (fileBytes == 0) return result(Reason.EMPTY_FILE);
      tail = new byte[(int) Math.min(fileBytes, MAX_END_SCAN_BYTES)];
      tailOffset = fileBytes - tail.length;
      input.seek(tailOffset);
      input.readFully(tail);
      scannedBytes += tail.length;
      checkCancelledUnchecked();
      long header = signatureAt(0L);
      int ends = 0;
      int first = -1;
      for (int i = 0; i <= tail.length - 4; i++) {
        // Interruption is polled once every 4096 positions.
        if ((i & 0xFFF) == 0) {
          checkCancelledUnchecked();
        }
        if (readUnsigned32(i, tail) == END_SIGNATURE) {
          if (ends++ == 0) first = i;
        }
      }
      if (ends == 0) {
        // With no end record, a file starting with a local header is missing its end record;
        // anything else has an unrecognized header.
        return result(header == LOCAL_SIGNATURE ? Reason.END_RECORD_MISSING
            : Reason.UNRECOGNIZED_HEADER);
      }
      // More than one end record in the tail is ambiguous.
      if (ends > 1) {
        return result(Reason.UNKNOWN);
      }
      if (header != LOCAL_SIGNATURE && header != END_SIGNATURE) {
        return result(Reason.UNKNOWN);
      }
      endOffset = tailOffset + first;
      // An end record preceded by a ZIP64 locator twenty bytes earlier is left unclassified.
      if (endOffset >= 20 && signatureAt(endOffset - 20) == ZIP64_LOCATOR_SIGNATURE) {
        return result(Reason.UNKNOWN);
      }
      int off = first;
      int remaining = tail.length - off;
      // The fields below span 22 bytes. Fewer remaining counts as truncated only when the record
      // starts the file: a 10-byte file beginning with the end signature gives endOffset 0 and
      // remaining 10.
      if (remaining < 22) return result(endOffset == 0 ? Reason.END_RECORD_TRUNCATED : Reason.UNKNOWN);
      int disk = readUnsigned16(off + 4, tail);
      int directoryDisk = readUnsigned16(off + 6, tail);
      int diskEntries = readUnsigned16(off + 8, tail);
      int entries = readUnsigned16(off + 10, tail);
      long directorySize = readUnsigned32(off + 12, tail);
      long directoryStart = readUnsigned32(off + 16, tail);
      int comment = readUnsigned16(off + 20, tail);
      // An all-ones count, size or offset is stored as -1, and the check below then returns
      // UNKNOWN.
      directoryEntries = entries == 0xFFFF ? -1L : entries;
      directoryBytes = directorySize == 0xFFFFFFFFL ? -1L : directorySize;
      directoryOffset = directoryStart == 0xFFFFFFFFL ? -1L : directoryStart;
      if (disk == 0xFFFF || directoryDisk == 0xFFFF || diskEntries == 0xFFFF || entries == 0xFFFF
          || directorySize == 0xFFFFFFFFL || directoryStart == 0xFFFFFFFFL) {
        return result(Reason.UNKNOWN);
      }
      // For example, a declared comment of 5 with only 22 bytes left gives 22 against 27 expected.
      // That is truncated if the directory ends right at the record and starts validly.
      if (remaining != 22 + comment) {
        // A record that extends beyond the end of the file while its declared central directory is
        // consistent is a truncated end record; any other length mismatch stays unknown.
        return remaining < 22 + comment && directoryEndsAtEndRecord()
            && hasExpectedDirectoryStart()
            ? result(Reason.END_RECORD_TRUNCATED) : result(Reason.UNKNOWN);
      }
      if (disk != 0 || directoryDisk != 0) return result(Reason.MULTI_DISK_UNSUPPORTED);
      if (diskEntries != entries) return result(Reason.UNKNOWN);
      // Both values are longs, so the sum cannot overflow; a directory reaching past the end
      // record is out of bounds.
      if (directoryStart + directorySize > endOffset) return result(Reason.CENTRAL_DIRECTORY_OUT_OF_BOUNDS);
      // The signature is only checked when at least one entry and 46 bytes are declared.
      if (entries > 0 && directorySize >= 46 && signatureAt(directoryStart) != CENTRAL_SIGNATURE) {
        return result(Reason.CENTRAL_DIRECTORY_SIGNATURE_INVALID);
      }
      return result(Reason.UNKNOWN);
    }

    private boolean directoryEndsAtEndRecord() {
      return directoryOffset + directoryBytes == endOffset;
    }

    private boolean hasExpectedDirectoryStart() throws IOException {
      // An empty archive that is just an end record at offset 0 counts as having the expected
      // start.
      if (directoryEntries == 0 && directoryBytes == 0
          && directoryOffset == 0 && endOffset == 0) {
        return true;
      }
      return directoryEntries > 0 && directoryBytes >= 46
          && signatureAt(directoryOffset) == CENTRAL_SIGNATURE;
    }

    private long signatureAt(long offset) throws IOException {
      // Offsets outside the file give -1, which never equals a signature constant.
      if (offset < 0 || offset > fileBytes - 4) return -1;
      byte[] data = tail;
      if (data != null && offset >= tailOffset
          && offset - tailOffset <= data.length - 4) {
        return readUnsigned32((int) (offset - tailOffset), data);
      }
      byte[] tmp = new byte[4];
      checkCancelledUnchecked();
      input.seek(offset);
      input.readFully(tmp);
      scannedBytes += 4;
      return readUnsigned32(0, tmp);
    }

    public ZipOpenFailure result(Reason reason) {
      // UNKNOWN drops the parsed directory fields, so only sizes are reported.
      if (reason == Reason.UNKNOWN) {
        return new ZipOpenFailure(reason, fileBytes, scannedBytes, -1L, -1L, -1L, -1L);
      }
      return new ZipOpenFailure(reason, fileBytes, scannedBytes,
          endOffset, directoryOffset, directoryBytes, directoryEntries);
    }
  }

  /**
   * Throws the InterruptedIOException from checkCancelled without declaring it; callers that catch
   * IOException still catch it.
   */
  public static void checkCancelledUnchecked() {
    try {
      checkCancelled();
    } catch (InterruptedIOException cancelled) {
      throw rethrow(cancelled);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
    throw (T) failure;
  }

  private static int unsigned16(byte[] d, int o) {
    return (d[o] & 0xFF) | ((d[o + 1] & 0xFF) << 8); }
  private static long unsigned32(byte[] d, int o) {
    return unsigned16(d, o) | ((long) unsigned16(d, o + 2) << 16); }
}
