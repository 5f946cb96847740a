/*
 * Immutable holder that pairs a loaded IpynbEditorDocumentStore document with its display name,
 * read-only flag and file; all four fields are final and assigned once in the constructor.
 */
package unnamed;

import java.io.File;

import net.telrario.officereader.services.IpynbEditorDocumentStore;

public final class DocumentHandle {

    public final String name;
    public final boolean readOnly;
    public final IpynbEditorDocumentStore.LoadedDocument document;
    public final File file;

    public DocumentHandle(final String name, final boolean readOnly,
            final IpynbEditorDocumentStore.LoadedDocument document, final File file) {
        this.name = name;
        this.readOnly = readOnly;
        this.document = document;
        this.file = file;
    }
}
