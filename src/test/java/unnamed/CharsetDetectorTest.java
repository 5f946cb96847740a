/*
 * Feeds CharsetDetector two chunks, calls finish, and reads detectedCharset.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CharsetDetectorTest {
    @Test
    public void anEscapeSequenceSplitAcrossChunksIsStillRecognised() {
        CharsetDetector detector = new CharsetDetector();
        // The first chunk ends with ESC $ and the second starts with B, so the escape sequence is
        // split between two feed calls and must be recognised across them.
        byte[] first = "plain text \u001b$".getBytes(StandardCharsets.US_ASCII);
        byte[] second = "B$3$s$K$A$O\u001b(B".getBytes(StandardCharsets.US_ASCII);
        // feed takes the byte count first, then the buffer.
        detector.feed(first.length, first);
        detector.feed(second.length, second);
        detector.finish();
        assertEquals("ISO-2022-JP", detector.detectedCharset);
    }
}
