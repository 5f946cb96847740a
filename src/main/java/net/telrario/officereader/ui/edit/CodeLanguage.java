/*
 * Maps file paths and stored ids to editor language modes, each carrying an id, a display label,
 * an indent width and a comment marker string. forPath reduces a path to a lower-cased extension
 * through extensionOf and picks a mode, falling back to TEXT. forId does the same fallback for
 * ids. supportsPath accepts any path with a dedicated mode plus a short list of plain-text
 * extensions, so callers can decide whether the editor opens a file at all.
 */
package net.telrario.officereader.ui.edit;

import java.util.Locale;

public enum CodeLanguage {
    /**
     * Constants list id, label, indent width and comment marker. An empty marker means no comment
     * syntax is given, and block forms such as "<!-- -->" hold opener and closer separated by a
     * space.
     */
    TEXT("plaintext", "Text", 2, ""),
    JSON("json", "JSON", 2, ""),
    XML("xml", "XML", 2, "<!-- -->"),
    HTML("html", "HTML", 2, "<!-- -->"),
    CSS("css", "CSS", 2, "/* */"),
    JAVASCRIPT("javascript", "JavaScript", 2, "// "),
    TYPESCRIPT("typescript", "TypeScript", 2, "// "),
    PYTHON("python", "Python", 4, "# "),
    JAVA("java", "Java", 4, "// "),
    KOTLIN("kotlin", "Kotlin", 4, "// "),
    C("c", "C", 4, "// "),
    CPP("cpp", "C++", 4, "// "),
    RUST("rust", "Rust", 4, "// "),
    YAML("yaml", "YAML", 2, "# "),
    TOML("toml", "TOML", 2, "# "),
    SQL("sql", "SQL", 2, "-- "),
    DART("dart", "Dart", 2, "// "),
    ADA("ada", "Ada", 3, "-- "),
    LISP("lisp", "Lisp", 2, "; "),
    HAML("haml", "Haml", 2, "-# "),
    MARKDOWN("markdown", "Markdown", 2, "<!-- -->");

    public final String id;
    public final String label;
    public final byte indent;
    public final String comment;

    CodeLanguage(String id, String label, int indent, String comment) {
        this.id = id;
        this.label = label;
        // Stored as a byte; every width passed in is 2 to 4, which fits.
        this.indent = (byte) indent;
        this.comment = comment;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public int indent() {
        return indent;
    }

    public String comment() {
        return comment;
    }

    /**
     * True only for JSON, XML and TOML, so HTML counts as markup but not structured, while TOML is
     * structured but not markup.
     */
    public boolean structured() {
        return this == JSON || this == XML || this == TOML;
    }

    public boolean markup() {
        return this == XML || this == HTML;
    }

    /**
     * A linear scan over values(); a null or unknown id yields TEXT rather than null, so callers
     * always get a mode.
     */
    public static CodeLanguage forId(String id) {
        for (CodeLanguage language : values()) {
            if (language.id.equals(id)) return language;
        }
        return TEXT;
    }

    public static CodeLanguage forPath(String path) {
        // extensionOf returns "" for null or extensionless paths, which falls to default and gives
        // TEXT; "src/App.TSX" lowers to "tsx" and maps to TYPESCRIPT.
        return switch (extensionOf(path)) {
            case "json" -> JSON;
            case "xml", "svg", "rss", "mml", "xsl", "kml", "rdf", "dtd", "ant", "mathml", "smi", "jnlp", "mxml",
                 "smil", "fxml", "xslt", "ccxml" -> XML;
            case "html", "htm", "xhtml", "htmx" -> HTML;
            case "css" -> CSS;
            case "js", "mjs", "cjs", "jsx", "es6", "es" -> JAVASCRIPT;
            case "ts", "tsx" -> TYPESCRIPT;
            case "py", "pyw" -> PYTHON;
            case "java", "jsp" -> JAVA;
            case "kt", "kts" -> KOTLIN;
            case "c", "h" -> C;
            case "cpp", "cxx", "cc", "hpp", "hh" -> CPP;
            case "rs" -> RUST;
            case "yaml", "yml" -> YAML;
            case "toml" -> TOML;
            case "sql" -> SQL;
            case "dart" -> DART;
            case "ads", "adb", "ada" -> ADA;
            case "lsp", "cl", "lisp" -> LISP;
            case "haml" -> HAML;
            case "md", "markdown" -> MARKDOWN;
            default -> TEXT;
        };
    }

    public static String extensionOf(String path) {
        if (path == null) return "";
        // The last '/' or '\\' marks where the file name starts, so a dot in a directory is
        // ignored: for "a.b/readme" dot is 1 and separator is 3, giving "". A trailing dot also
        // gives "", while "/.bashrc" gives "bashrc".
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        return dot > separator && dot != path.length() - 1
                ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public static boolean isPlainTextPath(String path) {
        String extension = extensionOf(path);
        return "txt".equals(extension) || "text".equals(extension);
    }

    public static boolean supportsPath(String path) {
        // Null or empty paths are rejected before any extension lookup.
        if (path == null || path.isEmpty()) return false;
        if (forPath(path) != TEXT) return true;
        // Extensions without a dedicated mode still open in the plain-text
        // editor; anything else is unsupported.
        return switch (extensionOf(path)) {
            case "txt", "text", "log", "conf", "cfg", "ini", "properties" -> true;
            default -> false;
        };
    }
}
