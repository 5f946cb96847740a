/*
 * Saves an edited PDF over an original file only while that original still matches a recorded
 * baseline, and after a failed swap it either rolls the original back or keeps a recovery copy.
 * capture records the absolute and real path, the inode-level identity of the file and its parent
 * directory, a SHA-256 digest and a length. checkpoint packs that baseline into a small byte
 * record, and restore rebuilds it after checking the file on disk against every stored field.
 * saveWithHandler works under a lock stripe picked from the real path. It stages the new content
 * and a backup beside the original, re-verifies the baseline, and then swaps the files through a
 * FileOperations handler.
 */
package net.telrario.officereader.ui.edit.pdf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import unnamed.DefaultFileOperations;
import unnamed.ErrorReporter2;
import unnamed.FileIdentity;
import unnamed.FileOperations;
import unnamed.TempDocument;

public final class PdfOriginalDocumentStore {
	/**
	 * The magic and version values head every checkpoint record, and restore rejects any record
	 * whose first two ints differ from them.
	 */
	private static final int RESTORE_MAGIC = 0x50444F53;
	private static final int RESTORE_VERSION = 1;
	/**
	 * A checkpoint record is 100 bytes (4+4+8+32+8+8+8+8+4+8+8), so this cap only rejects inputs
	 * that are plainly not a record.
	 */
	private static final int RESTORE_MAX_BYTES = 512;
	/**
	 * validatePdfFile searches at most the first 1024 bytes for the header marker and the last
	 * 4096 bytes for the end marker.
	 */
	private static final long PDF_HEADER_MAX_BYTES = 1024L;
	private static final long PDF_TRAILER_MAX_BYTES = 4096L;
	/**
	 * All three temporary files are created in the original's directory under these dot-prefixed
	 * names, followed by a random UUID and ".pdf".
	 */
	private static final String TEMP_PREFIX = ".pdf-editor-pending-";
	private static final String BACKUP_PREFIX = ".pdf-editor-backup-";
	private static final String RESTORE_TEMP_PREFIX = ".pdf-editor-restore-";
	// Striped locks, picked by the hash of the real document path.
	public static final Object[] LOCKS = new Object[32];

	static {
		for (int index = 0; index < LOCKS.length; index++) {
			LOCKS[index] = new Object();
		}
	}

	/**
	 * Reported when the file on disk no longer matches the baseline in path, identity, owner,
	 * mode, parent directory or content.
	 */
	public static final class ConflictException extends IOException {
		public ConflictException() {
			super("PDF document changed outside the editor");
		}
	}

	/**
	 * Thrown after a failed replace once the original content has been moved back into place. It
	 * carries a new Baseline read from the restored file, because that file now has a different
	 * inode from the one in the old baseline.
	 */
	public static final class RestoredSaveException extends IOException {
		public final Baseline restoredBaseline;

		public RestoredSaveException(Baseline restoredBaseline) {
			super("PDF original could not be saved safely");
			this.restoredBaseline = restoredBaseline;
		}

		public Baseline getRestoredBaseline() {
			return restoredBaseline;
		}
	}

	/**
	 * Thrown when neither the new content nor the original content can be confirmed at the path;
	 * the backup temporary file is left on disk instead of being deleted.
	 */
	public static final class RecoveryRequiredException extends IOException {
		public RecoveryRequiredException() {
			super("PDF original recovery data was retained");
		}
	}

	public static final class Baseline {
		public final Path path;
		public final Path realPath;
		public final FileIdentity identity;
		public final FileIdentity parentIdentity;
		public final byte[] digest;
		public final long length;

		public Baseline(Path path, Path realPath, FileIdentity identity, FileIdentity parentIdentity,
				byte[] digest, long length) {
			this.path = path;
			this.realPath = realPath;
			this.identity = identity;
			this.parentIdentity = parentIdentity;
			// The digest array is cloned here and again in getDigest, so no caller can alter the
			// stored value.
			this.digest = digest.clone();
			this.length = length;
		}

		public long getDevice() {
			return identity.device;
		}

		public long getInode() {
			return identity.inode;
		}

		public long getLength() {
			return length;
		}

		public byte[] getDigest() {
			return digest.clone();
		}
	}

	/**
	 * The baseline pairs the identity of file with the digest and length of desired, so
	 * verifyBaseline passes only when file already holds desired's bytes. Any failure other than a
	 * conflict is turned into the generic save failure.
	 */
	public static Baseline capture(File file, File desired) throws IOException {
		try {
			validatePdfFile(desired);
			Path requested = file.toPath().toAbsolutePath();
			// Only the final path component is checked for a symlink; links in parent directories
			// are resolved by toRealPath and recorded as realPath.
			if (Files.isSymbolicLink(requested)) {
				throw createSaveFailure();
			}

			Path real = requested.toRealPath();
			FileIdentity identity = readIdentity(real);
			FileIdentity parent = readIdentity(real.getParent());
			checkWritablePermissions(real, identity, parent);
			byte[] digest = computeSha256(desired.toPath());
			Baseline baseline = new Baseline(requested, real, identity, parent, digest,
					Files.size(desired.toPath()));
			verifyBaseline(baseline);
			return baseline;
		} catch (ConflictException exception) {
			throw exception;
		} catch (IOException | RuntimeException exception) {
			throw createSaveFailure();
		}
	}

	/**
	 * Writes a fixed-layout record with magic, version, length, digest, the file's device, inode,
	 * uid, gid and mode, then the parent's device and inode. The path is not stored; restore takes
	 * it from its file argument.
	 */
	public static byte[] checkpoint(Baseline baseline) throws IOException {
		if (baseline == null) {
			throw createSaveFailure();
		}

		FileIdentity identity = baseline.identity;
		FileIdentity parent = baseline.parentIdentity;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (DataOutputStream data = new DataOutputStream(output)) {
			data.writeInt(RESTORE_MAGIC);
			data.writeInt(RESTORE_VERSION);
			data.writeLong(baseline.length);
			data.write(baseline.digest);
			data.writeLong(identity.device);
			data.writeLong(identity.inode);
			data.writeLong(identity.uid);
			data.writeLong(identity.gid);
			data.writeInt(identity.mode);
			data.writeLong(parent.device);
			data.writeLong(parent.inode);
		}
		return output.toByteArray();
	}

	/**
	 * Parses a checkpoint record and accepts it only if the file at that path still has every
	 * recorded identity field and passes verifyBaseline. Malformed records give the generic
	 * failure, and a changed file gives ConflictException.
	 */
	public static Baseline restore(File file, byte[] encoded) throws IOException {
		try {
			if (file == null || encoded == null || encoded.length > RESTORE_MAX_BYTES) {
				throw createSaveFailure();
			}
			try (DataInputStream data = new DataInputStream(new ByteArrayInputStream(encoded))) {
				if (data.readInt() != RESTORE_MAGIC || data.readInt() != RESTORE_VERSION) {
					throw createSaveFailure();
				}

				long length = data.readLong();
				// Exactly 32 digest bytes are read back, which is the SHA-256 length that
				// checkpoint wrote.
				byte[] digest = new byte[32];
				data.readFully(digest);
				long device = data.readLong();
				long inode = data.readLong();
				long uid = data.readLong();
				long gid = data.readLong();
				int mode = data.readInt();
				long parentDevice = data.readLong();
				long parentInode = data.readLong();
				// read() must hit end of stream, so a 101-byte input with one trailing byte is
				// rejected. Length and both inode numbers must also be positive.
				if (data.read() != -1 || length <= 0L || inode <= 0L || parentInode <= 0L) {
					throw createSaveFailure();
				}

				Path requested = file.toPath().toAbsolutePath();
				if (Files.isSymbolicLink(requested)) {
					// Unlike in capture, a symlink here counts as a conflict, because the path
					// held a regular file when the record was made.
					throw new ConflictException();
				}

				Path real = requested.toRealPath();
				FileIdentity identity = readIdentity(real);
				FileIdentity parent = readIdentity(real.getParent());
				if (identity.device != device || identity.inode != inode || identity.uid != uid
						|| identity.gid != gid || identity.mode != mode
						|| parent.device != parentDevice || parent.inode != parentInode) {
					throw new ConflictException();
				}

				Baseline baseline = new Baseline(requested, real, identity, parent, digest, length);
				// verifyBaseline then checks the content digest and the write permissions, neither
				// of which the identity comparison covered.
				verifyBaseline(baseline);
				return baseline;
			}
		} catch (ConflictException exception) {
			throw exception;
		} catch (IOException | RuntimeException exception) {
			throw createSaveFailure();
		}
	}

	/**
	 * Uses the shared defaultHandler for every file operation.
	 */
	public static Baseline save(File file, Baseline expected, File desired) throws IOException {
		return saveWithHandler(file, expected, desired, defaultHandler);
	}

	/**
	 * Returns a new baseline for desired on success. Otherwise it throws ConflictException,
	 * RestoredSaveException, RecoveryRequiredException or the generic failure, depending on how
	 * far the replace got and whether the original could be confirmed.
	 */
	public static Baseline saveWithHandler(File file, Baseline expected, File desired, FileOperations handler)
			throws IOException {
		if (file == null || expected == null || desired == null) {
			throw createSaveFailure();
		}
		validatePdfFile(desired);

		Path requested;
		try {
			requested = file.toPath().toAbsolutePath();
		} catch (RuntimeException exception) {
			throw createSaveFailure();
		}
		// Both paths are absolute but not resolved, so reaching the same file through a different
		// path still counts as a conflict.
		if (!requested.equals(expected.path)) {
			throw new ConflictException();
		}

		// Clearing the sign bit keeps the index non-negative. For example, a hashCode of -5
		// becomes 2147483643, and 2147483643 % 32 = 27. The lock only orders saves within this
		// JVM.
		int stripeIndex = (expected.realPath.hashCode() & Integer.MAX_VALUE) % LOCKS.length;
		synchronized (LOCKS[stripeIndex]) {
			byte[] desiredDigest;
			long desiredLength;
			try {
				// The desired digest is taken once, and every later comparison of the pending or
				// replaced file uses this same value.
				desiredDigest = computeSha256(desired.toPath());
				desiredLength = Files.size(desired.toPath());
			} catch (IOException | RuntimeException exception) {
				throw createSaveFailure();
			}

			TempDocument pending = null;
			TempDocument backup = null;
			TempDocument restore = null;
			// These flags tell the finally block which temporary files to keep; a file that has
			// been moved onto the original path must not be deleted.
			boolean retainPending = false;
			boolean retainBackup = false;
			boolean retainRestore = false;
			try {
				Exception failure;
				boolean replaceAttempted = false;
				FileIdentity pendingIdentity = null;
				try {
					verifyBaseline(expected);
					Path directory = expected.realPath.getParent();
					pending = createTempDocument(directory, TEMP_PREFIX, handler);
					pending.copyFrom(desired.toPath());
					// Owner and mode are copied from the original before the content check, so the
					// replaced file keeps them. Note the argument order: uid, mode, gid.
					pending.applyOwnerAndMode(expected.identity.uid, expected.identity.mode, expected.identity.gid);
					verifyTempDocument(pending);
					if (!matchesContent(pending.path, desiredDigest, desiredLength)) {
						throw createSaveFailure();
					}
					verifyTempDocument(pending);

					backup = createTempDocument(directory, BACKUP_PREFIX, handler);
					backup.copyFrom(expected.realPath);
					backup.applyOwnerAndMode(expected.identity.uid, expected.identity.mode, expected.identity.gid);
					verifyTempDocument(backup);
					// A backup that differs from the baseline means the original changed after
					// capture, so this is a conflict and not a plain failure.
					if (!matchesContent(backup.path, expected.digest, expected.length)) {
						throw new ConflictException();
					}
					// Syncing the directory makes the new temporary entries durable before the
					// original is touched.
					syncPath(directory);
					verifyTempDocument(pending);
					verifyTempDocument(backup);
					if (!matchesContent(pending.path, desiredDigest, desiredLength)) {
						throw createSaveFailure();
					}

					// This identity is what the original path should carry after the replace;
					// stillMatches uses it to tell whether the replace took effect.
					pendingIdentity = readIdentity(pending.path);
					verifyBaseline(expected);
					// From here on a failure may have touched the original.
					replaceAttempted = true;
					verifyTempDocument(pending);
					handler.replace(pending.path, expected.realPath);
					// The pending file has become the original and must not be deleted.
					retainPending = true;
					handler.syncFile(expected.realPath);
					syncPath(directory);
					// This re-checks that the path now resolves to the pending file with the
					// desired content and an unchanged parent.
					if (!stillMatches(expected, pendingIdentity, desiredDigest, desiredLength)) {
						throw new ConflictException();
					}
					// capture checks the written file again and returns the baseline for the next
					// save.
					return capture(file, desired);
				} catch (IOException | RuntimeException exception) {
					failure = exception;
				}

				Baseline restoredBaseline = null;
				// Failures before the replace leave the original alone, so only this case needs
				// recovery.
				if (replaceAttempted) {
					boolean originalIntact = false;
					try {
						// If the new content is not at the path, the original is acceptable only
						// if its bytes still equal the baseline digest and length.
						if (!stillMatches(expected, pendingIdentity, desiredDigest, desiredLength)) {
							originalIntact = matchesContent(expected.realPath, expected.digest, expected.length);
						} else {
							// The new content is in place: put the backed-up original back.
							if (backup == null) {
								throw createSaveFailure();
							}
							verifyTempDocument(backup);
							if (!matchesContent(backup.path, expected.digest, expected.length)) {
								throw createSaveFailure();
							}
							restore = createTempDocument(expected.realPath.getParent(), RESTORE_TEMP_PREFIX,
									handler);
							restore.copyFrom(backup.path);
							restore.applyOwnerAndMode(expected.identity.uid, expected.identity.mode,
									expected.identity.gid);
							verifyTempDocument(restore);
							if (!matchesContent(restore.path, expected.digest, expected.length)) {
								throw createSaveFailure();
							}
							verifyTempDocument(restore);
							// This is checked again just before the move, so that a path which
							// changed after the failure is not overwritten with the backup.
							if (!stillMatches(expected, pendingIdentity, desiredDigest, desiredLength)) {
								throw createSaveFailure();
							}
							Files.move(restore.path, expected.realPath, StandardCopyOption.ATOMIC_MOVE,
									StandardCopyOption.REPLACE_EXISTING);
							// The restore file is now the original, so the finally block must not
							// delete it.
							retainRestore = true;
							syncPath(expected.realPath.getParent());
							if (!matchesContent(expected.realPath, expected.digest, expected.length)) {
								throw createSaveFailure();
							}
							// The identity is read again because the moved-in file has a new
							// inode, while the content fields are the old baseline's.
							restoredBaseline = new Baseline(expected.path, expected.realPath,
									readIdentity(expected.realPath), readIdentity(expected.realPath.getParent()),
									expected.digest, expected.length);
						}
					} catch (IOException | RuntimeException restoreException) {
						// Any failure during recovery keeps the backup on disk as the only known
						// copy of the original content.
						retainBackup = true;
						throw new RecoveryRequiredException();
					}
					if (restoredBaseline == null && !originalIntact) {
						retainBackup = true;
						throw new RecoveryRequiredException();
					}
				}

				// A successful restore takes precedence over the conflict or failure that caused
				// it.
				if (restoredBaseline != null) {
					throw new RestoredSaveException(restoredBaseline);
				}
				// The original exception is dropped, and callers see only the conflict type.
				if (failure instanceof ConflictException) {
					throw new ConflictException();
				}
				throw createSaveFailure();
			} finally {
				// Each temporary file is closed, and it is deleted unless its retain flag was set.
				releaseDocument(pending, !retainPending);
				releaseDocument(restore, !retainRestore);
				releaseDocument(backup, !retainBackup);
			}
		}
	}

	/**
	 * Reads the Unix device, inode, link count, mode, uid and gid without following links. A value
	 * that is not a Number, a negative device, or a zero inode or link count gives the generic
	 * failure.
	 */
	public static FileIdentity readIdentity(Path path) throws IOException {
		if (path == null) {
			throw createSaveFailure();
		}
		Map<String, Object> values = Files.readAttributes(path,
				"unix:dev,ino,nlink,mode,uid,gid", LinkOption.NOFOLLOW_LINKS);
		PosixFileAttributes posix = Files.readAttributes(path, PosixFileAttributes.class,
				LinkOption.NOFOLLOW_LINKS);
		String[] names = {"dev", "ino", "nlink", "mode", "uid", "gid"};
		for (String name : names) {
			if (!(values.get(name) instanceof Number)) {
				throw createSaveFailure();
			}
		}
		long device = ((Number) values.get("dev")).longValue();
		long inode = ((Number) values.get("ino")).longValue();
		long links = ((Number) values.get("nlink")).longValue();
		if (device < 0L || inode <= 0L || links <= 0L) {
			throw createSaveFailure();
		}
		int mode = ((Number) values.get("mode")).intValue();
		return new FileIdentity(device, inode, links,
				((Number) values.get("uid")).longValue(), ((Number) values.get("gid")).longValue(),
				mode, posix);
	}

	/**
	 * The handler must return a document at exactly the requested path. One at another path is
	 * only closed. One that fails verification is deleted and then closed.
	 */
	public static TempDocument createTempDocument(Path directory, String prefix, FileOperations handler)
			throws IOException {
		Path requested = directory.resolve(prefix + UUID.randomUUID() + ".pdf");
		TempDocument document = handler.createFile(requested);
		if (document == null || !document.path.equals(requested)) {
			if (document != null) {
				document.close();
			}
			throw createSaveFailure();
		}
		try {
			verifyTempDocument(document);
		} catch (IOException exception) {
			document.delete();
			document.close();
			throw createSaveFailure();
		}
		return document;
	}

	/**
	 * After syncing, the path must still be a regular file with one link and the device and inode
	 * stored in the document, which shows it was not replaced or hard-linked.
	 */
	public static void verifyTempDocument(TempDocument document) throws IOException {
		document.sync();
		FileIdentity current = readIdentity(document.path);
		if (!current.attributes.isRegularFile() || current.linkCount != 1L || current.device != document.device
				|| current.inode != document.inode) {
			throw createSaveFailure();
		}
	}

	/**
	 * Rejects setuid, setgid and sticky bits (07000). It requires at least one write bit on the
	 * file, and write and execute bits on the directory, as well as access for this process. For
	 * example, mode 0644 passes, and 04755 fails on its 04000 bit.
	 */
	public static void checkWritablePermissions(Path path, FileIdentity identity, FileIdentity parent)
			throws IOException {
		if (!identity.attributes.isRegularFile() || identity.linkCount != 1L || (identity.mode & 07000) != 0
				|| (identity.mode & 0222) == 0 || !Files.isWritable(path)
				|| !parent.attributes.isDirectory() || (parent.mode & 0222) == 0
				|| (parent.mode & 0111) == 0 || !Files.isWritable(path.getParent())
				|| !Files.isExecutable(path.getParent())) {
			throw createSaveFailure();
		}
	}

	/**
	 * Returns false when no pending identity was recorded, that is when the failure happened
	 * before the replace step.
	 */
	public static boolean stillMatches(Baseline baseline, FileIdentity pendingIdentity, byte[] digest, long length)
			throws IOException {
		if (pendingIdentity == null
				|| Files.isSymbolicLink(baseline.path)
				|| !baseline.path.toRealPath().equals(baseline.realPath)) {
			return false;
		}
		FileIdentity current = readIdentity(baseline.realPath);
		return pendingIdentity.sameFile(current) && current.linkCount == 1L
				&& baseline.parentIdentity.sameFile(readIdentity(baseline.realPath.getParent()))
				&& matchesContent(baseline.realPath, digest, length);
	}

	/**
	 * Any I/O or runtime error while checking is reported as a conflict, not as the generic
	 * failure.
	 */
	public static void verifyBaseline(Baseline baseline) throws IOException {
		try {
			Path requested = baseline.path;
			FileIdentity expectedIdentity = baseline.identity;
			Path expectedRealPath = baseline.realPath;
			if (Files.isSymbolicLink(requested) || !requested.toRealPath().equals(expectedRealPath)) {
				throw new ConflictException();
			}
			FileIdentity currentIdentity = readIdentity(expectedRealPath);
			FileIdentity currentParentIdentity = readIdentity(expectedRealPath.getParent());
			if (!expectedIdentity.sameFile(currentIdentity)
					|| !baseline.parentIdentity.sameFile(currentParentIdentity)
					|| currentIdentity.linkCount != 1L || currentIdentity.mode != expectedIdentity.mode
					|| currentIdentity.uid != expectedIdentity.uid
					|| currentIdentity.gid != expectedIdentity.gid) {
				throw new ConflictException();
			}
			checkWritablePermissions(expectedRealPath, currentIdentity, currentParentIdentity);
			if (!matchesContent(expectedRealPath, baseline.digest, baseline.length)) {
				throw new ConflictException();
			}
			// Reading the identity again after hashing catches a file that was swapped while its
			// content was being read.
			if (!currentIdentity.sameFile(readIdentity(expectedRealPath))) {
				throw new ConflictException();
			}
		} catch (ConflictException exception) {
			throw exception;
		} catch (IOException | RuntimeException exception) {
			throw new ConflictException();
		}
	}

	public static void releaseDocument(TempDocument document, boolean delete) {
		if (document == null) {
			return;
		}
		if (delete) {
			document.delete();
		}
		document.close();
	}

	/**
	 * Streams the file in 64 KiB chunks and refuses to follow a symlink at the path itself.
	 */
	public static byte[] computeSha256(Path path) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException exception) {
			ErrorReporter2.report("PDF digest unavailable");
			return null;
		}
		try (InputStream input = Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS)) {
			byte[] buffer = new byte[65536];
			int read;
			while ((read = input.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		}
		return digest.digest();
	}

	/**
	 * Wraps computeSha256 so that every error becomes the generic save failure.
	 */
	public static byte[] digestFile(File file) throws IOException {
		try {
			return computeSha256(file.toPath());
		} catch (IOException | RuntimeException exception) {
			throw createSaveFailure();
		}
	}

	/**
	 * The size is compared before hashing, so a file of the wrong length is rejected without being
	 * read.
	 */
	public static boolean matchesContent(Path path, byte[] expectedDigest, long expectedLength)
			throws IOException {
		return Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
				&& Files.size(path) == expectedLength
				&& MessageDigest.isEqual(expectedDigest, computeSha256(path));
	}

	/**
	 * Needs at least 16 bytes. For a 2000-byte file, the header is bytes 0 to 1023, and
	 * trailerStart is max(0, 2000-4096) = 0, so the whole file is searched for the end marker.
	 */
	public static void validatePdfFile(File file) throws IOException {
		try {
			if (file == null || !Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS)
					|| file.length() < 16L) {
				throw createSaveFailure();
			}
			try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
				int headerLength = (int) Math.min(PDF_HEADER_MAX_BYTES, input.length());
				byte[] headerBytes = new byte[headerLength];
				input.readFully(headerBytes);
				long trailerStart = Math.max(0L, input.length() - PDF_TRAILER_MAX_BYTES);
				input.seek(trailerStart);
				byte[] trailerBytes = new byte[(int) (input.length() - trailerStart)];
				input.readFully(trailerBytes);
				String header = new String(headerBytes, StandardCharsets.ISO_8859_1);
				String trailer = new String(trailerBytes, StandardCharsets.ISO_8859_1);
				if (!header.contains("%PDF-") || !trailer.contains("%%EOF")) {
					throw createSaveFailure();
				}
			}
		} catch (IOException | RuntimeException exception) {
			throw createSaveFailure();
		}
	}

	/**
	 * Forces a file or directory to storage through a read-only channel; it is called on the
	 * directory after files are created or moved in it.
	 */
	public static void syncPath(Path path) throws IOException {
		try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
			channel.force(true);
		}
	}

	/**
	 * A new exception is created on each call, and it carries the same message as
	 * RestoredSaveException.
	 */
	public static IOException createSaveFailure() {
		return new IOException("PDF original could not be saved safely");
	}

	public static final DefaultFileOperations defaultHandler = new DefaultFileOperations((byte) 17);
}
