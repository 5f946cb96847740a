/*
 * Sorts a failure raised while opening a document into one of these constants, each pairing a
 * string resource for the message with a numeric error code. classify walks the cause chain, stops
 * at the first cancellation-type throwable, and otherwise sets flags from exception types and
 * lowercase message fragments. It then returns the highest-priority flag, and if no flag is set,
 * the caller's parserBoundary argument picks PARSE or RENDER. canOfferOtherApp leaves out
 * cancellation and storage, permission or space failures.
 */
package net.telrario.office.system;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import net.telrario.office.fc.EncryptedDocumentException;
import net.telrario.office.fc.OldFileFormatException;
import net.telrario.office.fc.poifs.filesystem.OfficeXmlFileException;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.XlsxUnsupportedSheetException;
import net.telrario.officereader.R;

/**
 * Maps exceptions raised while opening a document to user-facing messages and error codes.
 */
public enum DocumentFailure {
    /**
     * CANCELLED carries no message resource (0) and the only negative error code.
     */
    CANCELLED(0, -1),
    MEMORY(R.string.document_error_memory, 0),
    LIMIT(R.string.document_error_limit, 4),
    PERMISSION(R.string.document_error_permission, 9),
    NO_SPACE(R.string.document_error_no_space, 10),
    STORAGE(R.string.document_error_storage, 8),
    PASSWORD(R.string.err_open_file_locked, 6),
    WRONG_PASSWORD(R.string.msg_password_incorrect, 7),
    UNSUPPORTED(R.string.document_error_unsupported, 3),
    /**
     * PARSE shares error code 4 with LIMIT, so only messageRes tells them apart.
     */
    PARSE(R.string.document_error_parse, 4),
    RENDER(R.string.document_error_render, 1);

    public final int messageRes;
    public final int errorCode;

    DocumentFailure(int messageRes, int errorCode) {
        this.messageRes = messageRes;
        this.errorCode = errorCode;
    }

    /** Falls back to PARSE at the parser boundary, else RENDER. Cancellation anywhere in the chain wins. */
    public static DocumentFailure classify(Throwable error, boolean parserBoundary) {
        // Flags gather evidence from every link in the chain, so a cause deep in the chain can
        // still set the outcome.
        boolean memory = false, limit = false, permission = false, noSpace = false, wrongPassword = false,
                password = false, unsupported = false, storage = false;
        Throwable cursor = error;

        // The 32-link cap ends the loop even if a cause chain loops back on itself.
        for (int depth = 0; cursor != null && depth < 32; depth++, cursor = cursor.getCause()) {
            if (cursor instanceof AbortReaderError || cursor instanceof InterruptedException
                    || cursor instanceof InterruptedIOException || cursor instanceof CancellationException) {
                return CANCELLED;
            }
            // Memory pressure also marks limit, because the limit line below matches any
            // DocumentReadLimitException, so MEMORY must be ranked above LIMIT.
            memory |= cursor instanceof OutOfMemoryError
                    || cursor instanceof DocumentReadLimitException.MemoryPressure
                    || cursor instanceof DocumentReadLimitException
                    && ((DocumentReadLimitException) cursor).isMemoryPressure();
            limit |= cursor instanceof DocumentReadLimitException;
            permission |= cursor instanceof SecurityException;
            password |= cursor instanceof EncryptedDocumentException;
            unsupported |= cursor instanceof OldFileFormatException
                    || cursor instanceof OfficeXmlFileException
                    || cursor instanceof XlsxUnsupportedSheetException;

            String text = cursor.getMessage();
            // Without a message, only the type checks above and FileNotFoundException can add
            // evidence.
            if (text == null) {
                storage |= cursor instanceof FileNotFoundException;
                continue;
            }
            // Matching uses at most the first 512 characters, lowercased with Locale.ROOT so
            // results do not depend on the device locale.
            String q = text.substring(0, Math.min(512, text.length())).toLowerCase(Locale.ROOT);
            // A FileNotFoundException whose message starts with "no such entry:" is not counted as
            // a storage failure.
            storage |= cursor instanceof FileNotFoundException && !q.startsWith("no such entry:");
            permission |= q.contains("permission denied") || q.contains("eacces (");
            noSpace |= q.contains("no space left") || q.contains("enospc (");
            wrongPassword |= q.contains("password is incorrect");
            password |= q.contains("cannot process encrypted office file");
            unsupported |= q.contains("the document is really a rtf file");
            storage |= cursor instanceof IOException && (q.contains("sd card") || q.contains("input/output error")
                    || q.contains("eio (") || q.contains("no such file or directory"));
        }

        // The order below sets priority. For example, a SecurityException caused by an
        // OutOfMemoryError sets both permission and memory, and the result is MEMORY.
        if (memory) return MEMORY;
        if (limit) return LIMIT;
        if (noSpace) return NO_SPACE;
        if (permission) return PERMISSION;
        if (wrongPassword) return WRONG_PASSWORD;
        if (password) return PASSWORD;
        if (unsupported) return UNSUPPORTED;
        if (storage) return STORAGE;
        return parserBoundary ? PARSE : RENDER;
    }

    /** Whether opening the document in another app may be offered for this failure. */
    public boolean canOfferOtherApp() { return this != CANCELLED && this != STORAGE
            && this != PERMISSION && this != NO_SPACE; }
}
