// The engine's workbook reader handle (its parsing is done by POI): the worksheet namespace check, and the release of a reader posted after use.
package net.telrario.office.fc.xls.Reader;

import java.io.Closeable;
import java.io.IOException;

public class WorkbookReader {
    public static final String MAIN_NAMESPACE = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    public static final String STRICT_NAMESPACE = "http://purl.oclc.org/ooxml/spreadsheetml/main";

    // The open source the reader reads from; null once released.
    public Closeable source;

    public WorkbookReader(Closeable source) {
        this.source = source;
    }

    /** A worksheet root in the transitional or the strict SpreadsheetML namespace. */
    public static boolean isStandardSpreadsheetNamespace(String uri) {
        return MAIN_NAMESPACE.equals(uri) || STRICT_NAMESPACE.equals(uri);
    }

    /** Closes the reader's source once; a failure to close is ignored. */
    public static void release(WorkbookReader reader) {
        Closeable open = reader.source;
        reader.source = null;
        if (open != null) {
            try {
                open.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The posted release of a reader that is no longer used. */
    public static void onPostedTask(WorkbookReader reader) {
        release(reader);
    }
}
