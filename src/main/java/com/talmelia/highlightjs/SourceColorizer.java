/*
 * colorize picks one of two single-pass scanners: one for markup, used for XML, HTML or
 * auto-detected text starting with '<', and one for code otherwise. Both append to one
 * StringBuilder, escape &, < and > through escape(), and wrap each recognised stretch through
 * span() in a one-letter class that the page's stylesheet colours. An unclosed comment, tag or
 * string runs to the end of the text or line rather than failing.
 */
package com.talmelia.highlightjs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.HighlightLanguage;

/**
 * Turns source text into escaped HTML with spans for the code viewer's colours: c comments,
 * s strings, n numbers, k keywords and t markup tags. A light single pass, not a parser: for
 * example "int x = 42; // note" gives k "int", n "42" and c "// note".
 */
final class SourceColorizer {
    /**
     * Lookup is case-sensitive and shared by every language, so SQL words appear in upper case
     * alongside lower-case "select"; "Select" stays plain.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "abstract", "and", "as", "async", "await", "begin", "bool", "boolean", "break", "case", "catch",
            "char", "class", "const", "continue", "def", "default", "defun", "delete", "do", "double",
            "elif", "else", "end", "enum", "export", "extends", "false", "final", "finally", "float",
            "fn", "for", "from", "fun", "function", "if", "impl", "implements", "import", "in", "int",
            "interface", "is", "let", "long", "loop", "match", "mod", "mut", "namespace", "new", "nil",
            "none", "None", "not", "null", "object", "or", "package", "private", "protected", "pub",
            "public", "return", "select", "self", "short", "static", "struct", "super", "switch",
            "template", "this", "throw", "throws", "trait", "true", "True", "False", "try", "type",
            "typedef", "unsigned", "use", "val", "var", "void", "when", "where", "while", "with",
            "yield", "SELECT", "FROM", "WHERE", "INSERT", "UPDATE", "DELETE", "CREATE", "TABLE",
            "INTO", "VALUES", "JOIN", "ON", "AND", "OR", "NOT", "NULL", "ORDER", "BY", "GROUP"));

    private SourceColorizer() {
    }

    static String colorize(String text, HighlightLanguage language) {
        // The extra quarter leaves room for span tags and entities; it is only a starting
        // capacity.
        StringBuilder out = new StringBuilder(text.length() + text.length() / 4 + 16);
        // Leading whitespace is trimmed first, so "  <root/>" under auto-detect is treated as
        // markup.
        boolean markup = language == HighlightLanguage.XML || language == HighlightLanguage.HTML
                || (language == HighlightLanguage.AUTO_DETECT && text.trim().startsWith("<"));
        if (markup) {
            colorizeMarkup(text, out);
        } else {
            colorizeCode(text, language, out);
        }
        return out.toString();
    }

    private static void colorizeMarkup(String text, StringBuilder out) {
        int n = text.length();
        int p = 0;
        while (p < n) {
            // Checked before the plain '<' case so that "<!--" becomes a comment and not a tag;
            // with no "-->" it runs to the end of the text.
            if (text.startsWith("<!--", p)) {
                int end = text.indexOf("-->", p + 4);
                end = end < 0 ? n : end + 3;
                span(out, "c", text, p, end);
                p = end;
            } else if (text.charAt(p) == '<') {
                // The tag ends at the first '>' after '<', found before any quotes are examined;
                // with no '>' it runs to the end of the text.
                int end = text.indexOf('>', p);
                end = end < 0 ? n : end + 1;
                // Attribute values inside the tag are shown as strings.
                out.append("<span class=\"t\">");
                int q = p;
                while (q < end) {
                    char ch = text.charAt(q);
                    if (ch == '"' || ch == '\'') {
                        int close = text.indexOf(ch, q + 1);
                        // A quote that closes past the tag end, or never closes, is clipped to the
                        // tag end, so an s span never crosses out of its t span.
                        close = close < 0 || close >= end ? end : close + 1;
                        span(out, "s", text, q, close);
                        q = close;
                    } else {
                        escape(out, ch);
                        q++;
                    }
                }
                out.append("</span>");
                p = end;
            } else {
                escape(out, text.charAt(p++));
            }
        }
    }

    private static void colorizeCode(String text, HighlightLanguage language, StringBuilder out) {
        boolean slashComments = language != HighlightLanguage.PYTHON && language != HighlightLanguage.YAML
                && language != HighlightLanguage.SQL && language != HighlightLanguage.ADA
                && language != HighlightLanguage.LISP && language != HighlightLanguage.HAML;
        boolean hashComments = language == HighlightLanguage.PYTHON || language == HighlightLanguage.YAML
                || language == HighlightLanguage.AUTO_DETECT;
        boolean dashComments = language == HighlightLanguage.SQL || language == HighlightLanguage.ADA;
        boolean semicolonComments = language == HighlightLanguage.LISP;
        int n = text.length();
        int p = 0;
        while (p < n) {
            char ch = text.charAt(p);
            int end = -1;
            String cls = null;
            // A line comment stops before its newline, which is then escaped as plain text; under
            // auto-detect "x # y\nz" colours only "# y".
            if (slashComments && text.startsWith("//", p)
                    || hashComments && ch == '#'
                    || dashComments && text.startsWith("--", p)
                    || semicolonComments && ch == ';') {
                end = text.indexOf('\n', p);
                end = end < 0 ? n : end;
                cls = "c";
            } else if (slashComments && text.startsWith("/*", p)) {
                end = text.indexOf("*/", p + 2);
                end = end < 0 ? n : end + 2;
                cls = "c";
            } else if (ch == '"' || ch == '\'' || ch == '`') {
                // A string ends at its closing quote or, unclosed, at the end of the line.
                int q = p + 1;
                // A backslash skips the next character, so the escaped quote in "a\"b" does not
                // end the string; q can step past n, which the Math.min below clamps.
                while (q < n && text.charAt(q) != ch && text.charAt(q) != '\n') {
                    q += text.charAt(q) == '\\' ? 2 : 1;
                }
                // A found closing quote is included in the span; otherwise the string stops before
                // the newline, so the apostrophe in don't colours the rest of that line.
                end = Math.min(n, q < n && text.charAt(q) == ch ? q + 1 : q);
                cls = "s";
            } else if (Character.isDigit(ch) && (p == 0 || !isWordChar(text.charAt(p - 1)))) {
                // Letters, digits, dots and underscores after the first digit stay in the number,
                // so 0x1F, 3.14 and 1_000 each form one n span.
                int q = p + 1;
                while (q < n && (Character.isLetterOrDigit(text.charAt(q)) || text.charAt(q) == '.' || text.charAt(q) == '_')) q++;
                end = q;
                cls = "n";
            } else if (Character.isLetter(ch) || ch == '_') {
                int q = p + 1;
                while (q < n && isWordChar(text.charAt(q))) q++;
                // The whole word is looked up, so "int" is a keyword but "integer" stays plain.
                if (KEYWORDS.contains(text.substring(p, q))) {
                    span(out, "k", text, p, q);
                } else {
                    appendEscaped(out, text, p, q);
                }
                p = q;
                // The word is already appended, so the shared output step below is skipped.
                continue;
            }
            if (cls != null) {
                span(out, cls, text, p, end);
                p = end;
            } else {
                // Characters no rule claims, such as punctuation and whitespace, are escaped one
                // at a time.
                escape(out, ch);
                p++;
            }
        }
    }

    private static boolean isWordChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_';
    }

    private static void span(StringBuilder out, String cls, String text, int start, int end) {
        out.append("<span class=\"").append(cls).append("\">");
        appendEscaped(out, text, start, end);
        out.append("</span>");
    }

    private static void appendEscaped(StringBuilder out, String text, int start, int end) {
        for (int p = start; p < end; p++) {
            escape(out, text.charAt(p));
        }
    }

    /**
     * Only the three characters that matter in element text are escaped; quotes pass through,
     * since no colourized text is placed inside an attribute value.
     */
    private static void escape(StringBuilder out, char ch) {
        switch (ch) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            default: out.append(ch);
        }
    }
}
