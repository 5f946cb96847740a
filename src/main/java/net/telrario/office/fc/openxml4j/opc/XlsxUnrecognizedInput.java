/*
 * Records that a spreadsheet file does not start like a ZIP package and, when the whole file's
 * bytes were kept, which text encoding they decode as. ZipOpenFailureProbe builds it either from
 * those bytes or from sizes alone. from and forViewer later recover it as the single suppressed
 * exception of a plain ZipException. readPlainText reuses the same encoding choice and readability
 * test to return a small file's text.
 */
package net.telrario.office.fc.openxml4j.opc;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipException;

import net.telrario.office.util.ZipOpenFailure;

import unnamed.Cancellation;

/**
 * Failure for a spreadsheet file whose header is not a ZIP header. Records the text encoding when the
 * bytes decode as readable text.
 */
public final class XlsxUnrecognizedInput extends ZipOpenFailure {
  /**
   * Charset name when the bytes were readable text; null when they were not, or when only sizes
   * were known.
   */
  private final String textEncoding;

  public XlsxUnrecognizedInput(long fileBytes, long scannedBytes) {
    // No bytes are kept, so the encoding stays null; the four -1 values leave the end-record and
    // directory fields unset.
    super(Reason.UNRECOGNIZED_HEADER, fileBytes, scannedBytes, -1L, -1L, -1L, -1L);
    textEncoding = null;
  }

  public XlsxUnrecognizedInput(byte[] data) {
    super(Reason.UNRECOGNIZED_HEADER, data.length, data.length, -1L, -1L, -1L, -1L);
    Charset charset = encoding(data);
    CharBuffer text = decode(data, charset);
    // For example, ten plain ASCII bytes decode as UTF-8 and give "UTF-8", while bytes containing
    // a control character give null.
    textEncoding = text == null ? null : charset.name();
  }

  /**
   * Decodes the bytes and returns them only if they look like readable text. Rejects a bare "PK" prefix,
   * control characters other than tab and line breaks, and Unicode noncharacters.
   */
  private static CharBuffer decode(byte[] data, Charset charset) {
    // A lone "P" or a bare two-byte "PK" is rejected before decoding; longer data starting with
    // these letters is still decoded.
    if (data.length <= 2 && data.length > 0 && data[0] == 'P'
        && (data.length == 1 || data[1] == 'K')) {
      return null;
    }
    CharBuffer text;
    try {
      // A fresh decoder reports malformed or unmappable input by throwing, so invalid byte
      // sequences give null rather than replacement characters.
      text = charset.newDecoder().decode(ByteBuffer.wrap(data));
    } catch (CharacterCodingException e) {
      return null;
    }
    // A leading byte order mark is skipped by moving the position; length and charAt below then
    // count from after it.
    if (text.hasRemaining() && text.charAt(0) == '\uFEFF') {
      ((Buffer) text).position(1);
    }
    boolean readable = false;
    for (int i = 0; i < text.length(); ) {
      int code = Character.codePointAt(text, i);
      if ((Character.isISOControl(code) && code != '\n' && code != '\r' && code != '\t')
          || (code & 0xFFFF) >= 0xFFFE
          || (code >= 0xFDD0 && code <= 0xFDEF)) {
        return null;
      }
      // Text made only of whitespace, space separators or format characters, such as a lone byte
      // order mark, is not readable.
      if (!Character.isWhitespace(code)
          && !Character.isSpaceChar(code)
          && Character.getType(code) != Character.FORMAT) {
        readable = true;
      }
      i += Character.charCount(code);
    }
    return readable ? text : null;
  }

  private static Charset encoding(byte[] data) {
    // Only a UTF-16 byte order mark switches away from UTF-8; the mark itself decodes to U+FEFF
    // and is skipped in decode.
    if (data.length >= 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xFE) {
      return StandardCharsets.UTF_16LE;
    }
    if (data.length >= 2 && data[0] == (byte) 0xFE && data[1] == (byte) 0xFF) {
      return StandardCharsets.UTF_16BE;
    }
    return StandardCharsets.UTF_8;
  }

  private static void checkCancelled() throws InterruptedIOException {
    if (!Thread.currentThread().isInterrupted()) {
      return;
    }
    Cancellation.throwCancelled("Text preview cancelled");
  }

  /**
   * Returns the marker only for the four spreadsheet types, and for files above MAX_END_SCAN_BYTES
   * only when the type is xlsx.
   */
  public static XlsxUnrecognizedInput forViewer(Throwable failure, String type) {
    if (!supportsFormat(type)) {
      return null;
    }
    XlsxUnrecognizedInput result = from(failure);
    if (result == null) {
      return null;
    }
    if (result.getFileBytes() <= ZipOpenFailureProbe.MAX_END_SCAN_BYTES
        || "xlsx".equalsIgnoreCase(type)) {
      return result;
    }
    // Files larger than the scanned tail are only offered for the xlsx type.
    return null;
  }

  /**
   * Reads a small file as text. Returns null if the file is missing, empty or larger than the scanned
   * tail, changes while being read, or does not decode as readable text.
   */
  public static String readPlainText(File file) throws IOException {
    checkCancelled();
    if (file == null || !file.isFile()) {
      return null;
    }
    // Length and modification time are compared again after reading, so a file changed meanwhile
    // yields null instead of mixed content.
    long observed = file.lastModified();
    try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
      long length = input.length();
      if (length <= 0 || length > ZipOpenFailureProbe.MAX_END_SCAN_BYTES) {
        return null;
      }
      byte[] data = new byte[(int) length];
      input.readFully(data);
      checkCancelled();
      if (input.length() != length || file.lastModified() != observed) {
        return null;
      }
      CharBuffer text = decode(data, encoding(data));
      return text == null ? null : text.toString();
    }
  }

  public static XlsxUnrecognizedInput from(Throwable failure) {
    // Only an exact ZipException with no cause qualifies, and it must carry exactly one suppressed
    // exception of this type.
    if (failure == null || failure.getClass() != ZipException.class
        || failure.getCause() != null) {
      return null;
    }
    Throwable[] suppressed = failure.getSuppressed();
    return suppressed.length == 1 && suppressed[0] instanceof XlsxUnrecognizedInput
        ? (XlsxUnrecognizedInput) suppressed[0]
        : null;
  }

  public static boolean supportsFormat(String format) {
    return "xlsx".equalsIgnoreCase(format)
        || "xlsm".equalsIgnoreCase(format)
        || "xltx".equalsIgnoreCase(format)
        || "xltm".equalsIgnoreCase(format);
  }

  public String getTextEncoding() {
    return textEncoding;
  }
}
