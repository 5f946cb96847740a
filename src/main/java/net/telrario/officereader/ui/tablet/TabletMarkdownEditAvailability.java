/*
 * Decides whether a Markdown file at a path can be opened for editing and returns a status whose
 * messageResource names the message for each refusal. It first checks existence, readability and
 * an 8 MiB size cap on the filesystem. Only when those pass does it read the whole file through
 * the document store, and that read can still downgrade the result.
 */
package net.telrario.officereader.ui.tablet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;

import net.telrario.officereader.R;
import net.telrario.officereader.services.MarkdownEditorDocumentStore;

import unnamed.LocalFileUtil;

public final class TabletMarkdownEditAvailability {
    public enum Status {
        /**
         * ALLOWED carries 0 because no refusal message is shown.
         */
        ALLOWED(0),
        MISSING(R.string.tablet_md_edit_missing),
        UNREADABLE(R.string.tablet_md_edit_unreadable),
        TOO_LARGE(R.string.tablet_md_edit_too_large);

        public final int messageResource;

        Status(int messageResource) {
            this.messageResource = messageResource;
        }

        public int messageResource() {
            return messageResource;
        }
    }

    public static Status inspect(String documentPath) {
        // A null or empty path skips every check and stays MISSING.
        Status status = Status.MISSING;
        if (documentPath != null && !documentPath.isEmpty()) {
            try {
                File document = new File(documentPath);
                if (!LocalFileUtil.exists(document)) {
                    status = Status.MISSING;
                } else if (!Files.isReadable(document.toPath())) {
                    status = Status.UNREADABLE;
                } else {
                    long size = Files.size(document.toPath());
                    if (size < 0) {
                        status = Status.UNREADABLE;
                    } else if (size > 8388608L) {
                        status = Status.TOO_LARGE;
                    } else {
                        status = Status.ALLOWED;
                    }
                }
            } catch (NoSuchFileException | InvalidPathException ignored) {
                status = Status.MISSING;
            } catch (IOException | SecurityException ignored) {
                status = Status.UNREADABLE;
            }
        }
        if (status != Status.ALLOWED) {
            return status;
        }

        // The read content is discarded: the store's own size limit yields TOO_LARGE even when the
        // file size passed, and any other read error yields UNREADABLE.
        try {
            MarkdownEditorDocumentStore.read(new File(documentPath));
            return Status.ALLOWED;
        } catch (MarkdownEditorDocumentStore.SizeLimitException ignored) {
            return Status.TOO_LARGE;
        } catch (IOException | SecurityException ignored) {
            return Status.UNREADABLE;
        }
    }
}
