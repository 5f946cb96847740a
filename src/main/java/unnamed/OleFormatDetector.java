/* Tells a legacy Office (OLE2) file's format from its root streams: "doc", "xls" or "ppt"; null for anything else. */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public final class OleFormatDetector {
    private OleFormatDetector() {
    }

    public static String detect(File file) throws IOException {
        FormatSniffer.checkCancelled();
        try (POIFSFileSystem fs = new POIFSFileSystem(file, true)) {
            DirectoryNode root = fs.getRoot();
            if (root.hasEntry("WordDocument")) return "doc";
            if (root.hasEntry("Workbook") || root.hasEntry("WORKBOOK") || root.hasEntry("Book")) return "xls";
            if (root.hasEntry("PowerPoint Document")) return "ppt";
            return null;
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            // A damaged container proves no format; the name's extension decides.
            return null;
        }
    }
}
