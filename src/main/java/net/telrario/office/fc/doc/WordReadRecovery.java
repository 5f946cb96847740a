/*
 * Decides whether a failure met while reading a Word document may be tolerated, and trims content
 * added by a failed step. canRecover accepts only parse or render failures that are not read-limit
 * failures, carry no error, interruption, cancellation or UncheckedIOException in the first 32
 * causes, and occur while the thread is not interrupted. isIsolatedThemeDeflateFailure matches one
 * exact exception shape. rollbackParagraphs cuts tables and paragraphs back to earlier counts.
 */
package net.telrario.office.fc.doc;

import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CancellationException;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.simpletext.model.ElementCollectionImpl;
import net.telrario.office.system.DocumentFailure;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.wp.model.WPDocument;

final class WordReadRecovery {
    private WordReadRecovery() {}

    public static boolean canRecover(Throwable throwable) {
        DocumentFailure failure = DocumentFailure.classify(throwable, true);
        if (failure != DocumentFailure.PARSE && failure != DocumentFailure.RENDER) {
            return false;
        }
        if (DocumentReadLimitException.find(throwable) != null) {
            return false;
        }
        // Walk the cause chain (bounded) looking for failures that must not be swallowed
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof Error || throwable instanceof UncheckedIOException
                    || throwable instanceof InterruptedException || throwable instanceof InterruptedIOException
                    || throwable instanceof CancellationException) {
                return false;
            }
        }
        // The interrupt flag is read without clearing it, so a pending interrupt makes any failure
        // unrecoverable.
        return !Thread.currentThread().isInterrupted();
    }

    /**
     * Classes must match exactly, so subclasses fail, and no level may carry suppressed
     * exceptions. For example, DocumentException caused by ZipException caused by a bare
     * DataFormatException matches.
     */
    public static boolean isIsolatedThemeDeflateFailure(DocumentException exception) {
        if (Thread.currentThread().isInterrupted() || exception.getClass() != DocumentException.class
                || exception.getSuppressed().length != 0) {
            return false;
        }
        Throwable zipException = exception.getCause();
        if (zipException == null || zipException.getClass() != ZipException.class
                || zipException.getSuppressed().length != 0) {
            return false;
        }
        Throwable cause = zipException.getCause();
        if (cause != null) {
            return cause.getClass() == DataFormatException.class
                    && cause.getCause() == null && cause.getSuppressed().length == 0;
        }
        // With no cause, the ZipException matches only if its top frame is
        // InflaterInputStream.read.
        StackTraceElement[] zipFrames = zipException.getStackTrace();
        return zipFrames.length > 0
                && "java.util.zip.InflaterInputStream".equals(zipFrames[0].getClassName())
                && "read".equals(zipFrames[0].getMethodName());
    }

    /**
     * The counts are sizes to keep, not numbers to remove. Tables are trimmed before paragraphs,
     * both in the collections returned for start.
     */
    public static void rollbackParagraphs(WPDocument document, long start, int paragraphs, int tables) {
        truncate(document.getTableCollection(start), tables);
        truncate(document.getParaCollection(start), paragraphs);
    }

    private static void truncate(ElementCollectionImpl elements, int size) {
        if (elements == null) {
            return;
        }
        // Elements are removed from the tail one at a time. A collection already at or below size
        // is left unchanged.
        while (elements.size() > size) {
            elements.removeElementForIndex(elements.size() - 1);
        }
    }
}
