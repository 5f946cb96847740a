/*
 * Static checks that pass a path to FileExtensions with one or more of its named extension groups,
 * plus getOpenableMimeTypes, which turns a fixed list of those groups into MIME types through the
 * platform's MimeTypeMap. The checks share no state and can be called in any order.
 */
package com.ralderen.file;

import android.webkit.MimeTypeMap;

import java.util.LinkedHashSet;
import java.util.Set;

import unnamed.FileExtensions;

/** The app's file-type checks with the groups that the open and support checks use. */
public class FileTypeValidator extends net.telrario.officereader.utils.validators.FileTypeValidator {
    public static boolean isMicrosoftOfficeFile(String path) {
        return FileExtensions.isOfficeFile(path);
    }

    public static boolean isCsvFile(String path) {
        return FileExtensions.hasExtensionIn(path, FileExtensions.delimitedFormats);
    }

    public static boolean isCodeFile(String path) {
        return FileExtensions.hasExtensionIn(path, FileExtensions.codeFormats);
    }

    public static boolean isMarkDownFile(String path) {
        return FileExtensions.hasExtensionIn(path, FileExtensions.markdownFormats);
    }

    public static boolean isRtfFile(String path) {
        return FileExtensions.hasExtensionIn(path, FileExtensions.rtfFormats);
    }

    /**
     * A path counts as an e-book if its extension is in any of the three groups; the checks stop
     * at the first match.
     */
    public static boolean isEbookFile(String path) {
        return FileExtensions.hasExtensionIn(path, FileExtensions.epubFormats)
                || FileExtensions.hasExtensionIn(path, FileExtensions.ebookFormats)
                || FileExtensions.hasExtensionIn(path, FileExtensions.fb2Formats);
    }

    /** The MIME types of the document formats the app opens, for the system file picker. */
    public static String[] getOpenableMimeTypes() {
        // LinkedHashSet keeps the order in which types are first found and drops duplicates, for
        // example when two extensions map to the same MIME type.
        Set<String> types = new LinkedHashSet<>();
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // Only these groups are offered to the picker, so code, markdown, and the ebook and fb2
        // groups are left out even though they have checks above.
        for (Set<?> group : new Set<?>[]{FileExtensions.msWordFormats, FileExtensions.spreadsheetFormats,
                FileExtensions.presentationFormats, FileExtensions.pdfFormats, FileExtensions.textFormats,
                FileExtensions.delimitedFormats, FileExtensions.rtfFormats, FileExtensions.epubFormats,
                FileExtensions.openFormats}) {
            for (Object extension : group) {
                // The groups are typed Set<?>, so this cast relies on each element being a String.
                String type = map.getMimeTypeFromExtension((String) extension);
                // Extensions that the platform map does not know give null and are skipped, so the
                // array can be shorter than the number of extensions, or even empty.
                if (type != null) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new String[0]);
    }
}
