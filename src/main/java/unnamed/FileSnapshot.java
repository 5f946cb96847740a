/*
 * Immutable snapshot of a file's key, device key, modification time, mode and POSIX attributes.
 */
package unnamed;

import java.nio.file.attribute.PosixFileAttributes;

public final class FileSnapshot {
	public final long fileKey;
	public final long deviceKey;
	public final long lastModified;
	public final int mode;
	public final PosixFileAttributes attributes;

	public FileSnapshot(long fileKey, long deviceKey, long lastModified, int mode, PosixFileAttributes attributes) {
		this.fileKey = fileKey;
		this.deviceKey = deviceKey;
		this.lastModified = lastModified;
		this.mode = mode;
		this.attributes = attributes;
	}

	/**
	 * Compares only the file and device keys; timestamp, mode and attributes are ignored.
	 */
	public final boolean isSameFileAs(FileSnapshot other) {
		return this.fileKey == other.fileKey && this.deviceKey == other.deviceKey;
	}

	/**
	 * Same test as isSameFileAs, so a file whose time or mode changed still matches.
	 */
	public final boolean matchesIdentity(FileSnapshot other) {
		return this.fileKey == other.fileKey && this.deviceKey == other.deviceKey;
	}
}
