package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import net.telrario.officereader.ui.tablet.TabletPreviewContent;

import org.junit.Test;

/** The tablet preview's reading of an Ichitaro text stream. */
public class JtdPreviewReaderTest {
    private static byte[] stream(byte[] body) {
        byte[] header = "SsmgV.01".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[header.length + body.length];
        System.arraycopy(header, 0, out, 0, header.length);
        System.arraycopy(body, 0, out, header.length, body.length);
        return out;
    }

    @Test
    public void controlCharactersSplitParagraphs() {
        TabletPreviewContent content = JtdPreviewReader.fromDocumentText(
                stream("日本語のテスト\rSecond line\u0000\u0000".getBytes(StandardCharsets.UTF_16BE)));
        assertEquals(2, content.blocks.size());
        assertEquals("日本語のテスト", content.blocks.get(0).text);
        assertEquals("Second line", content.blocks.get(1).text);
    }

    @Test
    public void littleEndianTextIsReadToo() {
        TabletPreviewContent content = JtdPreviewReader.fromDocumentText(
                stream("かなのテキスト".getBytes(StandardCharsets.UTF_16LE)));
        assertEquals("かなのテキスト", content.blocks.get(0).text);
    }

    @Test
    public void binaryDataGivesNoPreview() {
        byte[] junk = new byte[400];
        new Random(1).nextBytes(junk);
        assertNull(JtdPreviewReader.fromDocumentText(stream(junk)));
    }
}
