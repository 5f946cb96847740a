/*
 * Chooses a charset for a file and returns a buffered Reader over it, placed after any byte order
 * mark. open tries these steps in order: byte order marks and unmarked UTF-16 "<?", then an XML or
 * HTML charset declaration in the first 8 KiB, then a strict decode of the whole file as UTF-8,
 * then universalchardet detection with UTF-8 as the fallback. Each step runs only while no charset
 * has been found, so an earlier match always wins. checkCancelled is polled in the long loops here
 * and in the document and highlighter loops, so interrupting the thread stops them.
 */
package com.talmelia.highlightjs.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

import unnamed.CancellationChecks;

public final class SourceDecoder {

    /**
     * Group 1 captures the charset name from an XML declaration at the very start (after
     * whitespace) or from a meta charset attribute anywhere in the scanned text; [^>]{0,1000}
     * keeps each match inside one tag and caps backtracking.
     */
    private static final Pattern DECLARATION = Pattern.compile("(?:\\A\\s*<\\?xml\\b[^>]{0,1000}?\\bencoding\\s*=\\s*['\"]|<meta\\b[^>]{0,1000}?\\bcharset\\s*=\\s*['\"]?)([a-zA-Z0-9_.-]+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private SourceDecoder() {
    }

    /**
     * isInterrupted does not clear the flag, so later checks in the same thread see it too.
     */
    public static void checkCancelled() throws InterruptedIOException {
        if (!Thread.currentThread().isInterrupted()) return;
        CancellationChecks.cancelled("Source load cancelled");
    }

    /**
     * Decodes the whole file with REPORT actions, so the first malformed sequence ends the pass
     * with false; a file read to the end without error, even an empty one, counts as UTF-8.
     */
    private static boolean isUtf8(File file) throws IOException {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try (Reader in = new InputStreamReader(new FileInputStream(file), decoder)) {
            char[] buffer = new char[16 * 1024];
            while (in.read(buffer) != -1) checkCancelled();
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    public static Reader open(File file) throws IOException {
        // Only this prefix is used to find marks and declarations; the array is reused later as
        // the detector's read buffer.
        byte[] prefix = new byte[65536];
        int read;
        try (InputStream raw = new FileInputStream(file)) {
            read = raw.read(prefix);
        }
        // An empty file reads -1; treating that as 0 bytes makes every length check below fail
        // cleanly.
        if (read < 0) read = 0;

        // Byte order marks first, then UTF-16 "<?" without a mark.
        Charset charset = null;
        int skip = 0;
        // UTF-32LE has to be tested before UTF-16LE because its mark FF FE 00 00 begins with the
        // UTF-16LE mark FF FE.
        if (read >= 4 && prefix[0] == 0 && prefix[1] == 0 && prefix[2] == (byte) 0xfe && prefix[3] == (byte) 0xff) {
            charset = Charset.forName("UTF-32BE");
            skip = 4;
        } else if (read >= 4 && prefix[0] == (byte) 0xff && prefix[1] == (byte) 0xfe && prefix[2] == 0 && prefix[3] == 0) {
            charset = Charset.forName("UTF-32LE");
            skip = 4;
        } else if (read >= 3 && prefix[0] == (byte) 0xef && prefix[1] == (byte) 0xbb && prefix[2] == (byte) 0xbf) {
            charset = StandardCharsets.UTF_8;
            skip = 3;
        } else if (read >= 2 && prefix[0] == (byte) 0xff && prefix[1] == (byte) 0xfe) {
            charset = StandardCharsets.UTF_16LE;
            skip = 2;
        } else if (read >= 2 && prefix[0] == (byte) 0xfe && prefix[1] == (byte) 0xff) {
            charset = StandardCharsets.UTF_16BE;
            skip = 2;
        } else if (read >= 4 && prefix[0] == 0 && prefix[1] == '<' && prefix[2] == 0 && prefix[3] == '?') {
            charset = StandardCharsets.UTF_16BE;
        } else if (read >= 4 && prefix[0] == '<' && prefix[1] == 0 && prefix[2] == '?' && prefix[3] == 0) {
            charset = StandardCharsets.UTF_16LE;
        }

        if (charset == null) {
            // ISO-8859-1 maps each byte to one char, so an ASCII declaration is found whatever the
            // real encoding.
            String header = new String(prefix, 0, Math.min(read, 8 * 1024), StandardCharsets.ISO_8859_1);
            Matcher matcher = DECLARATION.matcher(header);
            if (matcher.find()) {
                try {
                    // EUC-KR is replaced by MS949; an unsupported or illegal name throws
                    // IllegalArgumentException and leaves charset null for the next steps.
                    charset = Charset.forName("EUC-KR".equalsIgnoreCase(matcher.group(1)) ? "MS949" : matcher.group(1));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        // Runs only when the prefix gave no answer, and reads the entire file.
        if (charset == null && isUtf8(file)) charset = StandardCharsets.UTF_8;

        if (charset == null) {
            UniversalDetector detector = new UniversalDetector(null);
            try (InputStream in = new FileInputStream(file)) {
                int next;
                // Stops feeding data as soon as the detector reports it is done, without reading
                // the rest.
                while (!detector.isDone() && (next = in.read(prefix)) != -1) {
                    checkCancelled();
                    detector.handleData(prefix, 0, next);
                }
            }
            detector.dataEnd();
            String detected = detector.getDetectedCharset();
            if ("EUC-KR".equalsIgnoreCase(detected)) detected = "MS949";
            try {
                // No guess, or a name the JVM does not know, falls back to UTF-8.
                charset = detected == null ? StandardCharsets.UTF_8 : Charset.forName(detected);
            } catch (IllegalArgumentException e) {
                charset = StandardCharsets.UTF_8;
            }
        }

        checkCancelled();
        InputStream in = new FileInputStream(file);
        try {
            // Drops the mark counted in skip, e.g. 3 bytes for the UTF-8 mark, so the Reader never
            // returns it as a char.
            for (int i = 0; i < skip; i++) in.read();
            return new BufferedReader(new InputStreamReader(in, charset), 16 * 1024);
        } catch (RuntimeException | IOException e) {
            in.close();
            throw e;
        }
    }
}
