/*
 * Reads a .docx file into a WPDocument. `read` first opens the file as a zip and builds a
 * ZipFileZipEntrySource over it. It then parses the file with POI and walks the body elements in
 * document order. Paragraphs go through `paragraph`, which can split one source paragraph into
 * several at page breaks. That method uses `newParagraph` for alignment and indent, `styleFont`
 * for style-level size and bold, and `pageSegments` to find where the page breaks fall in each
 * run's text. Tables are flattened to rows of plain cell text.
 */
package net.telrario.office.fc.doc;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;

import net.telrario.office.simpletext.model.AttrManager;
import net.telrario.office.simpletext.model.LeafElement;
import net.telrario.office.simpletext.model.ParagraphElement;
import net.telrario.office.system.Controllable;
import net.telrario.office.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;

/** Reads a .docx through Apache POI into the Word model: paragraphs, runs, tables, pictures and page breaks. */
public class DOCXReader extends WordReaderBase {
    public DOCXReader(Controllable control, String filePath) {
        super(control, filePath);
    }

    @Override
    void read(WPDocument document) throws Exception {
        // The package's directory is screened against the engine's zip limits before it is parsed.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(filePath)) {
            new net.telrario.office.fc.openxml4j.util.ZipFileZipEntrySource(zip, false, false, true);
        }
        // The file is opened a second time, as a stream for POI. The zip handle above is already
        // closed by the time this line runs.
        try (InputStream in = new FileInputStream(filePath); XWPFDocument docx = new XWPFDocument(in)) {
            for (IBodyElement element : docx.getBodyElements()) {
                // Called once per top-level body element, so the abort check runs only between
                // paragraphs or whole tables, never inside a large table.
                checkAbort();
                if (element instanceof XWPFParagraph) {
                    // One XWPFParagraph can yield several ParagraphElements, one for each page
                    // break plus one. They are appended in order.
                    for (ParagraphElement para : paragraph(docx, (XWPFParagraph) element)) document.appendParagraph(para);
                } else if (element instanceof XWPFTable) {
                    // Each cell is reduced to its `getText` string, so run formatting and pictures
                    // inside cells are not carried over. Body elements that are neither paragraphs
                    // nor tables fall through both branches and are dropped.
                    WPDocument.TableElement table = new WPDocument.TableElement();
                    for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                        List<String> cells = new ArrayList<>();
                        for (XWPFTableCell cell : row.getTableCells()) cells.add(cell.getText());
                        table.rows.add(cells);
                    }
                    document.appendTable(table);
                }
            }
        }
    }

    /** Font size in points (0 when unset) and bold (1) that a paragraph style gives, following its base styles. */
    private static int[] styleFont(XWPFDocument docx, String styleId) {
        // font[0] holds the size in points and font[1] the bold flag. Zero means not found yet, so
        // the first style in the chain that sets a value wins, and base styles only fill the gaps.
        int[] font = {0, 0};
        XWPFStyles styles = docx.getStyles();
        // Follows the basis-style chain for at most 8 levels. This also ends a chain that loops
        // back on itself. A missing style table, a null id or an unknown id ends the walk early.
        for (int depth = 0; styles != null && styleId != null && depth < 8; depth++) {
            XWPFStyle style = styles.getStyle(styleId);
            if (style == null) break;
            CTRPr rpr = style.getCTStyle().getRPr();
            if (rpr != null) {
                if (font[0] == 0 && rpr.sizeOfSzArray() > 0) {
                    try {
                        // `w:sz` is in half-points: 24 gives 12, and 23 gives 11 because integer
                        // division drops the half. A non-numeric value throws and is ignored, so
                        // the size stays unset at this level and a base style may still supply it.
                        font[0] = Integer.parseInt(rpr.getSzArray(0).xgetVal().getStringValue()) / 2;
                    } catch (RuntimeException ignored) {
                    }
                }
                if (font[1] == 0 && rpr.sizeOfBArray() > 0) {
                    CTOnOff b = rpr.getBArray(0);
                    // A `w:b` with no `val` attribute means on. Only "0", "false" and "off" count
                    // as off; any other value counts as bold.
                    String v = b.isSetVal() ? b.xgetVal().getStringValue() : "true";
                    font[1] = "0".equals(v) || "false".equals(v) || "off".equals(v) ? 0 : 1;
                }
            }
            // Moves on to the base style. A null id ends the loop.
            styleId = style.getBasisStyleID();
        }
        return font;
    }

    /** A paragraph's attributes on a new paragraph, added to paras. */
    private static ParagraphElement newParagraph(XWPFParagraph p, List<ParagraphElement> paras) {
        ParagraphElement para = new ParagraphElement();
        ParagraphAlignment align = p.getAlignment();
        // CENTER maps to 1, RIGHT or END to 2, BOTH to 3, and any other value to 0.
        AttrManager.instance().setParaHorizontalAlign(para.getAttribute(), align == ParagraphAlignment.CENTER ? 1
                : align == ParagraphAlignment.RIGHT || align == ParagraphAlignment.END ? 2
                : align == ParagraphAlignment.BOTH ? 3 : 0);
        // The indent is divided by 15, so 720 is stored as 48. A zero or negative indent sets no
        // attribute.
        if (p.getIndentationLeft() > 0) para.getAttribute().setAttribute(AttrManager.PARA_INDENT_LEFT, p.getIndentationLeft() / 15);
        // The paragraph is put in the list before it is returned, so leaves the caller appends
        // later land in an element already in the result.
        paras.add(para);
        return para;
    }

    /**
     * The run's text cut at its page breaks (w:br w:type="page"). Its text holds a "\n" for each
     * w:br and w:cr, in order, so the page breaks' places are counted among them.
     */
    private static List<String> pageSegments(XWPFRun r, String text) {
        // Holds one flag per direct `w:br` or `w:cr` child of the run, in document order. A flag
        // is true only for a break of type page.
        List<Boolean> pageBreak = new ArrayList<>();
        try (XmlCursor c = r.getCTR().newCursor()) {
            for (boolean more = c.toFirstChild(); more; more = c.toNextSibling()) {
                String name = c.getName().getLocalPart();
                if ("br".equals(name) || "cr".equals(name)) {
                    // A `w:cr` is never a page break, and a `w:br` of any other type (line,
                    // column, or none) gives false.
                    pageBreak.add(c.getObject() instanceof CTBr && ((CTBr) c.getObject()).getType() == STBrType.PAGE);
                }
            }
        }
        List<String> segments = new ArrayList<>();
        int from = 0, line = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each '\n' uses up the next flag. Once the flags run out, any further newlines stay
            // in the text. Example: "a\nb\nc" with flags [false, true] gives the segments "a\nb"
            // and "c".
            if (text.charAt(i) == '\n' && line < pageBreak.size() && pageBreak.get(line++)) {
                // The newline that marks the page break is dropped and does not appear in either
                // segment.
                segments.add(text.substring(from, i));
                from = i + 1;
            }
        }
        // The last piece is always added, so the list is never empty. Text that ends at a page
        // break gives a trailing empty string.
        segments.add(text.substring(from));
        return segments;
    }

    /** The paragraph, cut into one more paragraph at each page break; each cut one starts a page. */
    private static List<ParagraphElement> paragraph(XWPFDocument docx, XWPFParagraph p) {
        List<ParagraphElement> paras = new ArrayList<>();
        ParagraphElement para = newParagraph(p, paras);
        // The style fallback is resolved once per paragraph and reused for every run.
        int[] styleFont = styleFont(docx, p.getStyleID());
        for (XWPFRun r : p.getRuns()) {
            String runText = r.text();
            // Pictures are appended before the run's text, and even when the run has no text. They
            // go into whichever paragraph is current, which may be a cut made by an earlier run.
            for (XWPFPicture picture : r.getEmbeddedPictures()) {
                if (picture.getPictureData() != null) para.appendLeaf(new WPDocument.PictureElement(picture.getPictureData().getData()));
            }
            if (runText == null || runText.isEmpty()) continue;
            List<String> segments = pageSegments(r, runText);
            for (int segment = 0; segment < segments.size(); segment++) {
                // Every segment after the first opens a new paragraph with the same alignment and
                // indent, flagged to start a page. For example, "A", then a page break, then "B"
                // gives two paragraphs, and the second begins a page.
                if (segment > 0) {
                    para = newParagraph(p, paras);
                    para.getAttribute().setAttribute(AttrManager.PARA_PAGE_BREAK, 1);
                }
                String text = segments.get(segment);
                // An empty segment still gets the paragraph made above but no leaf. A break at the
                // end of a run therefore leaves an empty paragraph that later runs fill.
                if (text.isEmpty()) continue;
                // The run's own size wins over the style's. It is truncated by `intValue` (10.5
                // becomes 10), and with no size from either source 0 is passed, so no size
                // attribute is set. Bold is on if either the run or the style sets it.
                Double size = r.getFontSizeAsDouble();
                if (size == null && styleFont[0] > 0) size = (double) styleFont[0];
                boolean bold = r.isBold() || styleFont[1] == 1;
                String color = r.getColor();
                int argb = 0xFF000000;
                // Only a six-digit hex colour is applied. Null, "auto" and any other value stay
                // opaque black; "FF0000" gives 0xFFFF0000.
                if (color != null && color.matches("[0-9A-Fa-f]{6}")) argb |= Integer.parseInt(color, 16);
                LeafElement leaf;
                if (r instanceof XWPFHyperlinkRun) {
                    XWPFHyperlink link = ((XWPFHyperlinkRun) r).getHyperlink(docx);
                    String anchor = ((XWPFHyperlinkRun) r).getAnchor();
                    // An external URL is used first, then an internal anchor prefixed with "#".
                    // With neither, the run becomes plain text without underline or strike.
                    String address = link != null ? link.getURL() : anchor != null ? "#" + anchor : null;
                    leaf = address == null ? run(text, bold, r.isItalic(), false, size == null ? 0 : size.intValue(), argb)
                            : new WPDocument.LinkElement(text, address);
                    // Links get a fixed colour and underline. The run's bold, italic and size are
                    // not applied to a LinkElement.
                    if (address != null) leaf.getAttribute().setAttribute(AttrManager.FONT_COLOR, 0xFF1A0DAB);
                    if (address != null) leaf.getAttribute().setAttribute(AttrManager.FONT_UNDERLINE, 1);
                } else {
                    leaf = run(text, bold, r.isItalic(), r.getUnderline() != UnderlinePatterns.NONE,
                            size == null ? 0 : size.intValue(), argb);
                    if (r.isStrikeThrough()) leaf.getAttribute().setAttribute(AttrManager.FONT_STRIKE, 1);
                }
                para.appendLeaf(leaf);
            }
        }
        return paras;
    }
}
