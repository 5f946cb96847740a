/*
 * Lists document files from a MediaStore-style cursor, keeping rows whose file name passes the
 * extension filters and whose path is currently a regular file on disk. DocItems take their id,
 * title, name and MIME type from the cursor but their date and size from the file's attributes.
 * docItems filters by DocType, while searchItems accepts any document and additionally requires
 * every space-separated normalized query term to occur in the normalized file name, checking
 * coroutine cancellation as it goes. Both obtain the cursor from the injected supplier when set,
 * else from a content resolver query. Both close it on success and on failure.
 */
package net.telrario.officereader.repository;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.telrario.office.util.StringFindUtils;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;

import unnamed.ErrorReporter2;
import unnamed.FileExtensions;
import unnamed.FileExtensions2;
import unnamed.Logger2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.JobKt;

public final class LocalFileRepository extends AbsRepository {
    public final Context context;
    /**
     * When non-null it replaces the content resolver query; the one-argument constructor passes
     * null.
     */
    public final Function0 cursorSupplier;
    /**
     * Maps a File to its BasicFileAttributes or null; the default reads them through NIO and
     * returns null on IO, security or invalid-path errors.
     */
    public final Function1 attributesReader;

    public LocalFileRepository(Context context) {
        // Stores the application context rather than the caller's context.
        this(context.getApplicationContext(),
            null,
                new Function1() {
                    public final Object invoke(Object file) {
                        try {
                            return Files.readAttributes(((File) file).toPath(), BasicFileAttributes.class);
                        } catch (IOException | SecurityException | InvalidPathException e) {
                            return null;
                        }
                    }
                });
    }

    public LocalFileRepository(Context context, Function0 cursorSupplier, Function1 attributesReader) {
        super();
        this.context = context;
        this.cursorSupplier = cursorSupplier;
        this.attributesReader = attributesReader;
    }

    // Unreadable files are treated as missing.
    private BasicFileAttributes readableAttributes(File file) {
        try {
            return (BasicFileAttributes) this.attributesReader.invoke(file);
        } catch (SecurityException | InvalidPathException e) {
            return null;
        } catch (Exception e) {
            // The reader may throw IOException without declaring it.
            if (e instanceof IOException) {
                return null;
            }
            // Any other exception, including a ClassCastException if the reader returns something
            // else, propagates; inside the cursor loops that closes the cursor.
            throw e;
        }
    }

    /**
     * Returns null, not an empty list, when no cursor could be obtained; a cursor with no matching
     * rows gives an empty list.
     */
    public final ArrayList<DocItem> docItems(DocType docType) throws IOException {
        ArrayList<DocItem> docItems = new ArrayList();
        Cursor cursor = null;
        if (cursorSupplier != null) {
            cursor = ((Cursor) cursorSupplier.invoke());
        } else {
            Context appContext = this.context;
            if (appContext != null) {
                // Projection, selection and URI come from AbsRepository.
                cursor = appContext.getContentResolver().query(getExternalFilesContentUri(), getProjection(), getSelection(), null, null);
            } else {
                // Without a context the cursor stays null, so after reporting the method returns
                // null below.
                ErrorReporter2.report("Required value was null.");
            }
        }

        if (cursor == null) {
            Logger2.log("MediaStore returned no document cursor");
            return null;
        }

        try {
            Cursor it = cursor;
            // A missing column throws here, inside the try, so the cursor is still closed.
            int idColumn = it.getColumnIndexOrThrow("_id");

            int titleColumn = it.getColumnIndexOrThrow("title");

            int nameColumn = it.getColumnIndexOrThrow("_display_name");

            int pathColumn = it.getColumnIndexOrThrow("_data");

            int mimeColumn = it.getColumnIndexOrThrow("mime_type");

            while (it.moveToNext()) {
                String filePath = it.getString(pathColumn);
                // Rows with a null path, or a blank one, are skipped before any file access.
                if (filePath != null && !filePath.trim().isEmpty()) {
                    File file = new File(filePath);
                    String fileName = file.getName();
                    // Excluded names are dropped before any type matching.
                    if (!FileExtensions2.isExcluded(fileName)) {
                        boolean matches;
                        // MS_OFFICE uses a combined office check instead of a single format list;
                        // any other DocType matches nothing and yields an empty list.
                        switch (docType) {
                            case MS_OFFICE:
                                matches = FileExtensions.isOfficeFile(fileName);
                                break;
                            case MS_WORD:
                                matches = FileExtensions.hasExtensionIn(fileName, FileExtensions.msWordFormats);
                                break;
                            case MS_EXCEL:
                                matches = FileExtensions.hasExtensionIn(fileName, FileExtensions.spreadsheetFormats);
                                break;
                            case MS_POWERPOINT:
                                matches = FileExtensions.hasExtensionIn(fileName, FileExtensions.presentationFormats);
                                break;
                            case PDF:
                                matches = FileExtensions.hasExtensionIn(fileName, FileExtensions.pdfFormats);
                                break;
                            default:
                                matches = false;
                        }

                        if (matches) {
                            // Attributes are read only for names that already matched, so
                            // file-system access is limited to candidates; rows whose file is
                            // gone, unreadable or a directory are dropped.
                            BasicFileAttributes attrs = readableAttributes(file);
                            if (attrs != null && attrs.isRegularFile()) {
                                int idColumnValue = idColumn;
                                int titleColumnValue = titleColumn;
                                int nameColumnValue = nameColumn;
                                int mimeColumnValue = mimeColumn;

                                DocItem.Companion companion = DocItem.Companion;
                                long id = it.getLong(idColumnValue);
                                String title = it.getString(titleColumnValue);
                                String name = it.getString(nameColumnValue);
                                String path = filePath;
                                String mime = it.getString(mimeColumnValue);
                                // Despite the name, this is the file's last-modified time in
                                // milliseconds, not a cursor column.
                                long dateAdded = attrs.lastModifiedTime().toMillis();
                                long size = attrs.size();

                                docItems.add(companion.newInstance(id, title, name, path, mime, dateAdded, size));
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // On failure the cursor is closed (its own error added as suppressed) and the exception rethrown
            // unchanged.
            try {
                cursor.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        // Success path; failures close the cursor in the handler above.
        cursor.close();
        return docItems;
    }

    /**
     * Uses the Continuation only to read its coroutine context for cancellation checks; returns
     * the list directly, or null when no cursor is available.
     */
    public final Object searchItems(String query, Continuation continuation) throws IOException {
        String normalizedQuery = StringFindUtils.normalizeForSearch(query.trim());
        String delimiter = String.valueOf((new char[]{' '})[0]);

        // Splitting on a single literal space yields empty strings for runs of spaces, e.g. "a  b"
        // gives "a", "", "b"; the loop below keeps only "a" and "b".
        Iterable parts = java.util.Arrays.asList(normalizedQuery.split(java.util.regex.Pattern.quote(delimiter)));
        List terms = new ArrayList();
        Iterator partIterator = parts.iterator();

        while (partIterator.hasNext()) {
            Object part = partIterator.next();
            if (((String) part).length() > 0) {
                terms.add(part);
            }
        }

        CoroutineContext coroutineContext = continuation.getContext();
        // Checked before the query so a cancelled search never touches the resolver.
        JobKt.ensureActive(coroutineContext);

        ArrayList docItems = new ArrayList();

        Cursor cursor = null;
        if (cursorSupplier != null) {
            cursor = ((Cursor) cursorSupplier.invoke());
        } else {
            Context appContext = this.context;
            if (appContext != null) {
                cursor = appContext.getContentResolver().query(getExternalFilesContentUri(), getProjection(), getSelection(), null, null);
            } else {
                ErrorReporter2.report("Required value was null.");
            }
        }

        if (cursor == null) {
            Logger2.log("MediaStore returned no document cursor");
            return null;
        }

        try {
            Cursor it = cursor;
            int idColumn = it.getColumnIndexOrThrow("_id");

            int titleColumn = it.getColumnIndexOrThrow("title");

            int nameColumn = it.getColumnIndexOrThrow("_display_name");

            int pathColumn = it.getColumnIndexOrThrow("_data");

            int mimeColumn = it.getColumnIndexOrThrow("mime_type");

            while (it.moveToNext()) {
                // Checked per row; a cancellation thrown here is inside the try, so the cursor is
                // closed before it propagates.
                JobKt.ensureActive(coroutineContext);

                String filePath = it.getString(pathColumn);
                // Blank or null paths are skipped before any file access, as in docItems.
                if (filePath == null || filePath.trim().isEmpty()) {
                    continue;
                }

                File file = new File(filePath);
                String fileName = file.getName();
                if (FileExtensions2.isExcluded(fileName)) {
                    continue;
                }

                // Unlike docItems there is no DocType, so any document extension qualifies.
                if (!FileExtensions.isDocument(fileName)) {
                    continue;
                }

                // A blank query leaves no terms, so every document row passes to the attribute
                // check.
                if (!terms.isEmpty()) {
                    String normalizedName = StringFindUtils.normalizeForSearch(fileName);
                    boolean allTermsMatched = true;
                    Iterator termIterator = terms.iterator();

                    while (termIterator.hasNext()) {
                        String term = (String) termIterator.next();
                        // All terms must match as substrings, in any order: a name normalized to
                        // "annual report" matches "rep" and "ann" but not "rep" and "x".
                        if (!normalizedName.contains(term)) {
                            allTermsMatched = false;
                            break;
                        }
                    }

                    if (!allTermsMatched){
                        continue;
                    }
                }

                // As in docItems, the file must exist as a regular file; date and size come from
                // its attributes.
                BasicFileAttributes attrs = readableAttributes(file);
                if (attrs != null && attrs.isRegularFile()) {
                    int idColumnValue = idColumn;
                    int titleColumnValue = titleColumn;
                    int nameColumnValue = nameColumn;
                    int mimeColumnValue = mimeColumn;

                    DocItem.Companion companion = DocItem.Companion;
                    long id = it.getLong(idColumnValue);
                    String title = it.getString(titleColumnValue);
                    String name = it.getString(nameColumnValue);
                    String path = filePath;
                    String mime = it.getString(mimeColumnValue);
                    long dateAdded = attrs.lastModifiedTime().toMillis();
                    long size = attrs.size();

                    docItems.add(companion.newInstance(id, title, name, path, mime, dateAdded, size));
                }
            }
        } catch (Throwable e) {
            try {
                cursor.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        cursor.close();

        // A final check after closing, so a cancellation during the last rows raises instead of
        // returning a result.
        JobKt.ensureActive(coroutineContext);

        return docItems;
    }
}
