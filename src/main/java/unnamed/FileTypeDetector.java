package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * FileExtensions under the names that the viewers, lists and counters use: the same extension
 * sets and lookups, plus the groups that they test a name against.
 */
public final class FileTypeDetector extends FileExtensions {
    public static final HashSet WORD_EXTENSIONS = msWordFormats;
    public static final HashSet SPREADSHEET_EXTENSIONS = spreadsheetFormats;
    public static final HashSet PRESENTATION_EXTENSIONS = presentationFormats;
    public static final HashSet OTHER_EXTENSIONS = openFormats;
    public static final HashSet SPREADSHEET = spreadsheetFormats;

    public static final HashSet WORD_TYPES = msWordFormats;
    public static final HashSet EXCEL_TYPES = spreadsheetFormats;
    public static final HashSet SPREADSHEET_TYPES = delimitedFormats;
    public static final HashSet POWERPOINT_TYPES = presentationFormats;
    public static final HashSet OTHER_OFFICE_TYPES = openFormats;
    public static final HashSet PDF_TYPES = pdfFormats;
    public static final HashSet EBOOK_TYPES = epubFormats;
    public static final HashSet MORE_EBOOK_TYPES = ebookFormats;
    public static final HashSet EXTRA_EBOOK_TYPES = fb2Formats;
    public static final HashSet OTHER_EBOOK_TYPES = djvuFormats;
    public static final HashSet OTHER_TYPES = comicFormats;

    /** Office files, legacy and OOXML, whose reading state is kept per path. */
    public static final HashSet extensions = union(legacyOfficeFormats, ooxmlOfficeFormats);

    private static HashSet union(Set first, Set second) {
        HashSet all = new HashSet(first);
        all.addAll(second);
        return all;
    }

    public static boolean matches(String name, Set set) {
        return hasExtensionIn(name, set);
    }

    public static boolean matchesType(String name, Set set) {
        return hasExtensionIn(name, set);
    }

    public static boolean matchesExtension(String name, Set set) {
        return hasExtensionIn(name, set);
    }

    public static boolean isSupported(String name) {
        return isDocument(name);
    }

    public static boolean isKnownExtension(String name) {
        return isOfficeFile(name);
    }

    public static boolean isDocumentType(String name) {
        return isOpenDocument(name);
    }

    /** Detected types that the app cannot open are dropped. */
    public static boolean isExcluded(String name) {
        return !isDocument(name);
    }

    /** Only spreadsheets can fall back to a lighter read after running out of memory. */
    public static boolean supportsMemoryFallback(String name) {
        return isSpreadsheet(name);
    }

    /** Office lock files ("~$name") and ".tmp" copies. */
    public static boolean isTemporaryName(String path) {
        if (path == null) {
            return false;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.startsWith("~$") || hasExtension(name, "tmp");
    }
}
