/* Small checks shared by readers: HTML saved under an Office name, interrupted reads, and Gson's type helpers. */
package unnamed;

import com.google.gson.internal.$Gson$Types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class StrictModeHelper {
    public static final int PROBE_BYTES = 4096;

    private StrictModeHelper() {
    }

    /** True when the file starts (after a BOM, blanks and an XML prolog or comments) with an HTML page; a spreadsheet may also start with a bare table. */
    public static boolean isHtmlDocument(File file, boolean spreadsheet) {
        byte[] head = new byte[PROBE_BYTES];
        int n = 0;
        try (InputStream in = new FileInputStream(file)) {
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) n += r;
        } catch (IOException | SecurityException e) {
            return false;
        }
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u00EF\u00BB\u00BF")) text = text.substring(3);
        text = text.toLowerCase(Locale.ROOT).replace("\u0000", "");
        int i = 0;
        while (true) {
            while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
            if (text.startsWith("<?xml", i) || text.startsWith("<!--", i)) {
                String close = text.startsWith("<!--", i) ? "-->" : "?>";
                int end = text.indexOf(close, i);
                if (end < 0) return false;
                i = end + close.length();
                continue;
            }
            break;
        }
        return text.startsWith("<!doctype html", i) || text.startsWith("<html", i)
                || spreadsheet && text.startsWith("<table", i);
    }

    /** Lets a read stop once its thread is interrupted. */
    public static void beforeRead() throws IOException {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("Read interrupted");
    }

    public static String typeToString(Type type) {
        return $Gson$Types.typeToString(type);
    }

    public static Type canonicalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    public static void checkNotPrimitive(Type type) {
        if (type instanceof Class && ((Class) type).isPrimitive()) throw new IllegalArgumentException();
    }
}
