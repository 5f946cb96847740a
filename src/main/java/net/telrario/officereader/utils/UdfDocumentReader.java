/*
 * Checks a UDF zip package and turns its content.xml into one HTML page, returned with element
 * counts and a SHA-256 of the XML bytes the parser read. read walks the zip entries, rejecting
 * duplicate or path-like names, finds content.xml, notes whether sign.sgn is present, and hands
 * the content stream to parse. parse checks the template root, the version and the required child
 * elements, lets the converter append HTML for the elements tree, and then requires that every
 * text position it left unused is whitespace. The static helpers turn attribute strings into
 * numbers, colours and CSS declarations, and their failures surface as UdfReadException reason
 * codes.
 */
package net.telrario.officereader.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.fc.openxml4j.util.ZipFileZipEntrySource;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import unnamed.ErrorReporter;
import unnamed.TypeSwitch;
import unnamed.MiscUtils;

/** Reads a UYAP UDF package as untrusted data and converts it to preview-only HTML. */
public final class UdfDocumentReader {

    /** Carries the generated HTML and the document statistics. {@code hasSignature} only
     * tells whether the package contains a {@code sign.sgn} entry; the signature is not
     * verified. */
    public static final class Result {
        public final String html;
        public final int paragraphCount;
        public final int tableCount;
        public final int imageCount;
        public final boolean hasSignature;
        /**
         * Holds the SHA-256 that parse computes over the content.xml bytes pulled through its
         * DigestInputStream.
         */
        public final byte[] contentDigest;

        /**
         * Counts are copied from the converter's public counters once conversion has finished, so
         * later changes to the converter do not reach this result.
         */
        public Result(String html, UdfHtmlConverter converter, boolean hasSignature, byte[] contentDigest) {
            this.html = html;
            this.paragraphCount = converter.paragraphs;
            this.tableCount = converter.tables;
            this.imageCount = converter.images;
            this.hasSignature = hasSignature;
            // Cloned on the way in and again in contentSha256, so a caller's array and the stored
            // digest never share storage.
            this.contentDigest = contentDigest.clone();
        }

        public byte[] contentSha256() {
            return contentDigest.clone();
        }
    }

    /** A UDF read error carrying a stable reason code. */
    public static final class UdfReadException extends IOException {
        public enum Reason {
            AMBIGUOUS_GEOMETRY,
            AMBIGUOUS_PACKAGE,
            AMBIGUOUS_STRUCTURE,
            AMBIGUOUS_STYLE,
            CYCLIC_STYLE,
            DIGEST_UNAVAILABLE,
            INVALID_GEOMETRY,
            INVALID_IMAGE,
            INVALID_IMAGE_RANGE,
            INVALID_NUMBER,
            INVALID_PACKAGE,
            INVALID_STYLE,
            INVALID_TEXT_RANGE,
            INVALID_XML,
            MISSING_CONTENT,
            MISSING_INPUT,
            MISSING_STRUCTURE,
            MISSING_TEXT_RANGE,
            NOT_UYAP_TEMPLATE,
            UNREFERENCED_TEXT,
            UNSUPPORTED_IMAGE,
            UNSUPPORTED_STRUCTURE,
            UNSUPPORTED_VERSION
        }

        /**
         * The lowercase code as passed in, such as "invalid_xml"; reasonType is the same code as
         * an enum constant.
         */
        public final String reason;
        public final Reason reasonType;
        public UdfReadException(String r) {
            super("UYAP document cannot be read: " + r);
            // Sets the cause to null once, so no cause can be attached to this exception later.
            initCause(null);
            reason = r;
            // "missing_input" maps to MISSING_INPUT; a code with no matching constant makes
            // valueOf throw IllegalArgumentException instead of building the exception.
            reasonType = Reason.valueOf(r.toUpperCase(Locale.ROOT));
        }

        public Reason getReason() { return reasonType; }

        /**
         * Walks the cause chain from the given throwable and returns the first UdfReadException it
         * meets, looking at no more than 32 levels so a very deep or looping chain still ends;
         * returns null when none is found.
         */
        public static UdfReadException find(Throwable throwable) {
            Throwable current = throwable;
            for (int depth = 0; current != null && depth < 32; depth++, current = current.getCause()) {
                if (current instanceof UdfReadException)
                    return (UdfReadException) current;
            }
            return null;
        }
    }

    /** Performs a single bounded read of the package's {@code content.xml} and sign.sgn
     * entries. */
    public static Result read(File file) throws IOException {
        // A null file is reported as missing_input rather than left to fail inside ZipFile.
        if (file == null) {
            throw new UdfReadException("missing_input");
        }
        checkCancelled();
        try {
            try (ZipFile zip = new ZipFile(file)) {
                ZipFileZipEntrySource source = new ZipFileZipEntrySource(zip);
                DocumentReadMemoryGuard memoryGuard = new DocumentReadMemoryGuard();
                // Running memory estimate: starts at 256, and each entry adds twice its name
                // length plus 256, so a first entry "content.xml" raises it to 534 and the guard
                // is asked about 790.
                long allocationEstimate = 256;
                memoryGuard.checkAllocation(allocationEstimate);
                HashSet<String> names = new HashSet<String>();
                ZipEntry content = null;
                boolean hasSignature = false;
                Enumeration<? extends ZipEntry> entries = source.getEntries();
                while (entries.hasMoreElements()) {
                    checkCancelled();
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    allocationEstimate += (long) name.length() * 2 + 256;
                    memoryGuard.checkAllocation(allocationEstimate + 256);
                    // names.add returns false for a repeated name, so duplicates are rejected
                    // together with absolute paths, backslashes and any ".." segment; this also
                    // means at most one entry can match content.xml below.
                    if (!names.add(name)
                            || name.startsWith("/")
                            || name.contains("\\")
                            || name.equals("..")
                            || name.startsWith("../")
                            || name.endsWith("/..")
                            || name.contains("/../"))
                        throw new UdfReadException("ambiguous_package");
                    // A directory entry with one of these names is ignored, so a package whose
                    // only content.xml is a directory ends with missing_content.
                    if ("content.xml".equals(name) && !entry.isDirectory())
                        content = entry;
                    if ("sign.sgn".equals(name) && !entry.isDirectory())
                        hasSignature = true;
                }
                if (content == null)
                    throw new UdfReadException("missing_content");
                // The entry stream is closed before the zip file, because resources in
                // try-with-resources close in reverse order.
                try (InputStream in = source.getInputStream(content)) {
                    return parse(in, hasSignature);
                }
            }
        }
        catch (DocumentReadLimitException e) {
            // Limit, reason-coded and interrupt exceptions are rethrown as they are, so they keep
            // their own type instead of being folded into invalid_package below.
            throw e;
        }
        catch (UdfReadException e) {
            throw e;
        }
        catch (InterruptedIOException e) {
            throw e;
        }
        catch (IOException e) {
            // Any other I/O failure, including a file that cannot be opened as a zip, becomes
            // invalid_package.
            throw new UdfReadException("invalid_package");
        }
    }

    /**
     * Can be called on its own with any stream; it does not close the input, which stays with the
     * caller as in read.
     */
    public static Result parse(InputStream input, boolean hasSignature) throws IOException {
        checkCancelled();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e) {
            throw new UdfReadException("digest_unavailable");
        }
        Document doc;
        try {
            SAXReader reader = new SAXReader();
            reader.setFailureLoggingEnabled(false);
            // The digest is updated only with the bytes the parser actually reads through this
            // wrapper.
            doc = reader.read(new DigestInputStream(input, digest));
        }
        catch (DocumentException e) {
            // A read-limit failure wrapped inside the DocumentException is unwrapped and rethrown
            // so it is not reported as invalid_xml.
            DocumentReadLimitException limit = DocumentReadLimitException.find(e);
            if (limit != null) throw limit;
            throw new UdfReadException("invalid_xml");
        }
        Element root = doc.getRootElement();
        // The root must be named template and sit in no namespace; any other root gives
        // not_uyap_template.
        if (root == null || !("template".equals(root.getName())) || !(root.getNamespaceURI().isEmpty())) {
            throw new UdfReadException("not_uyap_template");
        }
        String format = root.attributeValue("format_id");
        // A missing format_id is accepted; when present it must be exactly 1.7 or 1.8.
        if (format != null && !"1.7".equals(format) && !"1.8".equals(format)) {
            throw new UdfReadException("unsupported_version");
        }
        Element content = findDirectChild("content", root);
        Element elements = findDirectChild("elements", root);
        // content and elements are both required, and content may hold only text with no child
        // elements, since its text is what the converter reads from.
        if (content == null || elements == null || !(content.elements().isEmpty())) {
            throw new UdfReadException("missing_structure");
        }
        // styles is optional here, so the converter may receive null when the package has no
        // styles element.
        UdfHtmlConverter converter = new UdfHtmlConverter(content.getText(), findDirectChild("styles", root));
        converter.append("<!doctype html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'><meta http-equiv='Content-Security-Policy' content=\"default-src 'none'; img-src data:; style-src 'unsafe-inline'; script-src 'none'; connect-src 'none'; frame-src 'none'; base-uri 'none'; form-action 'none'\"><style>html{color-scheme:light dark}body{margin:0;padding:20px 24px;box-sizing:border-box;font:16px/1.5 sans-serif;background:transparent;color:inherit;overflow-wrap:anywhere}p{margin:0 0 .65em;white-space:pre-wrap;min-height:1em}table{border-collapse:collapse;max-width:100%;margin:12px 0}td{border:1px solid #888;padding:5px 7px;vertical-align:top}td p:last-child{margin-bottom:0}img{max-width:100%;height:auto;vertical-align:middle}header,footer{opacity:.85}hr{border:0;border-top:1px dashed #888;margin:24px 0}@media print{html,body{background:white!important;color:black!important}body[data-office-reader-chrome-padding]{padding-top:20px!important;padding-bottom:20px!important}mark{background:transparent!important;color:inherit!important}hr{break-after:page}tr,img{break-inside:avoid}}@media(prefers-color-scheme:dark){body{color:#e6e1e5}td{border-color:#777}}</style></head><body><main id='udf-document'>");
        // Conversion starts at the elements element with an empty map and depth 0.
        converter.convertElement(elements, new HashMap<>(), 0);

        // Any text position that the conversion did not consume must be whitespace
        // or a zero-width space.
        int uncoveredOffset = converter.consumed.nextClearBit(0);
        // The last entry of offsets is not checked, so only text positions before it are tested;
        // consumed is read as a bit set of positions the conversion used.
        while (uncoveredOffset < converter.offsets.length - 1) {
            // Cancellation is checked once every 8192 positions, when the low 13 bits of the index
            // are zero, which keeps the check rare on long text.
            if ((uncoveredOffset & 8191) == 0) checkCancelled();
            int codePoint = converter.text.codePointAt(converter.offsets[uncoveredOffset]);
            if (!Character.isWhitespace(codePoint) && codePoint != 8203) {
                throw new UdfReadException("unreferenced_text");
            }
            // Jumps straight to the next unused position, so runs of consumed text cost nothing.
            uncoveredOffset = converter.consumed.nextClearBit(uncoveredOffset + 1);
        }
        converter.append("</main></body></html>");
        return new Result(converter.html.toString(), converter,
                hasSignature, digest.digest());
    }

    /**
     * Matches children by name and returns null when there is none; a same-named child in a
     * namespace gives unsupported_structure, and a second match gives ambiguous_structure, so the
     * result is unique or absent.
     */
    public static Element findDirectChild(String name, Element parent) {
        Element found = null;
        java.util.Iterator<?> children = parent.elements().iterator();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            if (!name.equals(child.getName())) continue;
            if (!(child.getNamespaceURI().isEmpty())) {
                throw sneakyThrow(new UdfReadException("unsupported_structure"));
            }
            if (found != null) {
                throw sneakyThrow(new UdfReadException("ambiguous_structure"));
            }
            found = child;
        }
        return found;
    }

    public static void checkCancelled() {
        // Reads the interrupt flag without clearing it, so later checks still see the same
        // interrupt.
        if (Thread.currentThread().isInterrupted())
            TypeSwitch.throwInterrupted("UYAP read cancelled");
    }

    public static int parseUnsignedInt(String value) {
        try {
            // Only ASCII digits pass, so "", "+5" and "-1" are rejected while "007" gives 7.
            if (!(value.matches("[0-9]+")))
                throw new UdfReadException("invalid_number");
            // A digit string above Integer.MAX_VALUE, such as "3000000000", throws
            // NumberFormatException and becomes invalid_number.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            throw sneakyThrow(new UdfReadException("invalid_number"));
        }
        catch (UdfReadException e) {
            // The checked exception thrown inside the try is passed on through sneakyThrow, since
            // this method declares no IOException.
            throw sneakyThrow(e);
        }
    }

    public static String cssPointProperty(Element element, String uyapName, String cssName) {
        String value = element.attributeValue(uyapName);
        // A missing attribute yields an empty string, so callers can append the result
        // unconditionally.
        if (value == null) return "";
        StringBuilder out = MiscUtils.newBuilderWith(cssName, ":");
        // With value "12" the result is "margin-left:12.0pt;" for cssName margin-left; a negative
        // value gives invalid_geometry.
        out.append(formatLength(value, false));
        out.append("pt;");
        return out.toString();
    }

    public static double parseDecimal(String value) {
        try {
            // Accepts forms such as "3", "+1", "3." and "-.5"; exponents, hex, "NaN" and
            // "Infinity" fail the pattern.
            if (value == null || !(value.matches("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)")))
                throw new UdfReadException("invalid_number");
            double result = Double.parseDouble(value);
            // A long run of digits can still pass the pattern yet parse to Infinity, which this
            // rejects.
            if (Double.isInfinite(result) || Double.isNaN(result))
                throw new UdfReadException("invalid_number");
            return result;
        }
        catch (NumberFormatException e) {
            throw sneakyThrow(new UdfReadException("invalid_number"));
        }
        catch (UdfReadException e) {
            throw sneakyThrow(e);
        }
    }

    public static String formatLength(String value, boolean allowNegative) {
        double parsed = parseDecimal(value);
        if (!(allowNegative) && parsed < 0) {
            throw sneakyThrow(new UdfReadException("invalid_geometry"));
        }
        // Double.toString always writes a decimal point, so "12" becomes "12.0".
        return Double.toString(parsed);
    }

    public static String colorToHex(String value) {
        try {
            long color = Long.parseLong(value);
            // Accepts both signed and unsigned 32-bit readings of a colour, from Integer.MIN_VALUE
            // up to 4294967295.
            if (color < Integer.MIN_VALUE || color > 4294967295L)
                throw new UdfReadException("invalid_style");
            // Only the low 24 bits are kept, so -16776961 (0xFF0000FF as a 32-bit value) becomes
            // "#0000ff".
            return String.format(Locale.ROOT, "#%06x", Long.valueOf(color & 16777215));
        }
        catch (NumberFormatException e) {
            throw sneakyThrow(new UdfReadException("invalid_style"));
        }
        catch (UdfReadException e) {
            throw sneakyThrow(e);
        }
    }

    public static String buildCssStyle(HashMap<String, String> style, boolean includeParagraphProperties) {
        StringBuilder builder = new StringBuilder();
        String family = style.get("family");
        if (family != null) {
            // Keeps only letters, digits, space, hyphen and underscore, so "Times New Roman;}"
            // becomes "Times New Roman"; a name left empty produces no font-family at all.
            StringBuilder safeFamily = new StringBuilder();
            for (int i = 0; i < family.length(); i++) {
                char c = family.charAt(i);
                if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_')
                    safeFamily.append(c);
            }
            if (safeFamily.length() > 0) {
                // The quotes around the family name are written as &quot; entities, not as raw
                // quote characters.
                builder.append("font-family:&quot;");
                builder.append(safeFamily);
                builder.append("&quot;,serif;");
            }
        }
        if (style.containsKey("size")) {
            builder.append("font-size:");
            builder.append(formatLength(style.get("size"), false));
            builder.append("pt;");
        }
        String[] flags = new String[] { "bold", "italic", "underline" };
        for (int i = 0; i < flags.length; i++) {
            String key = flags[i];
            if (!(style.containsKey(key))) continue;
            String value = style.get(key);
            // Flag values must be exactly "true" or "false"; "TRUE" or "1" give invalid_style.
            if (!("true".equals(value)) && !("false".equals(value))) {
                throw sneakyThrow(new UdfReadException("invalid_style"));
            }
            builder.append((key.equals("bold")) ? "font-weight:"
                    : (key.equals("italic")) ? "font-style:" : "text-decoration:");
            // For example underline=false yields "text-decoration:none;" and bold=true yields
            // "font-weight:bold;".
            builder.append((key.equals("bold")) ? (value.equals("true") ? "bold" : "normal")
                    : (key.equals("italic")) ? (value.equals("true") ? "italic" : "normal") :
                    (value.equals("true")) ? "underline" : "none");
            builder.append(';');
        }
        if (style.containsKey("foreground")) {
            builder.append("color:");
            builder.append(colorToHex(style.get("foreground")));
            builder.append(';');
        }
        if (style.containsKey("background")) {
            builder.append("background-color:");
            builder.append(colorToHex(style.get("background")));
            builder.append(';');
        }
        if (includeParagraphProperties) {
            String alignment = style.get("Alignment");
            if (alignment != null) {
                // Alignment indexes left, center, right and justify in that order, so "2" yields
                // text-align:right; values above 3 give invalid_style.
                int alignmentIndex = parseUnsignedInt(alignment);
                if (alignmentIndex > 3) {
                    throw sneakyThrow(new UdfReadException("invalid_style"));
                }
                String[] values = new String[] { "left", "center", "right", "justify" };
                builder.append("text-align:");
                builder.append(values[alignmentIndex]);
                builder.append(';');
            }

            String[][] lengths = new String[][] {
                    { "LeftIndent", "padding-left" }, { "RightIndent", "padding-right" },
                    { "FirstLineIndent", "text-indent" }, { "SpaceAbove", "margin-top" },
                    { "SpaceBelow", "margin-bottom" }
            };
            for (int j = 0; j < 5; j++) {
                String[] pair = lengths[j];
                if (!(style.containsKey(pair[0]))) continue;
                builder.append(pair[1]);
                builder.append(':');
                // Only FirstLineIndent may be negative, for a hanging indent; a negative value for
                // any other length gives invalid_geometry.
                builder.append(formatLength(style.get(pair[0]), pair[0].equals("FirstLineIndent")));
                builder.append("pt;");
            }
            if (style.containsKey("LineSpacing")) {
                double lineSpacing = parseDecimal(style.get("LineSpacing"));
                if (lineSpacing < 0.0) {
                    throw sneakyThrow(new UdfReadException("invalid_style"));
                }
                builder.append("line-height:");
                // Written as a unitless multiplier one above the stored value, so LineSpacing 0.5
                // gives line-height:1.5.
                builder.append(1.0 + lineSpacing);
                builder.append(';');
            }
        }
        return builder.toString();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so a checked
        // exception leaves without a throws clause; the RuntimeException return type lets callers
        // write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
