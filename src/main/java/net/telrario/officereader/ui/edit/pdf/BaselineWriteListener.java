/*
 * Wraps save steps around checks that the provider document has not changed and that the app can
 * still write it. captureBaseline builds a baseline from the replacement file and checks the
 * provider's current document against it. replaceFile checks the original baseline just before
 * atomically moving the replacement over the target, so a document changed elsewhere aborts the
 * save before anything is overwritten. Both methods set the shared permissionDenied flag before
 * rethrowing a PermissionException, so the caller can still report a permission failure if the
 * save layer wraps or replaces the exception.
 */
package net.telrario.officereader.ui.edit.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import unnamed.SaveHandler;
import unnamed.PreparedInput;

public final class BaselineWriteListener implements SaveHandler {
    public final UriDocumentOpener opener;
    public final PdfProviderOriginalDocumentStore.Baseline baseline;
    /**
     * One-element array used as a mutable flag shared with the save() call that created this
     * listener; only slot 0 is written, and only to true.
     */
    public final boolean[] permissionDenied;
    public final File cacheDirectory;

    public BaselineWriteListener(
            final UriDocumentOpener opener,
            final PdfProviderOriginalDocumentStore.Baseline baseline,
            final boolean[] permissionDenied,
            final File cacheDirectory
    ) {
        this.opener = opener;
        this.baseline = baseline;
        this.permissionDenied = permissionDenied;
        this.cacheDirectory = cacheDirectory;
    }

        @Override
        public void captureBaseline(final Path replacement) throws IOException {
            // Keeps the original URI and canonical file but takes device, inode, length and digest
            // from the replacement, so verification compares the provider document with the newly
            // written content.
            final PdfProviderOriginalDocumentStore.Baseline updated = new PdfProviderOriginalDocumentStore.Baseline(
                    baseline.originalUri,
                    baseline.realFile,
                    PdfOriginalDocumentStore.capture(replacement.toFile(), cacheDirectory)
            );
            try {
                PdfProviderOriginalDocumentStore.verifyBaseline(opener, updated);
            } catch (final PdfProviderOriginalDocumentStore.PermissionException exception) {
                permissionDenied[0] = true;
                throw exception;
            }
        }

        @Override
        public void replaceFile(final Path replacement, final Path target) throws IOException {
            try {
                // Re-verifies against the pre-save baseline immediately before the move, narrowing
                // the window in which an outside change could be silently overwritten.
                PdfProviderOriginalDocumentStore.verifyBaseline(opener, baseline);
            } catch (final PdfProviderOriginalDocumentStore.PermissionException exception) {
                permissionDenied[0] = true;
                throw exception;
            }
            // REPLACE_EXISTING lets the rename overwrite the target, and ATOMIC_MOVE makes the
            // move fail rather than fall back to a copy if the file system cannot rename
            // atomically.
            Files.move(
                    replacement,
                    target,
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
            );
        }

        @Override
        public PreparedInput prepareInput(final Path target) throws IOException {
            return SaveHandler.super.prepareInput(target);
        }
    }
