/*
 * Holds one edit session over a provider document: the writable opener, the baseline recorded for
 * it, a one-element permission flag array shared with the caller, and the document bytes.
 * saveBaseline builds a fresh baseline from the content, with its SHA-256 digest and length, and
 * passes it with the opener to checkBaseline. commitReplace checks the stored baseline first and
 * only then atomically moves a staged file over the target. In both paths a permission failure
 * sets the shared flag before the exception is rethrown.
 */
package net.telrario.officereader.services.officeedit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.ErrorReporter2;

public final class OfficeEditSession {
    public final WritableDocumentOpener opener;
    public final OfficeProviderOriginalDocumentStore.Baseline baseline;
    /**
     * Only element 0 is written; because the array is shared rather than copied, the caller sees
     * the flag after the exception reaches it.
     */
    public final boolean permissionDenied[];
    public final byte[] content;

    public OfficeEditSession(WritableDocumentOpener opener,
                      OfficeProviderOriginalDocumentStore.Baseline baseline,
                      boolean[] permissionDenied,
                      byte[] content) {
        this.opener = opener;
        this.baseline = baseline;
        this.permissionDenied = permissionDenied;
        this.content = content;
    }

    public final void saveBaseline(Path directory) throws IOException {
        File temporary = directory.toFile();
        OfficeProviderLocalTransaction.Baseline base = OfficeFileSafety.createBaseline(temporary, this.content);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException error) {
            // Without SHA-256 the method reports and returns normally, so no baseline check runs
            // and the caller gets no exception.
            ErrorReporter2.report("Office digest unavailable");
            return;
        }
        try {
            OfficeProviderOriginalDocumentStore.checkBaseline(this.opener,
                    new OfficeProviderOriginalDocumentStore.Baseline(this.baseline.uri, this.baseline.file, base,
                            digest.digest(this.content),
                            this.content.length));
        } catch (OfficeProviderOriginalDocumentStore.PermissionException error) {
            this.permissionDenied[0] = true;
            throw error;
        }
    }

    public final void commitReplace(Path source, Path target) throws IOException {
        try {
            OfficeProviderOriginalDocumentStore.checkBaseline(this.opener, this.baseline);
        } catch (OfficeProviderOriginalDocumentStore.PermissionException error) {
            this.permissionDenied[0] = true;
            throw error;
        } catch (OfficeEditorDocumentStore.ConflictException error) {
            // An editor-store conflict is rethrown as the transaction's ConflictException, and the
            // move below is skipped.
            throw new OfficeProviderLocalTransaction.ConflictException();
        }
        // Runs only after the baseline check passes; ATOMIC_MOVE fails rather than copying when
        // source and target are on different file stores.
        Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }
}
