/*
 * Finds a MIME type for a file extension by asking the platform MimeTypeMap first. Only when the
 * platform returns null does it look in a static table of extra document types.
 */
package unnamed;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

// MIME type of a file extension: the platform's table first, then the document types it may lack.
public final class MimeTypeHelper {
    /**
     * Keys are lower-case extensions with no dot, matching the lower-cased lookup key, and md and
     * markdown both map to text/markdown.
     */
    public static final HashMap<String, String> extra = new HashMap<>();

    static {
        extra.put("hwp", "application/x-hwp");
        extra.put("hwpx", "application/vnd.hancom.hwpx");
        extra.put("ipynb", "application/x-ipynb+json");
        extra.put("md", "text/markdown");
        extra.put("markdown", "text/markdown");
        extra.put("epub", "application/epub+zip");
        extra.put("mobi", "application/x-mobipocket-ebook");
        extra.put("fb2", "application/x-fictionbook+xml");
        extra.put("djvu", "image/vnd.djvu");
        extra.put("cbz", "application/vnd.comicbook+zip");
        extra.put("cbr", "application/vnd.comicbook-rar");
        extra.put("eml", "message/rfc822");
        extra.put("msg", "application/vnd.ms-outlook");
        extra.put("mht", "multipart/related");
        extra.put("mhtml", "multipart/related");
        extra.put("pgn", "application/x-chess-pgn");
        extra.put("xdw", "application/vnd.fujixerox.docuworks");
        extra.put("csv", "text/csv");
        extra.put("tsv", "text/tab-separated-values");
    }

    public static String fromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        // Locale.ROOT keeps the lowering the same on every device, so "MD" becomes "md" and
        // matches the table.
        String ext = extension.toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // A platform answer wins even for keys also in extra, such as csv. Null is returned when
        // neither source knows the extension.
        return mime != null ? mime : extra.get(ext);
    }
}
