/*
 * Writes a raw message to a temporary file and parses it with EmlParser.parse, with the temporary
 * root as the folder where decoded parts are written. The tests then read the EmlParsingModel
 * fields: body and htmlBody, subject, the inline image and resource maps, and the attachment paths
 * and names.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.ralderen.emlparser.EmlParsingModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmlParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ISO-8859-1 maps each char below 256 to one byte, so the parser receives the message byte for
     * byte as written.
     */
    private EmlParsingModel parse(String mail) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), mail.getBytes(StandardCharsets.ISO_8859_1));
        return EmlParser.parse(file, folder.getRoot()).model;
    }

    @Test
    public void plainBodyIsDecodedFromQuotedPrintableInItsCharsetAndLeftAsText() throws Exception {
        EmlParsingModel model = parse("Subject: QP\r\nContent-Type: text/plain; charset=iso-8859-1\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\n\r\ncaf=E9 <b> soft=\r\nbreak\r\n");
        // With text/plain, htmlBody stays false, so <b> is not treated as markup.
        assertFalse(model.htmlBody);
        assertEquals("caf\u00e9 <b> softbreak\r\n", model.body);
    }

    @Test
    public void htmlAlternativeWinsAndHeadersAreUnfoldedAndDecoded() throws Exception {
        // The subject is folded onto a line that starts with a space. In the Q word an underscore
        // is a space, giving "café au". The blank between two adjacent encoded words is dropped,
        // so the B word's "lait" follows directly as "aulait", then " today".
        EmlParsingModel model = parse("Subject: =?UTF-8?Q?caf=C3=A9_au?=\r\n =?ISO-8859-1?B?bGFpdA==?= today\r\n"
                + "Content-Type: multipart/alternative; boundary=\"alt\"\r\n\r\n"
                + "--alt\r\nContent-Type: text/plain\r\n\r\nplain\r\n"
                + "--alt\r\nContent-Type: text/html; charset=utf-8\r\n\r\n<p>rich</p>\r\n--alt--\r\n");
        assertEquals("caf\u00e9 aulait today", model.subject);
        // Of the two alternative parts, the text/html one becomes the body.
        assertTrue(model.htmlBody);
        assertTrue(model.body, model.body.startsWith("<p>rich</p>"));
    }

    @Test
    public void inlineImagesAndAttachmentsAreWrittenDecoded() throws Exception {
        // The related HTML part refers to cid:logo@x, the PNG part carries that Content-ID in
        // angle brackets, and the base64 attachment has an encoded file name.
        EmlParsingModel model = parse("Content-Type: multipart/related; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: text/html\r\n\r\n<img src=\"cid:logo@x\">\r\n"
                + "--b\r\nContent-Type: image/png\r\nContent-ID: <logo@x>\r\nContent-Transfer-Encoding: base64\r\n\r\niVBORw==\r\n"
                + "--b\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"=?UTF-8?B?w7xiZXIudHh0?=\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\naGVsbG8=\r\n--b--\r\n");
        // inlineImages is keyed by the Content-ID without its angle brackets, and its value is the
        // key into resourceTypes and resourceFiles.
        String image = model.inlineImages.get("logo@x");
        assertEquals("image/png", model.resourceTypes.get(image));
        // The file holds the decoded image, 4 bytes, not the base64 text.
        assertEquals(4, new File(model.resourceFiles.get(image)).length());
        assertEquals(1, model.attachments.size());
        // Each attachment entry is a file path, which is also the key for its display name.
        String attachment = model.attachments.get(0);
        assertEquals("\u00fcber.txt", model.attachmentNames.get(attachment));
        assertEquals("hello", new String(Files.readAllBytes(new File(attachment).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEmptyMessageGivesAnEmptyBodyAndAMissingOneFails() throws Exception {
        // An empty input gives a model with an empty body and no attachments, not an exception.
        EmlParsingModel model = parse("");
        assertEquals("", model.body);
        assertTrue(model.attachments.isEmpty());
        try {
            // A file that does not exist must throw IOException.
            EmlParser.parse(new File(folder.getRoot(), "missing.eml"), folder.getRoot());
            throw new AssertionError("no IOException");
        } catch (IOException expected) {
        }
    }
}
