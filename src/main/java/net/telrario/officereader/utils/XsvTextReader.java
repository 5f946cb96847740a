/*
 * Reads up to 65537 leading bytes of a file and uses them to reject binary content and settle on
 * one charset. It then pushes them back so the returned reader decodes from the start of the file,
 * after any BOM. The charset comes from one of three sources, in this order: the caller's explicit
 * name (checked against any BOM), the BOM, or detection. Before detection, the code also screens
 * for BOM-less UTF-16 and raw control bytes. Whichever charset is picked must strictly decode the
 * head through validateDecoding, and that same check, via checkTextChar, is what rejects binary
 * characters. On any failure the file stream is closed before the exception propagates.
 */
package net.telrario.officereader.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import unnamed.CharsetCodec;
import unnamed.Codec;
import unnamed.EncodingGuesser;
import unnamed.PrintJobHolder;
import unnamed.WrappingReader;

/**
 * Opens character-delimited text (CSV/TSV/SSV) for reading.
 *
 * <p>The encoding is chosen strictly: a selected or BOM encoding is validated against the data,
 * and a guessed encoding is accepted only when it decodes the sampled head. There is no fallback
 * decode; an encoding that fails is an error.
 *
 * <p>Binary-only signatures (ZIP, OLE, PDF, images, …) and decoded binary control characters are
 * rejected. A BOM is stripped; BOM-less UTF-16 is recognized but never guessed.
 */
public final class XsvTextReader {
    public static class BinaryInputException extends IOException {
        public BinaryInputException(String message) {
            super(message);
        }
    }

    public static class EncodingException extends IOException {
        public EncodingException(String message) {
            super(message);
        }

        public EncodingException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static BufferedReader open(File file, String explicitEncoding) throws IOException {
        // The pushback capacity equals the head size, so every byte read here can be unread at the
        // end.
        PushbackInputStream stream = new PushbackInputStream(new FileInputStream(file), 65537);
        try {
            byte[] head = new byte[65537];
            int n = 0;
            boolean eof = false;
            // A single read may return fewer bytes than asked, so reading loops until the head is
            // full or the file ends. eof is true only when the whole file fits in the head.
            while (n < head.length) {
                int read = stream.read(head, n, head.length - n);
                if (read == -1) {
                    eof = true;
                    break;
                }
                n += read;
            }

            // Reject well-known binary formats by their leading signature bytes.
            rejectBinarySignatures(n, head);
            PrintJobHolder bom = detectBom(n, head);

            Charset charset;
            if (explicitEncoding != null) {
                charset = lookupCharset(explicitEncoding);
                // When a BOM exists it still decides the result, because checkBomCharset returns
                // the BOM's charset.
                if (bom != null) {
                    charset = checkBomCharset(charset, bom);
                }
            } else if (bom != null) {
                charset = lookupCharset((String) bom.second);
            } else if (looksLikeUtf16NoBom(head, n, eof, StandardCharsets.UTF_16LE)
                    || looksLikeUtf16NoBom(head, n, eof, StandardCharsets.UTF_16BE)) {
                // UTF-16 without a BOM and without an explicit choice is too ambiguous to
                // guess, so the user must name the encoding.
                throw new EncodingException(
                        "This may be UTF-16 text without a BOM. Choose UTF-16LE or UTF-16BE.");
            } else {
                // Reject raw control bytes before guessing the encoding.
                for (int i = 0; i < n; i++) {
                    int value = head[i] & 0xFF;
                    if (value < 0x20 || value == 0x7F) {
                        checkTextChar(value);
                    }
                }
                charset = detectCharset(n, head, eof);
            }

            // Skips the BOM, for example 3 bytes for a UTF-8 BOM, so it is neither validated nor
            // pushed back and the reader starts after it.
            int offset = bom != null ? bom.first : 0;
            int length = n - offset;
            // A CharacterCodingException from this check propagates as it is rather than as an
            // EncodingException.
            validateDecoding(head, offset, length, eof, charset);
            stream.unread(head, offset, length);
            // REPORT makes bad bytes later in the file raise an error while reading, instead of
            // being replaced.
            return new BufferedReader(new WrappingReader(new InputStreamReader(stream,
                    charset.newDecoder()
                            .onMalformedInput(CodingErrorAction.REPORT)
                            .onUnmappableCharacter(CodingErrorAction.REPORT))));
        } catch (IOException | RuntimeException e) {
            try {
                stream.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    /**
     * Counts 2-byte units whose high byte is zero. It needs at least 4 text units and one comma,
     * tab, space or semicolon, and then a strict decode of the head. For example, "a,b\n" in
     * UTF-16LE gives 4 text units and 1 delimiter. A trailing odd byte is not counted, but with
     * eof true it makes the decode fail.
     */
    public static boolean looksLikeUtf16NoBom(byte[] head, int length, boolean eof, Charset candidate) {
        int textUnits = 0;
        int xsvUnits = 0;
        boolean high = candidate.equals(StandardCharsets.UTF_16LE);
        for (int i = 0; i + 1 < length; i += 2) {
            int highByte = head[i + (high ? 1 : 0)] & 0xFF;
            int lowByte = head[i + (high ? 0 : 1)] & 0xFF;
            if (highByte == 0 && ((lowByte >= 0x20 && lowByte <= 0x7E)
                    || lowByte == 0x09 || lowByte == 0x0D || lowByte == 0x0A)) {
                textUnits++;
            }
            if (highByte == 0 && (lowByte == 0x2C || lowByte == 0x09
                    || lowByte == 0x20 || lowByte == 0x3B)) {
                xsvUnits++;
            }
        }
        if (textUnits < 4 || xsvUnits < 1) {
            return false;
        }
        try {
            validateDecoding(head, 0, length, eof, candidate);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only leading bytes are compared, and a signature longer than the head is skipped.
     */
    public static void rejectBinarySignatures(int length, byte[] head) throws BinaryInputException {
        if (startsWithBytes(new int[]{0x60, 0x0E, 0x82, 0x01, 0x0A, 0x80, 0x03, 0x00, 0xC0}, head, length)
                || startsWithBytes(new int[]{0x50, 0x4B, 0x03, 0x04}, head, length)
                || startsWithBytes(new int[]{0x50, 0x4B, 0x05, 0x06}, head, length)
                || startsWithBytes(new int[]{0x50, 0x4B, 0x07, 0x08}, head, length)
                || startsWithBytes(new int[]{0x25, 0x50, 0x44, 0x46, 0x2D}, head, length)
                || startsWithBytes(new int[]{0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1}, head, length)
                || startsWithBytes(new int[]{0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A}, head, length)
                || startsWithBytes(new int[]{0xFF, 0xD8, 0xFF}, head, length)
                || startsWithBytes(new int[]{0x47, 0x49, 0x46, 0x38, 0x37, 0x61}, head, length)
                || startsWithBytes(new int[]{0x47, 0x49, 0x46, 0x38, 0x39, 0x61}, head, length)
                || startsWithBytes(new int[]{0x1F, 0x8B}, head, length)
                || startsWithBytes(new int[]{0x37, 0x7A, 0xBC, 0xAF, 0x27, 0x1C}, head, length)
                || startsWithBytes(new int[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07}, head, length)) {
            throw new BinaryInputException("This is a binary document, not CSV/TSV/SSV text.");
        }
    }

    /**
     * Returns the BOM length and its charset name. The 4-byte patterns are tested first because FF
     * FE 00 00 also begins with the 2-byte FF FE.
     */
    public static PrintJobHolder detectBom(int length, byte[] head) {
        if (startsWithBytes(new int[]{0xFF, 0xFE, 0x00, 0x00}, head, length)) {
            return new PrintJobHolder(4, "UTF-32LE");
        }
        if (startsWithBytes(new int[]{0x00, 0x00, 0xFE, 0xFF}, head, length)) {
            return new PrintJobHolder(4, "UTF-32BE");
        }
        if (startsWithBytes(new int[]{0xEF, 0xBB, 0xBF}, head, length)) {
            return new PrintJobHolder(3, StandardCharsets.UTF_8.name());
        }
        if (startsWithBytes(new int[]{0xFF, 0xFE}, head, length)) {
            return new PrintJobHolder(2, StandardCharsets.UTF_16LE.name());
        }
        if (startsWithBytes(new int[]{0xFE, 0xFF}, head, length)) {
            return new PrintJobHolder(2, StandardCharsets.UTF_16BE.name());
        }
        return null;
    }

    public static Charset lookupCharset(String name) throws EncodingException {
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            // Charset.forName signals illegal and unsupported names with IllegalArgumentException
            // subclasses, which are wrapped here as an EncodingException.
            throw new EncodingException("Unsupported text encoding: " + name, e);
        }
    }

    /**
     * For example, an explicit UTF-16 with an FF FE BOM returns UTF-16LE, while an explicit UTF-8
     * or UTF-16BE with that BOM is rejected.
     */
    public static Charset checkBomCharset(Charset explicitCharset, PrintJobHolder pair)
            throws EncodingException {
        String bomName = (String) pair.second;
        Charset bomCharset = lookupCharset(bomName);
        String explicitName = explicitCharset.name();
        // A generic UTF-16/UTF-32 choice accepts either byte order of its BOM; the BOM's own
        // charset is used because the BOM bytes are stripped before decoding.
        if (!explicitCharset.equals(bomCharset)
                && (!"UTF-16".equalsIgnoreCase(explicitName) || !bomName.startsWith("UTF-16"))
                && (!"UTF-32".equalsIgnoreCase(explicitName) || !bomName.startsWith("UTF-32"))) {
            throw new EncodingException("The selected encoding conflicts with the file's "
                    + bomName + " BOM.");
        }
        return bomCharset;
    }

    /**
     * Pure ASCII passes the first UTF-8 check. Only CharacterCodingException is swallowed there,
     * so a BinaryInputException from checkTextChar still propagates.
     */
    public static Charset detectCharset(int length, byte[] head, boolean eof)
            throws IOException {
        // Strict UTF-8 first: every candidate below must be explicitly confirmed.
        try {
            validateDecoding(head, 0, length, eof, StandardCharsets.UTF_8);
            return StandardCharsets.UTF_8;
        } catch (CharacterCodingException ignored) {
        }

        int highByteCount = 0;
        for (int i = 0; i < length; i++) {
            // Negative signed bytes are the values 0x80 to 0xFF. Fewer than 8 of them in a head
            // that is not UTF-8 is too little evidence to guess from.
            if (head[i] < 0) {
                highByteCount++;
            }
        }
        if (highByteCount < 8) {
            throw new EncodingException("The text encoding is uncertain. Choose the encoding used to save this file.");
        }
        EncodingGuesser detector = new EncodingGuesser();
        detector.setInput(length, head);
        detector.guess();
        String name = detector.charsetName;
        if (name == null) {
            throw new EncodingException("The text encoding is uncertain. Choose the encoding used to save this file.");
        }
        // The guess is accepted only when one of the codecs confirms it with high confidence.
        if (!matchesDetectedCharset(new CharsetCodec((byte) 0), name, head, length)
                && !matchesDetectedCharset(new CharsetCodec((byte) 1), name, head, length)) {
            throw new EncodingException("The text encoding is uncertain. Choose the encoding used to save this file.");
        }

        // A reported EUC-KR is decoded as MS949 instead, which must then pass the strict decode
        // like any other guess.
        String charsetName = "EUC-KR".equalsIgnoreCase(name) ? "MS949" : name;
        Charset charset = lookupCharset(charsetName);
        try {
            validateDecoding(head, 0, length, eof, charset);
            return charset;
        } catch (CharacterCodingException e) {
            throw new EncodingException("The detected encoding does not match this file. "
                    + "Choose its text encoding.", e);
        }
    }

    /**
     * The codec analyses the head and is then asked for its block size, name and threshold. It
     * confirms only if the name matches case-insensitively, the block size is not 3 and the
     * threshold reaches 0.8.
     */
    public static boolean matchesDetectedCharset(
            Codec codec,
            String name,
            byte[] head,
            int length) {
        codec.process(length, head);
        return codec.getBlockSize() != 3
                && name.equalsIgnoreCase(codec.getName())
                && codec.getThreshold() >= 0.8F;
    }

    /**
     * Bytes are masked to 0 to 255 so they compare with the unsigned signature values, and a head
     * shorter than the signature never matches.
     */
    public static boolean startsWithBytes(int[] signature, byte[] head, int length) {
        if (length < signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if ((head[i] & 0xFF) != signature[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes in chunks of 2048 chars and passes every decoded char to checkTextChar. Chars
     * decoded before a coding error are checked first, so a binary character can be reported
     * instead of that error. Overflow loops for the next chunk. Underflow ends the check: with eof
     * false, an incomplete sequence cut off at the end of the head is left undecoded rather than
     * reported.
     */
    public static void validateDecoding(byte[] data, int offset, int length, boolean eof, Charset charset)
            throws IOException {
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        ByteBuffer input = ByteBuffer.wrap(data, offset, length);
        CharBuffer output = CharBuffer.allocate(2048);
        while (true) {
            CoderResult result = decoder.decode(input, output, eof);
            ((Buffer) output).flip();
            while (output.hasRemaining()) {
                checkTextChar(output.get());
            }
            ((Buffer) output).clear();
            if (result.isError()) {
                result.throwException();
            }
            if (result.isUnderflow()) {
                return;
            }
        }
    }

    /**
     * Rejects ISO control characters (U+0000 to U+001F and U+007F to U+009F) except tab, LF, CR
     * and form feed, and also rejects U+FFFE and U+FFFF.
     */
    public static void checkTextChar(int unit) throws BinaryInputException {
        boolean allowed = !Character.isISOControl(unit)
                || unit == '\t' || unit == '\n' || unit == '\r' || unit == '\f';
        if (!allowed || unit == 0xFFFE || unit == 0xFFFF) {
            throw new BinaryInputException("This file contains binary data, not CSV/TSV/SSV text.");
        }
    }
}
