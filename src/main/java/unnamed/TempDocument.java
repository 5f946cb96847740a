/*
 * Creates a new file at a path where nothing may already exist, keeps a read-write channel to it
 * and records its device and inode numbers. copyFrom overwrites its bytes from another file and
 * forces them to storage, applyOwnerAndMode copies owner and permission bits onto it, and sync,
 * close and delete finish with it; if the identity lookup fails, the constructor closes and
 * deletes the file before rethrowing.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** A temp file created new (never an existing one) and held open while a PDF save writes and checks it. */
public final class TempDocument {
    public final Path path;
    public final long device;
    public final long inode;
    private final FileChannel channel;

    public TempDocument(Path path) throws IOException {
        this.path = path;
        // CREATE_NEW makes the open fail when anything already exists at the path, so this object
        // only ever writes a file it created.
        this.channel = FileChannel.open(path, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE, StandardOpenOption.READ);
        try {
            // The unix attribute view may be missing on a platform, which throws a
            // RuntimeException; that case is caught below like an IOException.
            this.device = ((Number) Files.getAttribute(path, "unix:dev", LinkOption.NOFOLLOW_LINKS)).longValue();
            this.inode = ((Number) Files.getAttribute(path, "unix:ino", LinkOption.NOFOLLOW_LINKS)).longValue();
        } catch (IOException | RuntimeException e) {
            // Closing before deleting releases the channel; runtime failures are rethrown wrapped
            // in an IOException.
            close();
            delete();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /** Replaces the contents with the file at source. */
    public void copyFrom(Path source) throws IOException {
        // Truncating first keeps the tail of older, longer contents from surviving a shorter
        // source.
        channel.truncate(0);
        try (FileChannel in = FileChannel.open(source, StandardOpenOption.READ)) {
            long size = in.size();
            long done = 0;
            while (done < size) {
                // transferTo may move fewer bytes than asked, so each pass resumes at offset done.
                long n = in.transferTo(done, size - done, channel.position(done));
                // A pass that moves nothing stops the loop instead of spinning forever.
                if (n <= 0) throw new IOException("Short copy");
                done += n;
            }
        }
        channel.force(true);
    }

    /** Gives the file the owner and permission bits of the file it is to replace. */
    public void applyOwnerAndMode(long uid, int mode, long gid) throws IOException {
        if (((Number) Files.getAttribute(path, "unix:uid", LinkOption.NOFOLLOW_LINKS)).longValue() != uid) {
            Files.setAttribute(path, "unix:uid", (int) uid, LinkOption.NOFOLLOW_LINKS);
        }
        if (((Number) Files.getAttribute(path, "unix:gid", LinkOption.NOFOLLOW_LINKS)).longValue() != gid) {
            Files.setAttribute(path, "unix:gid", (int) gid, LinkOption.NOFOLLOW_LINKS);
        }
        // Only the rwx bits are kept, so a mode of 0100644 is set as 0644.
        Files.setAttribute(path, "unix:mode", mode & 0777, LinkOption.NOFOLLOW_LINKS);
    }

    public void sync() throws IOException {
        channel.force(true);
    }

    public void delete() {
        try {
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
        }
    }

    public void close() {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }
}
