/*
 * Lists documents from the MediaStore Files table of the external volume as DocItem objects.
 * docItems picks a query from DocQueryFactory by DocType: it narrows by MIME type for Word, Excel,
 * PowerPoint and PDF, and otherwise reads every row and filters by path through FileTypeValidator.
 * searchItems reads rows of the searchable MIME types and keeps those whose file name contains the
 * query. Both methods prefer on-disk date and size when the file exists, log any failure, return
 * whatever was collected, and close the cursor in finally. Instances come from newInstance, which
 * sets the context every query needs.
 */
package net.telrario.officereader.services.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.ralderen.utils.StreamUtil;
import com.ralderen.utils.Logger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.utils.validators.FileTypeValidator;

public class DocFileProvider extends AbsProvider {

    /**
     * Application context set by newInstance. A provider built with the default constructor leaves
     * it null, and each query then fails inside its try and returns an empty list.
     */
    private Context context;
    /**
     * Reassigned from the context at the start of each query rather than kept from construction.
     */
    private ContentResolver contentResolver;

    /**
     * Returns the resolver's cursor, which may be null. The four MIME-filtered types use a
     * selection and arguments built for that type. Every other type, such as MS_OFFICE and RECENT,
     * queries all rows with no selection and relies on the caller's path filter. No sort order is
     * passed.
     */
    private Cursor queryCursor(final ContentResolver resolver, final Uri uri, final DocType docType) throws Exception {
        final String[] PROJECTION = DocQueryFactory.createProjection();
        if (docType == DocType.MS_WORD || docType == DocType.MS_EXCEL || docType == DocType.MS_POWERPOINT || docType == DocType.PDF) {
            return resolver.query(uri,
                    PROJECTION,
                    DocQueryFactory.buildSelection(docType),
                    DocQueryFactory.buildSelectionArgs(docType),
                    null);
        } else {
            return resolver.query(uri,
                    PROJECTION,
                    null,
                    null,
                    null);
        }
    }

    public static DocFileProvider newInstance(final Context context) {
        DocFileProvider object = new DocFileProvider();
        // Keeping the application context means the provider holds no reference to the component
        // context passed in.
        object.context = context.getApplicationContext();
        return object;
    }


    /**
     * Builds the list for one DocType in the resolver's row order. For types other than the six
     * handled in the loop, rows are read but none is added, so those types yield an empty list.
     */
    public ArrayList<DocItem> docItems(final DocType docType) {
        ArrayList<DocItem> docItems = new ArrayList<>();

        Uri uri = getExternalFilesContentUri();

        Cursor queryCursor = null;
        try {
            contentResolver = context.getContentResolver();
            queryCursor = queryCursor(contentResolver, uri, docType);
            // A null cursor gives an empty list.
            if (queryCursor == null) {
                return docItems;
            }

            // moveToFirst is false for an empty result, which skips the loop and returns the empty
            // list.
            if (queryCursor.moveToFirst()) {

                // Column indexes are looked up once per query, and the projection from
                // createProjection names each of these columns.
                final int columnIndexID = queryCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                final int titleColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                final int displayNameColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                final int dataColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                final int mimeTypeColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                final int dateColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                final int sizeColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);

                do {

                    long id = queryCursor.getLong(columnIndexID);
                    String title = queryCursor.getString(titleColumnIndex);
                    String contentName = queryCursor.getString(displayNameColumnIndex);
                    // If DATA is null, new File below throws NullPointerException. The catch then
                    // ends the scan, and the list keeps only the rows added before it.
                    String contentDataName = queryCursor.getString(dataColumnIndex);
                    String mimeType = queryCursor.getString(mimeTypeColumnIndex);
                    long dateModified = queryCursor.getLong(dateColumnIndex);
                    long filesize = queryCursor.getLong(sizeColumnIndex);

                    // When the file exists on disk, its values replace the MediaStore ones.
                    // lastModified() is in milliseconds, while the DATE_MODIFIED column is in
                    // seconds and is converted to milliseconds when the file is absent.
                    File file = new File(contentDataName);
                    if (file.exists()) {
                        dateModified = file.lastModified();
                        filesize = file.length();
                    } else {
                        dateModified = dateModified * 1000L;
                    }

                    // MS_OFFICE rows come unfiltered from the query, so only paths that
                    // FileTypeValidator accepts as office files are kept.
                    if (docType == DocType.MS_OFFICE) {
                        if (FileTypeValidator.isOfficeFile(contentDataName)) {
                            DocItem doc = DocItem.newInstance(id, title, contentName, contentDataName, mimeType, dateModified, filesize);
                            docItems.add(doc);
                        }
                    } else if (docType == DocType.MS_WORD) {
                        DocItem doc = DocItem.newInstance(id, title, contentName, contentDataName, mimeType, dateModified, filesize);
                        docItems.add(doc);
                    } else if (docType == DocType.MS_EXCEL) {
                        DocItem doc = DocItem.newInstance(id, title, contentName, contentDataName, mimeType, dateModified, filesize);
                        docItems.add(doc);
                    } else if (docType == DocType.MS_POWERPOINT) {
                        DocItem doc = DocItem.newInstance(id, title, contentName, contentDataName, mimeType, dateModified, filesize);
                        docItems.add(doc);
                    } else if (docType == DocType.PDF) {
                        DocItem doc = DocItem.newInstance(id, title, contentName, contentDataName, mimeType, dateModified, filesize);
                        docItems.add(doc);
                    } else if (docType == DocType.RECENT) {
                        // RECENT keeps office or PDF paths from the full file table, with no
                        // sorting by date here.
                        if (FileTypeValidator.isOfficeFile(contentDataName) || FileTypeValidator.isPdfFile(contentDataName)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On API 26 and up, attributes are read only to log the last
                                // access time. A read failure here is logged and the row is still
                                // kept.
                                try {
                                    BasicFileAttributes attributes = Files.readAttributes(Paths.get(contentDataName), BasicFileAttributes.class);
                                    Logger.verbose(contentName + " : " + attributes.lastAccessTime().toString());
                                } catch (Exception attributeException) {
                                    Logger.exception(attributeException);
                                }
                            }
                            DocItem doc = DocItem.newInstance(id, title, contentName, contentDataName, mimeType, dateModified, filesize);
                            docItems.add(doc);
                        }

                    }
                } while (queryCursor.moveToNext());
            }

        } catch (Exception e) {
            // Any failure, including one part way through the loop, is logged, and the partly
            // filled list is still returned below.
            Logger.exception(e);
        } finally {
            // Runs on every exit, including the early return for a null cursor.
            StreamUtil.close(queryCursor);
        }

        return docItems;
    }

    /**
     * Matching is on the file name taken from the DATA path, not on TITLE or DISPLAY_NAME, and it
     * ignores case. An empty query matches every row of the searchable MIME types.
     */
    public ArrayList<DocItem> searchItems(@NonNull final String query) {
        ArrayList<DocItem> docItems = new ArrayList<>();

        Uri uri = getExternalFilesContentUri();
        String[] PROJECTION = DocQueryFactory.createProjection();
        // The twelve placeholders here pair with the twelve MIME types from
        // buildSearchSelectionArgs, in the same order.
        String selection = DocQueryFactory.buildSearchSelection();
        String[] selectionArgs = DocQueryFactory.buildSearchSelectionArgs();

        Cursor queryCursor = null;
        try {
            contentResolver = context.getContentResolver();
            queryCursor = contentResolver.query(uri,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    null);

            if (queryCursor == null) {
                return docItems;
            }

            if (queryCursor.moveToFirst()) {

                final int columnIndexID = queryCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                final int titleColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                final int displayNameColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                final int dataColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                final int mimeTypeColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                final int dateColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                final int sizeColumnIndex = queryCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);

                do {
                    long id = queryCursor.getLong(columnIndexID);
                    String title = queryCursor.getString(titleColumnIndex);
                    String contentName = queryCursor.getString(displayNameColumnIndex);
                    String contentDataName = queryCursor.getString(dataColumnIndex);
                    String mimeType = queryCursor.getString(mimeTypeColumnIndex);
                    long dateModified = queryCursor.getLong(dateColumnIndex);
                    long filesize = queryCursor.getLong(sizeColumnIndex);

                    File file = new File(contentDataName);
                    if (file.exists()) {
                        dateModified = file.lastModified();
                        filesize = file.length();
                    } else {
                        dateModified = dateModified * 1000L;
                    }
                    // Lowercasing both sides makes the match case-insensitive: query "Rep" and
                    // file "Q1_REPORT.docx" become "rep" and "q1_report.docx", which match.
                    String searchWord = query.toLowerCase();

                    String filename = file.getName().toLowerCase();
                    if (filename.contains(searchWord)) {
                        docItems.add(DocItem.newInstance(id, title, contentName, contentDataName, mimeType, dateModified, filesize));
                    }
                } while (queryCursor.moveToNext());
            }

        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            StreamUtil.close(queryCursor);
        }

        return docItems;
    }

}
