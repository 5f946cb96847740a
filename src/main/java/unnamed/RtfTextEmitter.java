package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.telrario.officereader.ui.edit.RtfRichDocument;

// Collects one RTF block's text into styled runs while RtfRichDocument walks its nodes; text inside a table cell also goes to the table builder.
public final class RtfTextEmitter {
    public final RtfRichDocument document;
    public final RtfTableBuilder table;
    public final ArrayList runs = new ArrayList();
    public RtfFormat paragraphFormat;
    public boolean editable = true;
    public boolean cellMode;
    public boolean paragraphEnded;
    public int skipCount;
    public int cellParagraphs;
    public RtfRun current;
    // \'hh bytes waiting to be decoded together, so multi-byte code pages keep their pairs.
    public final ByteArrayOutputStream pendingBytes = new ByteArrayOutputStream();
    public RtfFormat pendingFormat;

    public RtfTextEmitter(RtfRichDocument document) {
        this.document = document;
        this.table = new RtfTableBuilder(document);
    }

    /** Ends the current run, so the next text starts a new one. */
    public void flush() {
        decodePending();
        current = null;
    }

    public void appendText(String text, RtfFormat format) {
        decodePending();
        add(text, format, true);
    }

    /** A structural separator (cell, row, hidden paragraph): in the block's text only. */
    public void appendBreak(String text, RtfFormat format) {
        decodePending();
        add(text, format, false);
    }

    /** A character of plain text; the characters after a \\u stand-in count down skipCount instead. */
    public void appendChar(char value, RtfFormat format) {
        if (skipCount > 0) {
            skipCount--;
            return;
        }
        decodePending();
        add(String.valueOf(value), format, true);
    }

    public void appendEncodedByte(Integer value, RtfFormat format) {
        if (value == null || value.intValue() < 0 || value.intValue() > 255) {
            editable = false;
            return;
        }
        if (pendingFormat != null && pendingFormat != format) {
            decodePending();
        }
        pendingFormat = format;
        pendingBytes.write(value.intValue());
    }

    public void decodePending() {
        if (pendingFormat == null) {
            return;
        }
        Charset charset = document.resolveCharset(pendingFormat.fontIndex);
        if (charset == null) {
            editable = false;
            charset = StandardCharsets.ISO_8859_1;
        }
        String text = new String(pendingBytes.toByteArray(), charset);
        RtfFormat format = pendingFormat;
        pendingBytes.reset();
        pendingFormat = null;
        add(text, format, true);
    }

    public void add(String text, RtfFormat format, boolean cellText) {
        if (text.isEmpty()) {
            return;
        }
        if (current == null) {
            current = new RtfRun(format.copy());
            runs.add(current);
        }
        current.text.append(text);
        if (cellText && table.inCell) {
            table.appendText(text, format);
        }
    }
}
