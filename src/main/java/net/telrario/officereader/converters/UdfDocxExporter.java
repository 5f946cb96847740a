/*
 * Converts a UDF (UYAP) document to DOCX: the document is read as its HTML view (UdfDocumentReader) and
 * that page is written out with POI: paragraphs and headings with bold, italic, underline and colour runs,
 * line breaks, list items, tables, embedded data: images, and a page break for each rule.
 */
package net.telrario.officereader.converters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Locale;

import net.telrario.officereader.utils.UdfDocumentReader;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public final class UdfDocxExporter {
    /**
     * Tag names padded by spaces; blocks tests for " name " so only whole names match, e.g. "h1"
     * matches but "h" or "d" does not.
     */
    public static final String BLOCKS = " p div h1 h2 h3 h4 h5 h6 li ul ol header footer section main ";

    /** Run formatting inherited down the HTML tree. */
    public static final class Style {
        /**
         * Once set, a flag stays set for the whole subtree, because with only ORs new values in.
         */
        public final boolean bold, italic, underline;
        public final String color;

        public Style(boolean bold, boolean italic, boolean underline, String color) {
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
            this.color = color;
        }

        /**
         * Returns a new Style for the element's subtree, taken from its tag and its inline style
         * attribute; this Style is not changed.
         */
        public Style with(Element element) {
            String tag = element.normalName();
            // Lowercasing and dropping spaces lets "Font-Weight: Bold" match the checks below.
            String css = element.attr("style").toLowerCase(Locale.ROOT).replace(" ", "");
            String newColor = color;
            int at = css.indexOf("color:#");
            // The color has to start the style or follow ';', so background-color is skipped, and
            // six characters must follow the '#': "color:#ff0000" gives "ff0000"; otherwise the
            // inherited color stays.
            if (at >= 0 && (at == 0 || css.charAt(at - 1) == ';') && css.length() >= at + 13) newColor = css.substring(at + 7, at + 13);
            return new Style(bold || tag.equals("b") || tag.equals("strong") || tag.matches("h[1-6]")
                    || css.contains("font-weight:bold") || css.contains("font-weight:700"),
                    italic || tag.equals("i") || tag.equals("em") || css.contains("font-style:italic"),
                    underline || tag.equals("u") || css.contains("text-decoration:underline"), newColor);
        }
    }

    private UdfDocxExporter() {
    }

    /** Writes the DOCX of {@code source} to {@code target}; {@code cancellationCheck} throws once the job is cancelled. */
    public static void convert(File source, File target, Runnable cancellationCheck) throws IOException {
        // The order is read the UDF as HTML, check for cancel, parse, write into a new document,
        // then check again; a cancel reported by these checks throws before the target file is
        // opened.
        String html = UdfDocumentReader.read(source).html;
        cancellationCheck.run();
        Element body = Jsoup.parse(html).body();
        // The element with id udf-document is used when present, else the whole body.
        Element main = body.getElementById("udf-document");
        try (XWPFDocument doc = new XWPFDocument()) {
            new UdfDocxExporter.Writer(doc, cancellationCheck).blocks(main != null ? main : body);
            cancellationCheck.run();
            try (OutputStream out = new FileOutputStream(target)) {
                doc.write(out);
            }
        }
    }

    /** Walks the page's blocks into one document. */
    public static final class Writer {
        public final XWPFDocument doc;
        public final Runnable cancellationCheck;
        /**
         * Nodes seen so far across all nested calls; the cancel check runs at every 256th.
         */
        public int count;

        public Writer(XWPFDocument doc, Runnable cancellationCheck) {
            this.doc = doc;
            this.cancellationCheck = cancellationCheck;
        }

        public void blocks(Element parent) {
            // Consecutive inline elements and text share one paragraph; any table, rule or block
            // ends it, so the next inline content opens a new paragraph.
            XWPFParagraph loose = null;
            for (Node node : parent.childNodes()) {
                if ((++count & 255) == 0) cancellationCheck.run();
                if (node instanceof Element && ((Element) node).normalName().equals("table")) {
                    loose = null;
                    table((Element) node);
                } else if (node instanceof Element && ((Element) node).normalName().equals("hr")) {
                    loose = null;
                    // Each hr becomes its own paragraph holding only a page break.
                    doc.createParagraph().createRun().addBreak(BreakType.PAGE);
                } else if (node instanceof Element && BLOCKS.contains(" " + ((Element) node).normalName() + " ")) {
                    loose = null;
                    Element element = (Element) node;
                    // A block with no direct table, p, div or li child is written as one
                    // paragraph. Otherwise its children are walked as blocks, and each of them
                    // starts from a plain style, not this element's.
                    if (element.select("> table, > p, > div, > li").isEmpty()) {
                        XWPFParagraph paragraph = doc.createParagraph();
                        if (element.normalName().equals("li")) paragraph.createRun().setText("\u2022 ");
                        inline(paragraph, element, new Style(false, false, false, null).with(element));
                    } else {
                        blocks(element);
                    }
                } else {
                    // Opened on the first inline node after a block and reused until the next
                    // block.
                    if (loose == null) loose = doc.createParagraph();
                    if (node instanceof Element) inline(loose, (Element) node, new Style(false, false, false, null).with((Element) node));
                    else if (node instanceof TextNode && !((TextNode) node).isBlank()) run(loose, ((TextNode) node).getWholeText(), new Style(false, false, false, null));
                }
            }
        }

        public void table(Element table) {
            XWPFTable out = null;
            // select also finds rows of nested tables, and closest keeps only rows whose nearest
            // table is this one; a nested table in a cell reaches inline and is flattened into
            // that cell's runs.
            for (Element tr : table.select("tr")) {
                if (tr.closest("table") != table) continue;
                XWPFTableRow row;
                if (out == null) {
                    // POI creates a new table with one row and one cell, so the first tr fills
                    // that row instead of adding one.
                    out = doc.createTable();
                    row = out.getRow(0);
                } else {
                    row = out.createRow();
                }
                int i = 0;
                for (Element td : tr.children()) {
                    // Only td and th children count as cells; i is the cell's index in the output
                    // row.
                    if (!td.normalName().equals("td") && !td.normalName().equals("th")) continue;
                    // Reuses a cell the row already has, else adds one at the end.
                    XWPFTableCell cell = row.getCell(i) != null ? row.getCell(i) : row.addNewTableCell();
                    XWPFParagraph paragraph = cell.getParagraphs().get(0);
                    // Header cells start bold, and the cell's own tag and style add to that.
                    inline(paragraph, td, new Style(td.normalName().equals("th"), false, false, null).with(td));
                    i++;
                }
            }
        }

        public void inline(XWPFParagraph paragraph, Element parent, Style style) {
            for (Node node : parent.childNodes()) {
                // Text is written whole, surrounding whitespace included.
                if (node instanceof TextNode) {
                    run(paragraph, ((TextNode) node).getWholeText(), style);
                    continue;
                }
                if (!(node instanceof Element)) continue;
                Element element = (Element) node;
                switch (element.normalName()) {
                    case "br":
                        paragraph.createRun().addBreak();
                        break;
                    case "img":
                        image(paragraph, element);
                        break;
                    case "p":
                    case "div":
                    case "li":
                        // A nested block becomes a line break inside the same paragraph, added
                        // only after earlier runs so the paragraph does not start with an empty
                        // line.
                        if (!paragraph.getRuns().isEmpty()) paragraph.createRun().addBreak();
                        inline(paragraph, element, style.with(element));
                        break;
                    default:
                        inline(paragraph, element, style.with(element));
                }
            }
        }

        public void run(XWPFParagraph paragraph, String text, Style style) {
            // Empty text makes no run.
            if (text.isEmpty()) return;
            XWPFRun run = paragraph.createRun();
            run.setText(text);
            // Bold and italic are always set, false included; underline and color only when
            // present.
            run.setBold(style.bold);
            run.setItalic(style.italic);
            if (style.underline) run.setUnderline(UnderlinePatterns.SINGLE);
            if (style.color != null) run.setColor(style.color);
        }

        /** Embeds a data: PNG or JPEG image at its given size (pixels as points at 96 dpi), else at most 400 points wide. */
        public void image(XWPFParagraph paragraph, Element img) {
            String src = img.attr("src");
            int comma = src.indexOf(',');
            // Only base64 data URIs are embedded: the part before the comma must start with
            // "data:image/" and end with ";base64", as in "data:image/png;base64,..."; anything
            // else is skipped without a trace.
            if (!src.startsWith("data:image/") || comma < 0 || !src.substring(0, comma).endsWith(";base64")) return;
            boolean png = src.startsWith("data:image/png");
            // Only PNG and JPEG, written as jpeg or jpg, are accepted.
            if (!png && !src.startsWith("data:image/jpeg") && !src.startsWith("data:image/jpg")) return;
            try {
                // The MIME decoder accepts line breaks inside the data; bad base64 throws
                // IllegalArgumentException, which is caught below.
                byte[] bytes = Base64.getMimeDecoder().decode(src.substring(comma + 1));
                int width = parsePixels(img.attr("width"), 400);
                // Height defaults to three quarters of the width: no attributes give 400×300, and
                // a width of 200 alone gives 200×150.
                int height = parsePixels(img.attr("height"), width * 3 / 4);
                paragraph.createRun().addPicture(new ByteArrayInputStream(bytes),
                        png ? Document.PICTURE_TYPE_PNG : Document.PICTURE_TYPE_JPEG, "image",
                        Units.pixelToEMU(width), Units.pixelToEMU(height));
            } catch (IllegalArgumentException | IOException | org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
                // An image that cannot be read is left out; the text stays.
            }
        }

        public static int parsePixels(String value, int fallback) {
            try {
                int pixels = Integer.parseInt(value.trim().replace("px", ""));
                // Accepts 1 to 4000: "120px" gives 120, while "0", "5000", "12.5" or "" fall back.
                return pixels > 0 && pixels <= 4000 ? pixels : fallback;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
