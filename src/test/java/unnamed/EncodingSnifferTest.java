/*
 * Writes bytes to temporary files and checks EncodingSniffer.detectEncoding, given a chosen
 * encoding or null. Each test checks which charset the EncodingResult names and how many mark
 * bytes bomLength reports.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class EncodingSnifferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(byte[] content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void aChosenEncodingMustAgreeWithTheByteOrderMark() throws Exception {
        File utf16 = file(new byte[]{(byte) 0xff, (byte) 0xfe, 'a', 0});
        // The FF FE mark narrows the chosen "UTF-16" to little-endian, and bomLength counts the
        // two mark bytes.
        EncodingResult result = EncodingSniffer.detectEncoding(utf16, "UTF-16");
        assertEquals(StandardCharsets.UTF_16LE, result.charset);
        assertEquals(2, result.bomLength);
        try {
            // A single-byte encoding contradicts the UTF-16 mark, so it is refused with
            // EncodingException.
            EncodingSniffer.detectEncoding(utf16, "windows-1252");
            throw new AssertionError("accepted a conflicting encoding");
        } catch (EncodingException expected) {
        }
    }

    @Test
    public void utf16WithoutAMarkIsKnownByItsZeroBytes() throws Exception {
        // ASCII text in UTF-16LE has a zero in every second byte, which identifies it here without
        // a mark.
        EncodingResult result = EncodingSniffer.detectEncoding(file("plain words here".getBytes(StandardCharsets.UTF_16LE)), null);
        assertEquals(StandardCharsets.UTF_16LE, result.charset);
        assertEquals(0, result.bomLength);
    }

    @Test
    public void anXmlDeclarationNamesTheEncoding() throws Exception {
        assertEquals("ISO-8859-2", EncodingSniffer.detectEncoding(
                file("<?xml version=\"1.0\" encoding=\"iso-8859-2\"?><a/>".getBytes(StandardCharsets.US_ASCII)), null).charset.name());
    }
}
