/*
 * Writes a short text into a temporary source file and reads one range of it back.
 */
package unnamed;

import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class Utf16SourceFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRangeReadsBackItsText() throws Exception {
        try (Utf16SourceFile source = Utf16SourceFile.create(new StringReader("first\nsecond"), folder.getRoot())) {
            // "first\n" is six characters, so the range 6 to 12, with the end excluded, covers
            // exactly "second".
            assertEquals("second", source.readRange(6, 12));
        }
    }
}
