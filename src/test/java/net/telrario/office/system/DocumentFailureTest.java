/*
 * Pins down how DocumentFailure.classify picks one category from a throwable and a flag that is
 * true while the document is being read. The cases cover a cancellation found deep in a cause
 * chain, precedence among the memory, limit, space and password findings, missing files against
 * missing package entries, and the fallback for unknown failures.
 */
package net.telrario.office.system;

import static org.junit.Assert.assertEquals;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.telrario.office.fc.EncryptedDocumentException;
import net.telrario.office.util.DocumentReadLimitException;

import org.junit.Test;

public class DocumentFailureTest {
    @Test
    public void cancellationAnywhereInTheChainWins() {
        Throwable chain = new IOException("no space left on device", new OutOfMemoryError());
        // initCause puts the InterruptedIOException third in the chain, below an OutOfMemoryError
        // and a no-space message, and cancellation must still win.
        chain.getCause().initCause(new InterruptedIOException());
        assertEquals(DocumentFailure.CANCELLED, DocumentFailure.classify(chain, true));
        assertEquals(DocumentFailure.CANCELLED, DocumentFailure.classify(new AbortReaderError("stop"), true));
    }

    @Test
    public void severerFindingsOutrankLesserOnes() {
        // A read-limit exception built with true as its second argument is classified as MEMORY,
        // not LIMIT.
        assertEquals(DocumentFailure.MEMORY, DocumentFailure.classify(new DocumentReadLimitException("big", true), true));
        // A limit exception in the cause outranks the permission wording of the outer message.
        assertEquals(DocumentFailure.LIMIT, DocumentFailure.classify(new IOException("permission denied",
                new DocumentReadLimitException("too many parts")), true));
        // When one message holds both permission and no-space wording, NO_SPACE is chosen.
        assertEquals(DocumentFailure.NO_SPACE, DocumentFailure.classify(new IOException("permission denied; no space left"), true));
        // Only the incorrect-password wording gives WRONG_PASSWORD; any other encrypted-document
        // failure gives PASSWORD.
        assertEquals(DocumentFailure.WRONG_PASSWORD, DocumentFailure.classify(new EncryptedDocumentException("password is incorrect"), true));
        assertEquals(DocumentFailure.PASSWORD, DocumentFailure.classify(new EncryptedDocumentException("locked"), true));
    }

    @Test
    public void missingFilesAreStorageFailuresButMissingPackageEntriesAreNot() {
        assertEquals(DocumentFailure.STORAGE, DocumentFailure.classify(new FileNotFoundException(), true));
        assertEquals(DocumentFailure.STORAGE, DocumentFailure.classify(new IOException("open failed: ENOENT (No such file or directory)"), true));
        // A FileNotFoundException that names a missing package entry counts as a parse failure,
        // and so does the no-such-file phrase in a plain RuntimeException; the phrase alone does
        // not mark storage.
        assertEquals(DocumentFailure.PARSE, DocumentFailure.classify(new FileNotFoundException("No such entry: word/document.xml"), true));
        assertEquals(DocumentFailure.PARSE, DocumentFailure.classify(new RuntimeException("no such file or directory"), true));
    }

    @Test
    public void unknownFailuresAreParseErrorsWhileReadingAndRenderErrorsAfter() {
        assertEquals(DocumentFailure.PARSE, DocumentFailure.classify(new IllegalStateException("bad"), true));
        // The same unknown failure is a PARSE error while reading and a RENDER error once the flag
        // is false.
        assertEquals(DocumentFailure.RENDER, DocumentFailure.classify(new IllegalStateException("bad"), false));
        // LIMIT and PARSE report the same error code.
        assertEquals(DocumentFailure.LIMIT.errorCode, DocumentFailure.PARSE.errorCode);
    }
}
