/*
 * Writes a file made of a byte-order mark followed by encoded text and opens it through
 * WindowedTextEditorStore.open with a sessions folder beside it. The test then checks the charset
 * chosen, the text of page 0, the bytes written by save, and resuming the session from its
 * directory name.
 */
package net.telrario.officereader.ui.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A byte-order mark picks the encoding and is kept on save, and the session resumes; marks that the UTF-16 handling would misread (UTF-32) are refused. */
public class WindowedTextEditorStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call writes a new file under the temporary root, while all stores share one sessions
     * folder.
     */
    private WindowedTextEditorStore open(String name, byte[] mark, byte[] text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(mark);
        bytes.write(text);
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), bytes.toByteArray());
        return WindowedTextEditorStore.open(file, new File(folder.getRoot(), "sessions"));
    }

    @Test
    public void marksPickTheEncodingAndAreKeptOnSaveAndResume() throws Exception {
        byte[] utf8Mark = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        WindowedTextEditorStore store = open("marked.txt", utf8Mark, "caf\u00e9\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(StandardCharsets.UTF_8, store.charset);
        // Page 0 comes back without the mark, so the mark is not part of the editable text.
        assertEquals("caf\u00e9\n", store.readPage(0));
        store.replacePage(0, "th\u00e9\n");
        store.save();
        // The expected bytes are the three mark bytes, then "th", then é as C3 A9, then the
        // newline, so save writes the mark back before the new page text.
        assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 't', 'h', (byte) 0xC3, (byte) 0xA9, '\n'},
                Files.readAllBytes(store.sourceFile.toPath()));
        // The session is taken up again after the editor is recreated.
        store = WindowedTextEditorStore.resume(store.sourceFile, new File(folder.getRoot(), "sessions"), store.sessionDirectory().getName());
        assertEquals("th\u00e9\n", store.readPage(0));

        store = open("wide.txt", new byte[] {(byte) 0xFF, (byte) 0xFE}, "caf\u00e9\n".getBytes(StandardCharsets.UTF_16LE));
        assertEquals(StandardCharsets.UTF_16LE, store.charset);
        assertEquals("caf\u00e9\n", store.readPage(0));

        // FF FE 00 00 begins with the same two bytes as the UTF-16LE mark used above, so open has
        // to look past them and throw EncodingException instead of opening the file as UTF-16LE.
        assertThrows(WindowedTextEditorStore.EncodingException.class, () -> open("utf32.txt",
                new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 0}, "caf\u00e9\n".getBytes("UTF-32LE")));
    }
}
