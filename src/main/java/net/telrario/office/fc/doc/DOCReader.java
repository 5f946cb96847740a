/*
 * Reads a .doc in two steps. It first checks the compound-file header, then walks HWPF's paragraph
 * range. Paragraphs in a table become one table element of cleaned, trimmed cell texts. Other
 * paragraphs become text runs and pictures, split into new paragraphs at page breaks. inFieldCode
 * lives on the instance and only clean changes it, so a field that opens in one run is still
 * hidden in later runs, cells and paragraphs of the same read.
 */
package net.telrario.office.fc.doc;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FieldDescriptor;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableRow;

import net.telrario.office.fc.fs.storage.CfbHeaderInput;
import net.telrario.office.simpletext.model.AttrManager;
import net.telrario.office.simpletext.model.ParagraphElement;
import net.telrario.office.system.Controllable;
import net.telrario.office.util.CfbHeaderException;
import net.telrario.office.wp.model.WPDocument;

/** Reads a binary Word file (.doc) through Apache POI's HWPF into the Word model. */
public class DOCReader extends WordReaderBase {
    /**
     * Indexed by a run's colour number. The check in paragraph sends 0 and numbers outside the
     * table to opaque black.
     */
    private static final int[] ICO = {0xFF000000, 0xFF000000, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFF00FF,
            0xFFFF0000, 0xFFFFFF00, 0xFFFFFFFF, 0xFF000080, 0xFF008080, 0xFF008000, 0xFF800080, 0xFF800000,
            0xFF808000, 0xFF808080, 0xFFC0C0C0};
    private final boolean wordCandidate;
    /**
     * True from a field-begin mark until its separator or end mark. While it is true, clean drops
     * every character.
     */
    private boolean inFieldCode;

    public DOCReader(Controllable control, String filePath) {
        this(control, filePath, false);
    }

    /** wordCandidate: the file was named as a Word file, so a damaged one may be offered for repair. */
    public DOCReader(Controllable control, String filePath, boolean wordCandidate) {
        super(control, filePath);
        this.wordCandidate = wordCandidate;
    }

    /** A reader for binary Word content found under a .docx name. */
    public static DOCReader forDocxOleFallback(Controllable control, String filePath) {
        // Passing false means a header error on this path is thrown unmarked, not as a legacy Word
        // source.
        return new DOCReader(control, filePath, false);
    }

    public boolean isWordCandidate() {
        return wordCandidate;
    }

    @Override
    void read(WPDocument document) throws Exception {
        // Runs before HWPF opens the file, so an OLE2 file with an unsupported sector shift fails
        // with CfbHeaderException first.
        checkHeader();
        try (InputStream in = new FileInputStream(filePath); HWPFDocument doc = new HWPFDocument(in)) {
            PicturesTable pictures = doc.getPicturesTable();
            Range range = doc.getRange();
            for (int i = 0; i < range.numParagraphs(); i++) {
                // Checked once per paragraph, and once per whole table, so cancelling takes effect
                // between those steps.
                checkAbort();
                Paragraph p = range.getParagraph(i);
                if (p.isInTable()) {
                    Table table = range.getTable(p);
                    WPDocument.TableElement element = new WPDocument.TableElement();
                    for (int r = 0; r < table.numRows(); r++) {
                        TableRow row = table.getRow(r);
                        List<String> cells = new ArrayList<>();
                        // Cell and row marks are control characters below 0x20, so clean removes
                        // them before the trim.
                        for (int c = 0; c < row.numCells(); c++) cells.add(clean(row.getCell(c).text()).trim());
                        element.rows.add(cells);
                    }
                    document.appendTable(element);
                    // The whole table was read at its first paragraph, and the loop's i++ then
                    // lands just past it. For example, a table of 6 paragraphs starting at i = 10
                    // sets i to 15, and the next paragraph read is 16.
                    i += table.numParagraphs() - 1;
                    continue;
                }
                for (ParagraphElement para : paragraph(p, pictures)) document.appendParagraph(para);
            }
        }
    }

    /** A compound-file header with a sector shift other than 9 or 12 is classified, marked for repair when named as Word. */
    private void checkHeader() throws java.io.IOException {
        byte[] header = new byte[512];
        int length;
        try (InputStream in = new FileInputStream(filePath)) {
            length = CfbHeaderInput.readFully(in, header);
        }
        // The sector shift is a little-endian 16-bit value at offset 30. Bytes 0x09, 0x00 give 9
        // (512-byte sectors) and 0x0C, 0x00 give 12 (4096-byte sectors).
        int shift = (header[30] & 0xFF) | (header[31] & 0xFF) << 8;
        // Files shorter than 512 bytes, or without an OLE2 signature, skip this check and are left
        // to HWPF.
        if (length == 512 && CfbHeaderInput.detectFormat(header, length) == CfbHeaderException.Format.OLE2 && shift != 9 && shift != 12) {
            CfbHeaderException e = new CfbHeaderException(CfbHeaderException.Reason.UNSUPPORTED_BLOCK_SIZE,
                    512, 512, CfbHeaderException.Format.OLE2, shift);
            throw wordCandidate ? e.atLegacyWordSource() : e;
        }
    }

    /** A paragraph's attributes on a new paragraph, added to paras. */
    private static ParagraphElement newParagraph(Paragraph p, List<ParagraphElement> paras) {
        ParagraphElement para = new ParagraphElement();
        int justification = p.getJustification();
        // Justification values outside 0 to 3 fall back to 0.
        AttrManager.instance().setParaHorizontalAlign(para.getAttribute(), justification >= 0 && justification <= 3 ? justification : 0);
        // The twip indent is divided by 15, one pixel at 96 dpi. For example, 720 twips becomes
        // 48.
        if (p.getIndentFromLeft() > 0) para.getAttribute().setAttribute(AttrManager.PARA_INDENT_LEFT, p.getIndentFromLeft() / 15);
        paras.add(para);
        return para;
    }

    /** The paragraph, cut into one more paragraph at each page break (0x0C); each cut one starts a page. */
    private List<ParagraphElement> paragraph(Paragraph p, PicturesTable pictures) {
        List<ParagraphElement> paras = new ArrayList<>();
        ParagraphElement para = newParagraph(p, paras);
        for (int j = 0; j < p.numCharacterRuns(); j++) {
            CharacterRun cr = p.getCharacterRun(j);
            if (pictures.hasPicture(cr)) {
                Picture picture = pictures.extractPicture(cr, false);
                if (picture != null) para.appendLeaf(new WPDocument.PictureElement(picture.getContent()));
                continue;
            }
            // A limit of -1 keeps trailing empty segments. So "ab\f" gives ["ab", ""]: "ab" stays
            // in the current paragraph, and an empty page-break paragraph follows.
            String[] segments = clean(cr.text()).split("\f", -1);
            for (int segment = 0; segment < segments.length; segment++) {
                if (segment > 0) {
                    // The new paragraph repeats the source paragraph's alignment and indent.
                    para = newParagraph(p, paras);
                    para.getAttribute().setAttribute(AttrManager.PARA_PAGE_BREAK, 1);
                }
                String text = segments[segment];
                // An empty segment adds no leaf, but the paragraph opened for it remains.
                if (text.isEmpty()) continue;
                int ico = cr.getColor();
                // HWPF font sizes are in half-points, so 24 becomes 12 points. Integer division
                // drops an odd half, so 21 becomes 10.
                para.appendLeaf(run(text, cr.isBold(), cr.isItalic(), cr.getUnderlineCode() != 0, cr.getFontSize() / 2,
                        ico > 0 && ico < ICO.length ? ICO[ico] : 0xFF000000));
            }
        }
        return paras;
    }

    /** Drops control marks and field codes, keeping a field's shown result, and page breaks (0x0C) as '\f'. */
    private String clean(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The marks are tested first, so they are never copied. Outside a field, tab, form
            // feed and characters from 0x20 up are kept, 0x0B becomes a newline, and other
            // controls are dropped. For example, begin-mark, " HYPERLINK x ", separator, "link",
            // end-mark yields "link".
            if (c == FieldDescriptor.FIELD_BEGIN_MARK) inFieldCode = true;
            else if (c == FieldDescriptor.FIELD_SEPARATOR_MARK || c == FieldDescriptor.FIELD_END_MARK) inFieldCode = false;
            else if (!inFieldCode && (c >= 0x20 || c == '\t' || c == '\f')) sb.append(c);
            else if (!inFieldCode && c == 0x0B) sb.append('\n');
        }
        return sb.toString();
    }
}
