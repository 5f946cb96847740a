/*
 * Writes raw bytes to a temporary file and opens it with XsvTextReader.open, passing either a
 * chosen encoding or null to let the reader decide. read returns only the first decoded line, and
 * refused expects opening or reading to throw one exact IOException type.
 */
package net.telrario.officereader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** How the CSV reader picks the text encoding, and what it refuses. */
public class XsvTextReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * try-with-resources closes the reader even when readLine throws.
     */
    private String read(byte[] bytes, String encoding) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        try (BufferedReader reader = XsvTextReader.open(file, encoding)) {
            return reader.readLine();
        }
    }

    /**
     * fail throws an AssertionError, which is not an IOException and so escapes the catch.
     * getClass is compared exactly, so a subclass of the expected type would not pass.
     */
    private void refused(byte[] bytes, String encoding, Class<? extends IOException> type) {
        try {
            read(bytes, encoding);
            fail("read");
        } catch (IOException e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void bomOrChoiceOrUtf8DecideAndUncertainTextIsAskedFor() throws Exception {
        byte[] latin = "Ren\u00e9,Z\u00fcrich".getBytes(Charset.forName("windows-1252"));
        // The three UTF-8 mark bytes are stripped, and C3 A9 decodes to é.
        assertEquals("a,\u00e9", read(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a', ',', (byte) 0xC3, (byte) 0xA9}, null));
        // FF FE marks UTF-16LE, and each ASCII character is followed by a zero byte.
        assertEquals("a,b", read(new byte[]{(byte) 0xFF, (byte) 0xFE, 'a', 0, ',', 0, 'b', 0}, null));
        // A chosen encoding is used as given, even for bytes that are not valid UTF-8.
        assertEquals("Ren\u00e9,Z\u00fcrich", read(latin, "windows-1252"));
        // Valid UTF-8 without a mark is read as UTF-8.
        assertEquals("\u00e9t\u00e9", read("\u00e9t\u00e9".getBytes(StandardCharsets.UTF_8), null));
        // enough high bytes: a sure guess is taken, an unsure one (Western text the probers can't place) is asked for
        String cyrillic = "\u041f\u0440\u0438\u0432\u0435\u0442,\u043c\u0438\u0440,\u0433\u043e\u0440\u043e\u0434,\u041c\u043e\u0441\u043a\u0432\u0430,\u0434\u0430\u043d\u043d\u044b\u0435";
        // The 26 Cyrillic letters are each one high byte in windows-1251, enough for a sure guess.
        assertEquals(cyrillic, read(cyrillic.getBytes(Charset.forName("windows-1251")), null));
        String western = "Caf\u00e9,Z\u00fcrich,\u00c4rger,\u00d6l,\u00dcbel,Stra\u00dfe,na\u00efve,fa\u00e7ade,cr\u00e8me,br\u00fbl\u00e9e";
        // The eleven accented letters give enough high bytes to try a guess, yet the result is
        // refused with EncodingException.
        refused(western.getBytes(Charset.forName("windows-1252")), null, XsvTextReader.EncodingException.class);
        // two bytes above 0x7F that are no UTF-8: too little to guess from
        refused(latin, null, XsvTextReader.EncodingException.class);
        // UTF-16 without a BOM is not guessed
        refused("name,city\nab,cd\n".getBytes(StandardCharsets.UTF_16LE), null, XsvTextReader.EncodingException.class);
    }

    @Test
    public void binaryInputIsRefused() throws Exception {
        // 50 4B 03 04 is the ZIP local file header signature, so an archive is refused as binary.
        refused(new byte[]{0x50, 0x4B, 0x03, 0x04, 1, 2, 3}, null, XsvTextReader.BinaryInputException.class);
        // A single zero byte inside otherwise plain text is enough to refuse the input.
        refused(new byte[]{'a', ',', 0, 'b'}, null, XsvTextReader.BinaryInputException.class);
    }
}
