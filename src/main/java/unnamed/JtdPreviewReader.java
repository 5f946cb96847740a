package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.TabletPreviewBlockBuilder;
import net.telrario.officereader.ui.tablet.TabletPreviewContent;
import net.telrario.officereader.utils.JtdDocumentSession;

/**
 * Best-effort text preview of an Ichitaro document for the tablet home screen. The document's
 * "DocumentText" stream (read through JtdDocumentSession, which also unpacks compressed
 * documents) is taken after its "SsmgV.01" header as UTF-16 code units; the byte order that gives
 * more plausible text (above all ASCII, kana and full-width characters) wins. Control characters
 * end a paragraph; private-use and other unprintable characters are dropped. When less than half
 * of the units read as text, or less than a fifth of the text is ASCII, kana, CJK punctuation or
 * full-width forms (as in any Japanese or Western text, unlike binary data read as UTF-16), no
 * preview is given (null).
 */
public final class JtdPreviewReader {
    /** At most this many bytes of the text stream are read. */
    public static final int MAX_TEXT_BYTES = 512 * 1024;

    private JtdPreviewReader() {
    }

    public static TabletPreviewContent readPreview(File cacheDir, File file, BooleanSupplier keepGoing)
            throws IOException {
        BooleanSupplier check = keepGoing == null ? () -> true : keepGoing;
        long budget = Math.min(JtdDocumentSession.MAX_INPUT_BYTES, file.length());
        try (JtdDocumentSession session = JtdDocumentSession.prepare(cacheDir, file, Math.max(1L, budget), check)) {
            if (session == null) {
                return null;
            }
            byte[] stream = session.readDocumentText(MAX_TEXT_BYTES, check);
            return stream == null ? null : fromDocumentText(stream);
        }
    }

    public static TabletPreviewContent fromDocumentText(byte[] stream) {
        int offset = JtdDocumentSession.SSMG_HEADER.length;
        if (stream.length <= offset + 1) {
            return null;
        }
        String big = decode(stream, offset, ByteOrder.BIG_ENDIAN);
        String little = decode(stream, offset, ByteOrder.LITTLE_ENDIAN);
        String text = score(big) >= score(little) ? big : little;
        int units = (stream.length - offset) / 2;
        if (units == 0 || plausibleCount(text) * 2 < units || commonCount(text) * 5 < text.length()) {
            return null;
        }
        TabletPreviewBlockBuilder builder = new TabletPreviewBlockBuilder();
        StringBuilder paragraph = new StringBuilder();
        try {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    builder.addParagraph(paragraph.toString(), false);
                    paragraph.setLength(0);
                } else if (paragraph.length() < 12000) {
                    paragraph.append(c);
                }
            }
            builder.addParagraph(paragraph.toString(), false);
        } catch (PreviewLimitReachedException e) {
            builder.truncated |= e.truncated;
        }
        return builder.buildContent(TabletPreviewContent.Kind.DOCUMENT, "");
    }

    /** Text with every control character turned into '\n' and unprintable characters dropped. */
    public static String decode(byte[] stream, int offset, ByteOrder order) {
        ByteBuffer buffer = ByteBuffer.wrap(stream, offset, stream.length - offset).order(order);
        StringBuilder out = new StringBuilder();
        while (buffer.remaining() >= 2) {
            char c = buffer.getChar();
            if (c < 0x20 || c == 0x7F || (c >= 0x80 && c < 0xA0)) {
                if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
            } else if (isText(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static boolean isText(char c) {
        if (Character.isSurrogate(c) || (c >= 0xE000 && c <= 0xF8FF) || c == 0xFFFE || c == 0xFFFF) {
            return false;
        }
        int type = Character.getType(c);
        return type != Character.UNASSIGNED && type != Character.CONTROL && type != Character.FORMAT
                && type != Character.PRIVATE_USE;
    }

    /** Common characters (ASCII, kana, full-width) weigh double: binary data rarely hits them. */
    private static int score(String text) {
        return commonCount(text) * 2 + plausibleCount(text);
    }

    private static int commonCount(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 0x20 && c < 0x7F) || (c >= 0x3000 && c <= 0x30FF) || (c >= 0xFF00 && c <= 0xFFEF)) {
                count++;
            }
        }
        return count;
    }

    private static int plausibleCount(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c)
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) {
                count++;
            }
        }
        return count;
    }
}
