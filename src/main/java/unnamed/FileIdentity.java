package unnamed;

import java.nio.file.attribute.PosixFileAttributes;

/** Who a file is on disk: device, inode, link count, owner and mode, read without following links. */
public final class FileIdentity {
    public final long device;
    public final long inode;
    public final long linkCount;
    public final long uid;
    public final long gid;
    public final int mode;
    public final PosixFileAttributes attributes;

    public FileIdentity(long device, long inode, long linkCount, long uid, long gid, int mode, PosixFileAttributes attributes) {
        this.device = device;
        this.inode = inode;
        this.linkCount = linkCount;
        this.uid = uid;
        this.gid = gid;
        this.mode = mode;
        this.attributes = attributes;
    }

    public boolean sameFile(FileIdentity other) {
        return other != null && other.device == device && other.inode == inode;
    }
}
