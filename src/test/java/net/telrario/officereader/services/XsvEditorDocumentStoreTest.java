/*
 * Exercises XsvEditorDocumentStore's read, cell replacement, cell encoding and save. The
 * LoadedDocument that read returns is passed back to save. save keeps the file's byte order mark.
 * It refuses text that would not parse again, text whose delimiter doesn't match the target's
 * extension, and a file that changed on disk since it was read.
 */
package net.telrario.officereader.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the CSV/TSV editor writes back, and the saves it refuses. */
public class XsvEditorDocumentStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The UTF-8 byte order mark.
     */
    private static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    /**
     * Writes the head bytes and then the UTF-8 text, so a file can start with or without a BOM.
     */
    private File write(String name, byte[] head, String text) throws Exception {
        File file = folder.newFile(name);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        Files.write(file.toPath(), all);
        return file;
    }

    @Test
    public void anEditedCellIsQuotedForItsDelimiterAndTheSaveKeepsTheBom() throws Exception {
        File csv = write("people.csv", BOM, "Name,City\r\nAlice,\"Paris\"\r\n");
        XsvEditorDocumentStore.LoadedDocument loaded = XsvEditorDocumentStore.read(csv);
        // Row 1, column 1: Paris becomes Rome, still quoted as the original cell was.
        String source = XsvEditorDocumentStore.replaceCellSource(loaded.getSource(), 1, 1, "Rome", ',');
        // The new text holds a comma and quotes, so it is wrapped in quotes with each inner quote
        // doubled.
        source = XsvEditorDocumentStore.replaceCellSource(source, 1, 0, "Bob, \"Jr\"", ',');
        // Row 0 has no column 3 yet, so an empty column 2 is padded in before Note.
        source = XsvEditorDocumentStore.replaceCellSource(source, 0, 3, "Note", ',');
        // The CRLF line ends of the source are kept.
        assertEquals("Name,City,,Note\r\n\"Bob, \"\"Jr\"\"\",\"Rome\"\r\n", source);
        XsvEditorDocumentStore.save(csv, loaded, source);
        byte[] saved = Files.readAllBytes(csv.toPath());
        // The first three bytes of the saved file are still the BOM, and the rest is exactly the
        // edited source.
        assertArrayEquals(BOM, java.util.Arrays.copyOf(saved, 3));
        assertEquals(source, new String(saved, 3, saved.length - 3, StandardCharsets.UTF_8));
        // in tab-separated text a comma needs no quotes
        assertEquals("a,b", XsvEditorDocumentStore.encodeCell("a,b", '\t', false));
        // A tab inside a tab-separated cell does need quotes.
        assertEquals("\"a\tb\"", XsvEditorDocumentStore.encodeCell("a\tb", '\t', false));
    }

    @Test
    public void savesThatWouldLoseTextAreRefusedAndTheFileIsLeftAsItWas() throws Exception {
        String text = "Name,City\nAlice,Paris\n";
        // An empty head, so this file has no BOM.
        File csv = write("people.csv", new byte[0], text);
        XsvEditorDocumentStore.LoadedDocument loaded = XsvEditorDocumentStore.read(csv);
        // text that would not load again: an unclosed quote, a quote inside a bare cell
        assertThrows(XsvEditorDocumentStore.UnsupportedDocumentException.class,
                () -> XsvEditorDocumentStore.save(csv, loaded, "Name,City\nAlice,\"Paris\n"));
        assertThrows(XsvEditorDocumentStore.UnsupportedDocumentException.class,
                () -> XsvEditorDocumentStore.save(csv, loaded, "Name,City\nAl\"ice,Paris\n"));
        // a CSV's text under a .tsv name
        File tsv = folder.newFile("people.tsv");
        assertThrows(XsvEditorDocumentStore.UnsupportedDocumentException.class,
                () -> XsvEditorDocumentStore.save(tsv, loaded, text));
        // None of the refused saves touched the file on disk.
        assertEquals(text, new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
        // the file changed on disk since it was opened: the other change is kept
        Files.write(csv.toPath(), "Name,City\nAlice,Oslo\n".getBytes(StandardCharsets.UTF_8));
        // The file's text now differs from what read returned, so save throws ConflictException
        // instead of overwriting it.
        assertThrows(XsvEditorDocumentStore.ConflictException.class,
                () -> XsvEditorDocumentStore.save(csv, loaded, "Name,City\nAlice,Rome\n"));
        assertEquals("Name,City\nAlice,Oslo\n", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
    }
}
