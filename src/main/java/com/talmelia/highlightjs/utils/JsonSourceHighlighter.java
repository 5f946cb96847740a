/*
 * Turns JSON text into HTML in one streaming pass, wrapping strings, object keys, numbers and the
 * literals true, false and null in span classes while escaping &, <, > and CR. Cursor supplies
 * one-char lookahead over the Reader, and EscapedOutput buffers escaped text and flushes it before
 * each piece of markup so text and tags keep their order. A stack of open brackets decides whether
 * the next string is a key: a string right after '{', or after a comma inside an object, is styled
 * hljs-attr. Malformed input is never rejected; it just gets fewer or looser spans.
 */
package com.talmelia.highlightjs.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import unnamed.HighlightErrors;

public final class JsonSourceHighlighter {

    /**
     * Once 1024 brackets are open or 100000 spans have been written, the rest of the input is
     * copied as escaped plain text.
     */
    private static final int MAX_DEPTH = 1024;
    private static final int MAX_SPANS = 100_000;

    private JsonSourceHighlighter() {
    }

    /**
     * Reports and returns null on any IOException, including the InterruptedIOException that
     * checkCancelled declares.
     */
    public static String highlight(String text) {
        StringWriter out = new StringWriter();
        try {
            write(new StringReader(text), out);
            return out.toString();
        } catch (IOException e) {
            HighlightErrors.report("JSON highlighting interrupted", e);
            return null;
        }
    }

    public static void write(Reader source, Writer target) throws IOException {
        Cursor input = new Cursor(source);
        EscapedOutput output = new EscapedOutput(target);
        // true marks an open '{', false an open '['.
        Deque<Boolean> objects = new ArrayDeque<>();
        int spans = 0;
        // Set when the next string should be styled as an object key.
        boolean key = false;
        SourceDecoder.checkCancelled();
        while (input.peek() != -1) {
            // Checked before every token, so hitting a limit stops new markup but keeps every
            // remaining input char.
            if (spans >= MAX_SPANS || objects.size() >= MAX_DEPTH) {
                while (input.peek() != -1) output.text(input.take());
                break;
            }
            int ch = input.peek();
            if (ch == '"') {
                output.markup(key ? "<span class=\"hljs-attr\">" : "<span class=\"hljs-string\">");
                spans++;
                output.text(input.take());
                boolean escaped = false;
                while (true) {
                    // An unterminated string runs to end of input, and its span is still closed.
                    if (input.peek() == -1) break;
                    int c = input.take();
                    output.text(c);
                    // A backslash makes the following char literal, so \" does not end the string.
                    if (escaped) escaped = false;
                    else if (c == '\\') escaped = true;
                    else if (c == '"') break;
                }
                output.markup("</span>");
                key = false;
            } else if (ch == '-' || ch >= '0' && ch <= '9') {
                output.markup("<span class=\"hljs-number\">");
                spans++;
                // Loose scan: after the first char, any digit, sign, '.', 'e' or 'E' extends the
                // span, so "1-2" becomes one number.
                do {
                    output.text(input.take());
                    int next = input.peek();
                    if (next < '0' || next > '9')
                        if (next != '-' && next != '+' && next != '.' && next != 'e' && next != 'E') break;
                } while (true);
                output.markup("</span>");
                key = false;
            } else if (letter(ch)) {
                StringBuilder word = new StringBuilder(6);
                while (word.length() < 6 && letter(input.peek())) word.append((char) input.take());
                String value = word.toString();
                // A literal must be followed by whitespace, ',', '}', ']' or end of input, so
                // "null:" stays plain.
                boolean literal = ("true".equals(value) || "false".equals(value) || "null".equals(value)) && delimiter(input.peek());
                if (literal) {
                    output.markup("<span class=\"hljs-literal\">");
                    spans++;
                }
                for (int i = 0; i < word.length(); i++) output.text(word.charAt(i));
                if (!literal) {
                    while (letter(input.peek()) || input.peek() >= '0' && input.peek() <= '9') output.text(input.take());
                } else {
                    output.markup("</span>");
                }
                key = false;
            } else {
                output.text(input.take());
                if (ch == '{' || ch == '[') {
                    objects.push(ch == '{');
                    key = ch == '{';
                } else if (ch == '}' || ch == ']') {
                    // Closers with no open bracket are ignored instead of failing.
                    if (!objects.isEmpty()) objects.pop();
                    key = false;
                } else if (ch == ',') {
                    // After a comma, the next string is a key only if the innermost open bracket
                    // is '{'.
                    key = !objects.isEmpty() && objects.peek();
                } else if (ch == ':') {
                    key = false;
                }
            }
        }
        // Writes out any text still buffered; the target writer itself is neither flushed nor
        // closed.
        output.flush();
    }

    private static boolean letter(int c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_';
    }

    private static boolean delimiter(int c) {
        return c == -1 || c == ' ' || c == '\r' || c == '\n' || c == '\t' || c == ',' || c == '}' || c == ']';
    }

    public static final class Cursor {
        final Reader input;
        final char[] buffer = new char[8192];
        int offset;
        int count;

        public Cursor(Reader input) {
            this.input = input;
        }

        /**
         * Refills when the buffer is used up and also retries reads that return zero chars. After
         * end of stream, count stays -1 while offset is 0, so the loop is skipped and the check
         * below still returns -1.
         */
        public int peek() throws IOException {
            while (offset == count) {
                SourceDecoder.checkCancelled();
                count = input.read(buffer);
                offset = 0;
                if (count < 0) return -1;
            }
            return count < 0 ? -1 : buffer[offset];
        }

        /**
         * Advances only past a real char, so calling take at the end keeps returning -1.
         */
        public int take() throws IOException {
            int c = peek();
            if (c != -1) offset++;
            return c;
        }
    }

    public static final class EscapedOutput {
        final Writer output;
        final StringBuilder buffer = new StringBuilder(8192);

        public EscapedOutput(Writer output) {
            this.output = output;
        }

        public void text(int c) throws IOException {
            switch (c) {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '\r': buffer.append("&#13;"); break;
                default: buffer.append((char) c);
            }
            // Never flush between the halves of a surrogate pair.
            if (buffer.length() >= 8192 && !Character.isHighSurrogate((char) c)) flush();
        }

        public void markup(String html) throws IOException {
            // Flushes pending text first so the markup lands after it.
            flush();
            output.write(html);
        }

        public void flush() throws IOException {
            SourceDecoder.checkCancelled();
            if (buffer.length() == 0) return;
            output.write(buffer.toString());
            buffer.setLength(0);
        }
    }
}
