// Paths inside an e-book: normalizing hrefs and finding the folder a page resolves against.
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

public final class PathUtils {
    private PathUtils() {
    }

    /** "OEBPS/./text/../ch1.xhtml" gives "OEBPS/ch1.xhtml"; null stays null. */
    public static String normalize(String path) {
        if (path == null) return null;
        Deque<String> parts = new ArrayDeque<>();
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.removeLast();
            } else {
                parts.addLast(part);
            }
        }
        return String.join("/", parts);
    }

    /** The folder of href under basePath: ("/b", "text/ch1.xhtml") gives "/b/text". */
    public static String resolveBasePath(String basePath, String href) {
        String normalized = normalize(href);
        if (normalized == null) return basePath;
        int slash = normalized.lastIndexOf('/');
        return slash < 0 ? basePath : new File(basePath, normalized.substring(0, slash)).getPath();
    }
}
