/*
 * Tests WordEditorCodec on a docx held as a map of zip entry names to bytes. describe lists the
 * document's runs as JSON blocks, plus table layouts. apply writes text edits keyed by run index.
 * The document built with Apache POI has two paragraphs of one run each, so it gives two blocks.
 */
package net.telrario.officereader.services.officeedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordEditorCodecTest {
    private static Map<String, byte[]> parts() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("First");
            doc.createParagraph().createRun().setText("Second");
            doc.write(out);
        }
        Map<String, byte[]> parts = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) parts.put(entry.getName(), zip.readAllBytes());
        }
        return parts;
    }

    private static JSONArray edit(String id) throws Exception {
        return new JSONArray().put(new JSONObject().put("id", id).put("text", "x"));
    }

    /** An edit must name one existing run once, as "word:<index>"; anything else refuses the whole save. */
    @Test
    public void editsThatNameNoSingleRunAreRefused() throws Exception {
        Map<String, byte[]> parts = parts();
        assertEquals(2, WordEditorCodec.describe(parts).getJSONArray("blocks").length());
        // word:2 is past the last run, word:01 has a leading zero, slide:0:0 is in another form,
        // null is no edit list at all, and the last array names word:0 twice.
        for (JSONArray bad : new JSONArray[]{edit("word:2"), edit("word:01"), edit("slide:0:0"), null,
                edit("word:0").put(new JSONObject().put("id", "word:0").put("text", "y"))}) {
            try {
                WordEditorCodec.apply(parts, bad);
                fail("accepted " + bad);
            } catch (IOException expected) {
                // Every refusal carries the same message as the exception that unsafe() builds.
                assertEquals(WordEditorCodec.unsafe().getMessage(), expected.getMessage());
            }
        }
        // A valid edit to the second run replaces its text, and describe on the result reads it
        // back.
        Map<String, byte[]> applied = WordEditorCodec.apply(parts, edit("word:1"));
        assertEquals("x", WordEditorCodec.describe(applied).getJSONArray("blocks").getJSONObject(1).getString("text"));
    }

    /** A cell whose vMerge says val="continue" continues the merge like a bare vMerge. */
    @Test
    public void anExplicitContinueExtendsAVerticalMerge() throws Exception {
        Map<String, byte[]> parts = parts();
        // Replaces the body with a one-column table of two rows: the first cell restarts a
        // vertical merge and the second continues it with an explicit val of continue.
        parts.put("word/document.xml", ("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                + "<w:body><w:tbl><w:tblGrid><w:gridCol w:w=\"2000\"/></w:tblGrid>"
                + "<w:tr><w:tc><w:tcPr><w:vMerge w:val=\"restart\"/></w:tcPr><w:p><w:r><w:t>a</w:t></w:r></w:p></w:tc></w:tr>"
                + "<w:tr><w:tc><w:tcPr><w:vMerge w:val=\"continue\"/></w:tcPr><w:p/></w:tc></w:tr>"
                + "</w:tbl><w:p/></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        JSONArray rows = WordEditorCodec.describe(parts).getJSONArray("tableLayouts").getJSONObject(0).getJSONArray("rows");
        // The first row's cell spans both rows.
        assertEquals(rows.toString(), 2, rows.getJSONObject(0).getJSONArray("cells").getJSONObject(0).getInt("rowSpan"));
    }
}
