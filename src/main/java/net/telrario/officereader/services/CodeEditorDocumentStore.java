/*
 * Decides which files count as editable code or plain text, then wraps a markdown-style store's
 * read, decode, encode and save so that each result carries the file extension and passes extra
 * checks. Loaded documents keep that extension, and later encode and save calls use it to choose
 * which in-text encoding declarations must agree with the charset the base store picked. Failures
 * from the base store are remapped to this class's own exception types, and a byte-signature test
 * rejects content that opens like a binary format. The draft variants skip the syntactic checks.
 */
package net.telrario.officereader.services;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Logger2;

/** Load/save envelope for ordinary text and editable code files. */
public final class CodeEditorDocumentStore {

    /**
     * Thrown for a rejected file name, a null argument to read or save, or a source or byte array
     * that begins with a listed binary signature.
     */
    public static final class UnsupportedDocumentException extends IOException {
        public UnsupportedDocumentException() {
            super("Code document is not safely editable text");
        }
    }

    /**
     * Pairs the base document with its lowercase extension, or null when bytes were decoded
     * without a name; every getter forwards to the base document.
     */
    public static final class LoadedDocument {
        public final MarkdownEditorDocumentStore.LoadedDocument document;
        public final String extension;

        public LoadedDocument(MarkdownEditorDocumentStore.LoadedDocument document, String extension) {
            this.document = document;
            this.extension = extension;
        }

        public byte[] getBom() {
            return document.getBom();
        }

        public int getByteCount() {
            return document.getByteCount();
        }

        public Charset getCharset() {
            return document.getCharset();
        }

        public String getCharsetName() {
            return document.getCharsetName();
        }

        public String getSource() {
            return document.getSource();
        }

        public boolean hasBom() {
            return document.hasBom();
        }
    }

    /**
     * Also raised when the base store or the HTML probe reports its own size limit.
     */
    public static final class SizeLimitException extends IOException {
        public SizeLimitException() {
            super("Code editor size limit exceeded");
        }
    }

    /**
     * Raised when a declaration names another charset, an unknown one, or cannot be parsed, and
     * when the HTML round trip disagrees.
     */
    public static final class EncodingException extends IOException {
        public EncodingException() {
            super("Code document encoding is not safely editable");
        }
    }

    /**
     * Only created from the base store's conflict exception.
     */
    public static final class ConflictException extends IOException {
        public ConflictException() {
            super("Code document changed outside the editor");
        }
    }

    /**
     * Applied to raw byte arrays in decode but to the character count of the source in
     * validateSourceEncoding.
     */
    public static final int MAX_BYTES = 8 * 1024 * 1024;
    /**
     * Entries are lowercase and compared with the lowercased text after the last dot of the file
     * name.
     */
    public static final Set textExtensions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "txt", "text", "log", "ini", "toml", "conf", "cfg", "config", "properties", "env",
            "json", "json5", "ipynb", "xml", "xsd", "dtd", "xsl", "xslt", "rdf", "smi", "smil",
            "kml", "rss", "atom", "ant", "ccxml", "mxml", "fxml", "jnlp", "svg", "mml", "mathml",
            "md", "markdown", "css", "scss", "sass", "less",
            "sql", "kt", "kts", "java", "jsp", "py", "pyw", "c", "h", "cpp", "cc", "cxx", "hpp",
            "hxx", "hh", "rs", "ts", "tsx", "js", "jsx", "mjs", "cjs", "es", "es6", "dart", "lisp",
            "lsp", "cl", "ada", "adb", "ads", "yaml", "yml", "html", "htm", "xhtml", "htmx", "haml", "sh",
            "bash", "zsh", "bat", "cmd", "ps1", "rb", "php", "go", "swift", "lua", "r", "pl",
            "perl", "cs", "fs", "fsx", "gradle", "groovy", "vue", "svelte")));
    /**
     * Matched against the whole lowercased file name, not against an extension.
     */
    public static final Set plainDotFileNames = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            ".env", ".gitignore", ".gitattributes", ".editorconfig", ".npmrc", ".bashrc", ".zshrc")));
    /**
     * Only a declaration at the very start, after optional whitespace, counts; the lookahead needs
     * whitespace or the closing marker after the keyword, so a longer instruction target starting
     * with the same letters is ignored.
     */
    public static final Pattern xmlDeclarationPattern = Pattern.compile("(?s)^\\s*<\\?xml(?=\\s|\\?>)");
    /**
     * The backreference makes the closing quote match the opening one; group 2 holds the declared
     * name.
     */
    public static final Pattern encodingAttributePattern = Pattern.compile(
            "\\bencoding\\s*=\\s*(['\"])([^'\"]*)\\1");
    /**
     * Matches a comment line carrying coding: or coding=; callers feed it only the first two
     * lines.
     */
    public static final Pattern pythonCodingPattern = Pattern.compile(
            "(?m)^[ \\t\\f]*#.*?coding[:=][ \\t]*([-_.a-zA-Z0-9]+)");
    public static final Pattern cssCharsetPattern = Pattern.compile(
            "(?is)^\\s*@charset\\s+(['\"])([^'\"]*)\\1\\s*;");
    /**
     * The lazy class cannot cross a percent sign, so the attribute must lie inside the same page
     * directive.
     */
    public static final Pattern jspPageEncodingPattern = Pattern.compile(
            "(?is)<%@\\s*page\\b[^%]*?\\bpageEncoding\\s*=\\s*(['\"])([^'\"]*)\\1");

    /**
     * Strips directories on either slash kind before the dot-name lookup. Example: src/Main.JAVA
     * gives java and is accepted, while Makefile gives an empty extension and is rejected.
     */
    public static boolean supportsFileName(String name) {
        if (name == null || name.isEmpty()) return false;
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String fileName = name.substring(separator + 1).toLowerCase(Locale.ROOT);
        return plainDotFileNames.contains(fileName) || textExtensions.contains(extensionOf(name));
    }

    public static boolean supportsPath(String path) {
        return supportsFileName(path);
    }

    /**
     * The name check runs before any disk access, so an unsupported file is never opened.
     */
    public static LoadedDocument read(File file) throws IOException {
        if (file == null || !supportsFileName(file.getName())) {
            throw new UnsupportedDocumentException();
        }
        MarkdownEditorDocumentStore.LoadedDocument base;
        try {
            base = MarkdownEditorDocumentStore.read(file);
        } catch (IOException exception) {
            throw translateException(exception);
        }
        String extension = extensionOf(file.getName());
        // Runs after decoding because declarations are compared with the charset the base store
        // chose.
        validateSourceEncoding(base, base.getSource(), extension);
        return new LoadedDocument(base, extension);
    }

    /// Decodes raw bytes with no known extension, so every syntactic encoding rule applies.
    public static LoadedDocument decode(byte[] content) throws IOException {
        // A null array is logged and yields null rather than an exception.
        if (content == null) {
            Logger2.log("Code document bytes are unavailable");
            return null;
        }
        if (content.length > MAX_BYTES) {
            throw new SizeLimitException();
        }
        // Checked on raw bytes before decoding, so such content never reaches the base decoder.
        if (hasBinarySignature(content)) {
            throw new UnsupportedDocumentException();
        }
        MarkdownEditorDocumentStore.LoadedDocument base;
        try {
            base = MarkdownEditorDocumentStore.decode(content);
        } catch (IOException exception) {
            throw translateException(exception);
        }
        validateSourceEncoding(base, base.getSource(), null);
        return new LoadedDocument(base, null);
    }

    /// Reads a draft file without encoding validation. The optional file name supplies the
    /// extension used by later encoding checks.
    public static LoadedDocument readDraft(File draft) throws IOException {
        return readDraft(draft, null);
    }

    /**
     * A null or unsupported name leaves the extension null, which makes a later encode apply every
     * syntactic rule.
     */
    public static LoadedDocument readDraft(File draft, String fileName) throws IOException {
        try {
            return new LoadedDocument(MarkdownEditorDocumentStore.read(draft),
                    supportsFileName(fileName) ? extensionOf(fileName) : null);
        } catch (IOException exception) {
            throw translateException(exception);
        }
    }

    public static byte[] encode(LoadedDocument document, String source) throws IOException {
        if (document == null || source == null) {
            Logger2.log("Code editor state is unavailable");
            return null;
        }
        MarkdownEditorDocumentStore.LoadedDocument base = document.document;
        byte[] content;
        try {
            content = MarkdownEditorDocumentStore.encode(base, source);
        } catch (IOException exception) {
            throw translateException(exception);
        }
        // The encoded bytes are checked too, since characters at the start of the source can
        // encode to a signature.
        if (hasBinarySignature(content)) throw new UnsupportedDocumentException();
        // Uses the loaded document's charset, so a declaration edited to name a different charset
        // is refused before any bytes are returned.
        validateSourceEncoding(base, source, document.extension);
        return content;
    }

    /// Encodes an editor buffer with the document charset, skipping the binary-signature and
    /// syntactic encoding checks.
    public static byte[] encodeDraft(LoadedDocument document, String source) throws IOException {
        if (document == null || source == null) {
            Logger2.log("Code editor draft is unavailable");
            return null;
        }
        try {
            return MarkdownEditorDocumentStore.encode(document.document, source);
        } catch (IOException exception) {
            throw translateException(exception);
        }
    }

    public static LoadedDocument save(File file, LoadedDocument expected, String source)
            throws IOException {
        // The extension comes from the target file, so saving under another name applies that
        // name's rules.
        if (file == null || expected == null || !supportsFileName(file.getName())) {
            throw new UnsupportedDocumentException();
        }
        String extension = extensionOf(file.getName());
        // Validation runs before the base save, so a refused source never reaches storage.
        validateSourceEncoding(expected.document, source, extension);
        try {
            return new LoadedDocument(MarkdownEditorDocumentStore.save(file, expected.document,
                    source), extension);
        } catch (IOException exception) {
            throw translateException(exception);
        }
    }

    /**
     * Checks run in order: size, binary prefix, XML declaration, Python coding comment, CSS
     * at-rule, JSP page directive, then an HTML round trip; a null extension turns on every rule,
     * and each declaration found must name the document's charset.
     */
    public static void validateSourceEncoding(MarkdownEditorDocumentStore.LoadedDocument document,
            String source, String extension) throws IOException {
        if (source == null) {
            Logger2.log("Code editor state is unavailable");
            return;
        }
        if (source.length() > MAX_BYTES) throw new SizeLimitException();
        // Characters outside ASCII become question-mark bytes, so they cannot match a signature
        // byte above 0x7f.
        if (source.startsWith("SQLite format 3")
                || hasBinarySignature(source.substring(0, Math.min(16, source.length()))
                    .getBytes(StandardCharsets.US_ASCII))) {
            throw new UnsupportedDocumentException();
        }

        Matcher xmlDeclaration = xmlDeclarationPattern.matcher(source);
        // Plain-text extensions skip this check, so a .txt file may quote an XML declaration
        // freely.
        if (!"txt".equals(extension) && !"text".equals(extension) && xmlDeclaration.find()) {
            // Only text up to the closing marker is searched, so a later encoding attribute in the
            // body is ignored; an unterminated declaration runs to the end.
            int end = source.indexOf("?>", xmlDeclaration.end());
            end = end < 0 ? source.length() : end;
            String declaration = source.substring(xmlDeclaration.end(), end);
            Matcher attribute = encodingAttributePattern.matcher(declaration);
            if (attribute.find()) {
                ensureCharsetMatches(document, attribute.group(2));
            } else if (Pattern.compile("\\bencoding\\s*=").matcher(declaration).find()) {
                throw new EncodingException();
            }
        }

        if (extension == null || "py".equals(extension) || "pyw".equals(extension)) {
            // Cuts the source after its second line break, counting CRLF as one break. Example:
            // a\r\nb\nc yields a\r\nb\n; with fewer than two breaks the whole source is searched.
            int lines = 0;
            String pythonPrologue = source;
            for (int index = 0; index < source.length(); index++) {
                char character = source.charAt(index);
                if (character != '\n' && character != '\r') continue;
                if (character == '\r' && index + 1 < source.length()
                        && source.charAt(index + 1) == '\n') index++;
                lines++;
                if (lines == 2) {
                    pythonPrologue = source.substring(0, index + 1);
                    break;
                }
            }
            Matcher matcher = pythonCodingPattern.matcher(pythonPrologue);
            while (matcher.find()) ensureCharsetMatches(document, matcher.group(1));
        }

        if (extension == null || "css".equals(extension)) {
            Matcher matcher = cssCharsetPattern.matcher(source);
            if (matcher.find()) ensureCharsetMatches(document, matcher.group(2));
        }

        if (extension == null || "jsp".equals(extension)) {
            Matcher matcher = jspPageEncodingPattern.matcher(source);
            while (matcher.find()) ensureCharsetMatches(document, matcher.group(2));
        }

        // Other types stop here; a null extension or an HTML-family or JSP extension goes on to
        // the round trip.
        if (extension != null && !"html".equals(extension) && !"htm".equals(extension)
                && !"xhtml".equals(extension) && !"htmx".equals(extension)
                && !"jsp".equals(extension)) {
            return;
        }
        try {
            // Probes at most 65,536 characters, backing off one when the cut would split a
            // surrogate pair so the probe still encodes.
            int sample = Math.min(source.length(), 65_536);
            if (sample < source.length() && sample > 0
                    && Character.isHighSurrogate(source.charAt(sample - 1))) {
                sample--;
            }
            String probe = source.substring(0, sample);
            // Encodes the probe with the document charset and lets the HTML store detect a charset
            // on its own; both the detected charset and the decoded text must equal the originals.
            HtmlEditorDocumentStore.LoadedDocument parsed =
                    HtmlEditorDocumentStore.decode(
                            MarkdownEditorDocumentStore.encode(document, probe));
            if (!parsed.getCharset().equals(document.getCharset())
                    || !parsed.getSource().equals(probe)) {
                throw new EncodingException();
            }
        } catch (HtmlEditorDocumentStore.SizeLimitException exception) {
            throw new SizeLimitException();
        } catch (IOException exception) {
            throw new EncodingException();
        }
    }

    /**
     * Returns only on a match and throws otherwise, including for an unknown name. A declared
     * UTF-16 passes only when the document has a byte order mark and was read as UTF-16LE or
     * UTF-16BE, since the declaration alone names no byte order.
     */
    public static void ensureCharsetMatches(MarkdownEditorDocumentStore.LoadedDocument document,
            String declaredName) throws EncodingException {
        try {
            Charset declared = Charset.forName(declaredName);
            if (declared.equals(StandardCharsets.UTF_16)) {
                if (document.hasBom() && (document.getCharset()
                        .equals(StandardCharsets.UTF_16LE)
                        || document.getCharset().equals(StandardCharsets.UTF_16BE))) return;
            } else if (declared.equals(document.getCharset())) return;
        } catch (IllegalArgumentException ignored) { /* An unknown charset name is rejected below. */ }
        throw new EncodingException();
    }

    /**
     * Example: dir.d/Archive.TAR.GZ gives gz, while dir.d/README gives an empty string because the
     * directory part is cut off before the dot search.
     */
    public static String extensionOf(String name) {
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1;
        String fileName = name.substring(separator);
        int end = fileName.lastIndexOf('.');
        return end < 0 ? "" : fileName.substring(end + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Reports whether content begins with any of a fixed list of byte sequences; only the prefix
     * is compared.
     */
    public static boolean hasBinarySignature(byte[] content) {
        byte[][] signatures = {
            {0x50, 0x4b, 0x03, 0x04}, {0x50, 0x4b, 0x05, 0x06}, {0x50, 0x4b, 0x07, 0x08},
            {(byte) 0xd0, (byte) 0xcf, 0x11, (byte) 0xe0, (byte) 0xa1, (byte) 0xb1, 0x1a, (byte) 0xe1},
            {0x25, 0x50, 0x44, 0x46, 0x2d}, {0x53, 0x51, 0x4c, 0x69, 0x74, 0x65, 0x20, 0x66,
                0x6f, 0x72, 0x6d, 0x61, 0x74, 0x20, 0x33, 0x00},
            {(byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a}, {(byte) 0xff, (byte) 0xd8, (byte) 0xff},
            {0x47, 0x49, 0x46, 0x38, 0x37, 0x61}, {0x47, 0x49, 0x46, 0x38, 0x39, 0x61},
            {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07}, {0x37, 0x7a, (byte) 0xbc, (byte) 0xaf, 0x27, 0x1c},
            {0x7f, 0x45, 0x4c, 0x46}, {0x00, 0x61, 0x73, 0x6d}
        };
        for (byte[] signature : signatures) {
            // Content shorter than a signature cannot match it, and skipping avoids reading past
            // the array.
            if (content.length < signature.length) continue;
            int offset = 0;
            while (offset < signature.length && content[offset] == signature[offset]) offset++;
            if (offset == signature.length) return true;
        }
        return false;
    }

    /**
     * Returns rather than throws, so callers write throw translateException(exception); the cause
     * and message of the original exception are not carried over.
     */
    public static IOException translateException(IOException exception) {
        if (exception instanceof MarkdownEditorDocumentStore.ConflictException) {
            return new ConflictException();
        }
        if (exception instanceof MarkdownEditorDocumentStore.SizeLimitException) {
            return new SizeLimitException();
        }
        if (exception instanceof MarkdownEditorDocumentStore.EncodingException) {
            return new EncodingException();
        }
        return new IOException("Code document storage operation failed");
    }
}
