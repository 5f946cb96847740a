/* The local file side of an in-place Office save: the baseline a save is checked against and its failures. */
package net.telrario.officereader.services.officeedit;

import java.io.IOException;
import java.nio.file.Path;

import unnamed.FileSnapshot;

public final class OfficeProviderLocalTransaction {
    /** The path, its resolved real path, the file and parent identities and the content digest seen when loaded. */
    public static final class Baseline {
        public final Path path;
        public final Path realPath;
        public final FileSnapshot fileKey;
        public final FileSnapshot parentKey;
        public final byte[] digest;
        public final long size;

        public Baseline(Path path, Path realPath, FileSnapshot fileKey, FileSnapshot parentKey, byte[] digest, long size) {
            this.path = path;
            this.realPath = realPath;
            this.fileKey = fileKey;
            this.parentKey = parentKey;
            this.digest = digest.clone();
            this.size = size;
        }

        // readFileIdentity stores the device id first and the inode second.
        public long getDevice() {
            return fileKey.fileKey;
        }

        public long getInode() {
            return fileKey.deviceKey;
        }
    }

    /** The file changed on disk since its baseline was taken. */
    public static final class ConflictException extends IOException {
        public ConflictException() {
            super("Office original changed on disk");
        }
    }

    /** The save failed, but the original was put back; the baseline of the restored file goes with it. */
    public static final class RestoredSaveException extends IOException {
        public final Baseline baseline;

        public RestoredSaveException(Baseline baseline) {
            super("Office original was restored after a failed save");
            this.baseline = baseline;
        }

        public Baseline getRestoredBaseline() {
            return baseline;
        }
    }

    /** The save failed and the original could not be put back. */
    public static final class RecoveryRequiredException extends IOException {
        public RecoveryRequiredException() {
            super("Office original needs recovery from its backup");
        }
    }
}
