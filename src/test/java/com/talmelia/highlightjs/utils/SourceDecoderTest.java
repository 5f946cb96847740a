/*
 * Checks how SourceDecoder chooses the character set of a file that it opens as a Reader. Each
 * case writes raw bytes to a temporary file, reads back every char through read and compares the
 * result with the expected text. The cases cover a byte order mark, a charset declared in a meta
 * tag, valid UTF-8 with neither, and single-byte text that is not valid UTF-8.
 */
package com.talmelia.highlightjs.utils;

import java.io.File;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class SourceDecoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads one char at a time until -1, so the string holds exactly what the Reader yields,
     * showing whether a byte order mark was dropped.
     */
    private String read(byte[] content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content);
        StringBuilder text = new StringBuilder();
        try (Reader reader = SourceDecoder.open(file)) {
            for (int c; (c = reader.read()) != -1; ) text.append((char) c);
        }
        return text.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void byteOrderMarksChooseTheCharsetAndAreSkipped() throws Exception {
        // EF BB BF is the UTF-8 byte order mark; the é after it takes two bytes, and the mark
        // itself must not appear in the text.
        assertEquals("caf\u00e9", read(concat(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, "caf\u00e9".getBytes(StandardCharsets.UTF_8))));
        // FF FE marks UTF-16 little-endian.
        assertEquals("caf\u00e9", read(concat(new byte[]{(byte) 0xff, (byte) 0xfe}, "caf\u00e9".getBytes(StandardCharsets.UTF_16LE))));
        // With no mark at all, UTF-16 big-endian text that starts with "<?" must still decode
        // correctly.
        assertEquals("<?x?>", read("<?x?>".getBytes(StandardCharsets.UTF_16BE)));
    }

    @Test
    public void aDeclaredCharsetIsUsed() throws Exception {
        // The Cyrillic word is in windows-1251, the charset the meta tag names; those bytes are
        // not valid UTF-8.
        String page = "<meta charset=\"windows-1251\"><p>\u041f\u0440\u0438\u0432\u0435\u0442</p>";
        assertEquals(page, read(page.getBytes(Charset.forName("windows-1251"))));
    }

    @Test
    public void undeclaredTextIsUtf8WhenValidElseDetected() throws Exception {
        // Valid UTF-8 with two- and three-byte sequences and no declaration.
        assertEquals("na\u00efve \u2713", read("na\u00efve \u2713".getBytes(StandardCharsets.UTF_8)));
        String russian = "\u042d\u0442\u043e \u043f\u0440\u043e\u0441\u0442\u043e\u0439 \u0442\u0435\u043a\u0441\u0442 "
                + "\u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u043e\u043c \u044f\u0437\u044b\u043a\u0435, "
                + "\u0437\u0430\u043f\u0438\u0441\u0430\u043d\u043d\u044b\u0439 \u0432 \u043e\u0434\u043d\u043e\u0431\u0430\u0439\u0442\u043e\u0432\u043e\u0439 "
                + "\u043a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0435 \u0434\u043b\u044f \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438.\n";
        // Tripling the sentence gives the detection more single-byte text to work from, with no
        // mark and no declaration present.
        String text = russian + russian + russian;
        assertEquals(text, read(text.getBytes(Charset.forName("windows-1251"))));
    }
}
