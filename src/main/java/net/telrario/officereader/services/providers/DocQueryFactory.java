/*
 * Builds the SQL selection strings, argument arrays, projection and sort order used to query the
 * MediaStore Files table. Each selection uses one MIME_TYPE=? placeholder per argument, and the
 * argument arrays come from MimeTypeUtil by file extension. A selection and its argument array
 * must therefore keep the same count and order.
 */
package net.telrario.officereader.services.providers;

import android.provider.MediaStore;

import com.ralderen.utils.MimeTypeUtil;

import net.telrario.officereader.model.DocType;

public class DocQueryFactory {

    /**
     * Matches rows whose MEDIA_TYPE is MEDIA_TYPE_NONE, that is, files that are not image, audio,
     * video or playlist. It has no placeholders and takes no arguments.
     */
    private static String mediaTypeSelection() {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * Twelve ORed MIME_TYPE tests covering PDF, Word, Excel, PowerPoint and plain text, in the
     * order of buildSearchSelectionArgs.
     */
    public static String buildSearchSelection() {
        return MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "

                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "

                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "

                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? ";
    }

    /**
     * Slots 0 to 11 line up with the twelve placeholders of buildSearchSelection, so adding or
     * removing an extension needs the same change there.
     */
    public static String[] buildSearchSelectionArgs() {
        String[] arr = new String[12];
        arr[0] = MimeTypeUtil.getMimeType("pdf");
        arr[1] = MimeTypeUtil.getMimeType("doc");
        arr[2] = MimeTypeUtil.getMimeType("docx");
        arr[3] = MimeTypeUtil.getMimeType("dotx");
        arr[4] = MimeTypeUtil.getMimeType("xls");
        arr[5] = MimeTypeUtil.getMimeType("xlsx");
        arr[6] = MimeTypeUtil.getMimeType("xltx");
        arr[7] = MimeTypeUtil.getMimeType("ppt");
        arr[8] = MimeTypeUtil.getMimeType("pptx");
        arr[9] = MimeTypeUtil.getMimeType("potx");
        arr[10] = MimeTypeUtil.getMimeType("ppsx");
        arr[11] = MimeTypeUtil.getMimeType("txt");
        return arr;
    }



    public static String buildSelection() {
        return mediaTypeSelection();
    }

    /**
     * Placeholder counts per type are PDF 1, Word and Excel 3, and PowerPoint 4, matching
     * buildSelectionArgs. Any other type falls back to the argument-free MEDIA_TYPE selection.
     */
    public static String buildSelection(final DocType docType) {
        if (docType == DocType.PDF) {
            return MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        } else if (docType == DocType.MS_WORD || docType == DocType.MS_EXCEL) {
            return MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                    + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                    + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? ";
        } else if (docType == DocType.MS_POWERPOINT) {
            return MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                    + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                    + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? "
                    + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=? ";
        } else {
            return buildSelection();
        }
    }

    /**
     * Returns null for every type other than the four listed, which suits the argument-free
     * fallback selection of buildSelection.
     */
    public static String[] buildSelectionArgs(final DocType docType) {
        if (docType == DocType.PDF) {
            String[] arr = new String[1];
            arr[0] = MimeTypeUtil.getMimeType("pdf");
            return arr;
        } else if (docType == DocType.MS_WORD) {
            String[] arr = new String[3];
            arr[0] = MimeTypeUtil.getMimeType("doc");
            arr[1] = MimeTypeUtil.getMimeType("docx");
            arr[2] = MimeTypeUtil.getMimeType("dotx");
            return arr;
        } else if (docType == DocType.MS_EXCEL) {
            String[] arr = new String[3];
            arr[0] = MimeTypeUtil.getMimeType("xls");
            arr[1] = MimeTypeUtil.getMimeType("xlsx");
            arr[2] = MimeTypeUtil.getMimeType("xltx");
            return arr;
        } else if (docType == DocType.MS_POWERPOINT) {
            String[] arr = new String[4];
            arr[0] = MimeTypeUtil.getMimeType("ppt");
            arr[1] = MimeTypeUtil.getMimeType("pptx");
            arr[2] = MimeTypeUtil.getMimeType("potx");
            arr[3] = MimeTypeUtil.getMimeType("ppsx");
            return arr;
        }
        return null;
    }

    /**
     * Sorts by DATE_MODIFIED and appends LIMIT only for a positive limit. createOrder(10, false)
     * gives "date_modified DESC LIMIT 10", while createOrder(0, true) gives "date_modified ASC "
     * with no limit.
     */
    public static String createOrder(int limit, boolean sortOrderByASC) {

        if (sortOrderByASC) {
            if (limit <= 0) {
                return MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC ";
            } else {
                return MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC LIMIT " + limit;
            }
        } else {
            if (limit <= 0) {
                return MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC ";
            } else {
                return MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC LIMIT " + limit;
            }
        }
    }

    /**
     * Returns a new array on each call, and DocFileProvider reads each of these seven columns by
     * name from the cursor.
     */
    public static String[] createProjection() {
        return new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE
        };
    }
}
