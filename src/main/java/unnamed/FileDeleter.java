/*
 * Deletes a file or a directory tree through java.nio.file and counts the files and bytes removed
 * in Apache Commons IO's PathCounters. deleteTree hands a directory to Commons IO's DeletingPathVisitor driven by
 * Files.walkFileTree. For a single file it tries Files.deleteIfExists once; if that does not
 * delete the file, it can call makeWritable and then tries again. makeWritable clears the DOS
 * read-only flag when that view exists, and otherwise adds owner write and execute to the parent
 * directory's POSIX permissions. deleteTree saves those parent permissions first and restores them
 * in a finally block.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.io.file.Counters;
import org.apache.commons.io.file.CountingPathVisitor;
import org.apache.commons.io.file.DeleteOption;
import org.apache.commons.io.file.DeletingPathVisitor;
import org.apache.commons.io.file.StandardDeleteOption;

/**
 * Path helpers for deleting files and directories, making read-only files writable
 * when the delete options ask for it.
 */
public abstract class FileDeleter {

  /** Empty open options. */
  public static final OpenOption[] EMPTY_OPEN_OPTIONS = new OpenOption[0];

  /** Empty link options. */
  public static final LinkOption[] EMPTY_LINK_OPTIONS = new LinkOption[0];

  /** Link options that do not follow symbolic links. */
  public static final LinkOption[] NOFOLLOW_OPTIONS = new LinkOption[]{LinkOption.NOFOLLOW_LINKS};

  /**
   * Deletes a file or directory tree, following no symbolic links and making read-only entries
   * writable. Returns whether anything was deleted; failures are swallowed.
   */
  public static boolean delete(final File file) {
    if (file == null) return false;
    try {
      return deleteTree(file.toPath(), NOFOLLOW_OPTIONS, OverrideMode.OVERRIDE_READ_ONLY)
          .getFileCounter().get() > 0;
    } catch (IOException | SecurityException e) {
      return false;
    }
  }

  /**
   * Deletes the supplied path. A directory is walked with a {@link DeletingPathVisitor}; a single
   * file is deleted directly and, if that did not succeed, deleted again after it was made
   * writable when the overrides ask for it.
   *
   * @param path
   *          file or directory to delete
   * @param linkOptions
   *          the link options
   * @param overrides
   *          the overrides to apply before deletion
   * @return the counts of deleted files and bytes
   * @throws IOException
   */
  public static Counters.PathCounters deleteTree(final Path path, final LinkOption[] linkOptions,
                                final OverrideMode ...overrides) throws IOException {
    // This check honours linkOptions. With NOFOLLOW_OPTIONS, a symbolic link to a directory is not
    // walked; it takes the single-file path and the link itself is deleted.
    if (Files.isDirectory(path, linkOptions)) {
      /* delete directory recursively */
      final DeleteOption[] deleteOptions = Stream.of(overrides).anyMatch(FileDeleter::overridesReadOnly)
          ? new DeleteOption[]{StandardDeleteOption.OVERRIDE_READ_ONLY} : new DeleteOption[0];
      final CountingPathVisitor visitor = new DeletingPathVisitor(Counters.longPathCounters(), linkOptions,
          deleteOptions);
      Files.walkFileTree(path, visitor);
      // The counts come from the visitor once the walk has finished.
      return visitor.getPathCounters();
    }
    if (Files.isDirectory(path, linkOptions)) {
      throw new NoSuchFileException(path.toString());
    }
    final Counters.PathCounters result = Counters.longPathCounters();
    long fileSize = 0;
    boolean didDelete;
    // The size is read before deleting. A symbolic link counts as zero bytes, because Files.size
    // would otherwise report its target's size.
    if (exists(path, linkOptions) && Files.isSymbolicLink(path) == false) {
      fileSize = Files.size(path);
    }
    try {
      // deleteIfExists returns false for a missing path, which also sends control on to the second
      // attempt below.
      didDelete = Files.deleteIfExists(path);
      if (didDelete) {
        result.getFileCounter().increment();
        result.getByteCounter().add(fileSize);
      }
    } catch (final AccessDeniedException e) {
      // Only AccessDeniedException is absorbed here; any other IOException, such as
      // DirectoryNotEmptyException, propagates out of deleteTree.
      didDelete = false; // retried below
    }
    if (didDelete == true) return result;

    /*
     * The first attempt did not delete the file, try again - after making it writable if requested
     */
    final Path parentPath ;
    if ( path == null ) {
      parentPath = null ;
    } else {
      parentPath = path.getParent();
    }
    PosixFileAttributes parentAttrs = null;
    try {
      // The parent's permissions are saved and makeWritable is called only when some override
      // is OVERRIDE_READ_ONLY. Otherwise the second attempt is a plain retry.
      if (Stream.of(overrides).anyMatch(FileDeleter::overridesReadOnly)) {
        PosixFileAttributes ftmp = null;
        try {
          if (parentPath != null) {
            // The parent's POSIX attributes are captured before makeWritable changes them. On a
            // non-POSIX file system this read throws UnsupportedOperationException, parentAttrs
            // stays null, and nothing is restored later.
            ftmp = Files.readAttributes(parentPath, PosixFileAttributes.class, linkOptions);
          }
        } catch (UnsupportedOperationException | IOException e) {
          // ignore
        }
        parentAttrs = ftmp;
        makeWritable(path, linkOptions);
      }
      // The size is measured again for the second attempt, with the same symbolic-link rule as
      // before.
      fileSize = 0;
      if (exists(path, linkOptions) && Files.isSymbolicLink(path) == false) {
        fileSize = Files.size(path);
      }
      //actual delete path request
      if (Files.deleteIfExists(path)) {
        result.getFileCounter().increment();
        result.getByteCounter().add(fileSize);
      }
    } finally { //restore the parent's permissions
      // Runs even when makeWritable or the delete throws, so the parent's permission set goes back
      // to the saved snapshot; without a snapshot nothing changes.
      if ( parentAttrs != null ) {
        Files.setPosixFilePermissions(parentPath, parentAttrs.permissions());
      }
    }

    return result;
  }

  private static boolean overridesReadOnly(final OverrideMode mode) {
    return mode == OverrideMode.OVERRIDE_READ_ONLY;
  }

  /**
   * checks whether the specified path exists<br>
   * <b>NOTE: if path is null then will return false</b>
   *
   * @param path
   *          the path to check
   * @param linkOptions
   *          assuming path exists - whether or not to follow links
   * @return true/false
   */
  public static boolean exists(final Path path, final LinkOption ...linkOptions) {
    // A null path counts as missing instead of throwing, so callers can pass the null that
    // getParent returns for a root path.
    if (path == null) return false;
    // A null array falls back to the default, which follows symbolic links.
    if (linkOptions != null) {
      return Files.exists(path, linkOptions);
    } else {
      return Files.exists(path);
    }
  }

  /**
   * Returns the processed file name of the given path.
   *
   * @param path the path
   * @return the processed name (or null if <code>path</code> or its file name is null)
   */
  public static String getSafeFileName(final Path path) {
    if (path == null) {
      return null;
    } else {
      final Path name = path.getFileName();
      // getFileName is null for a root path such as /, so a root maps to null; any other name goes
      // is returned as its string.
      return name != null ? name.toString() : null;
    }
  }

  /**
   * Will make a file writable (DOS), or else give the owner write and execute
   * permission on its parent directory (POSIX).
   *
   * @param path
   *          file to make writable
   * @param linkOptions
   *          the link options
   * @throws IOException if neither DOS nor POSIX attributes are available
   */
  public static void makeWritable(final Path path, final LinkOption ...linkOptions) throws IOException {
    /*
     * Attempt to clear the DOS read-only flag - this may fail if the underlying operating
     * system does not support DosFileAttributeView.
     */
    try {
      // A null view means the file system has no DOS attributes, and control moves to the POSIX
      // branch; an IOException from setReadOnly does the same.
      final DosFileAttributeView view = Files.getFileAttributeView(path, DosFileAttributeView.class, linkOptions);
      if (view != null) {
        // On a DOS-capable file system only the file's own flag is cleared, and the parent is left
        // unchanged.
        view.setReadOnly(false);
        return;
      }
    } catch (final IOException e) {
      // fall back to POSIX permissions
    }

    final Path parent;
    if ( path == null ) {
      parent = null;
    } else {
      parent = path.getParent();
    }
    // The POSIX branch changes the parent directory, not the file, because removing a directory
    // entry needs write and search permission on that directory.
    if (exists(parent, linkOptions)) {
      PosixFileAttributes parentAttributes = null;
      if (parent != null) {
        try {
          parentAttributes = Files.readAttributes(parent, PosixFileAttributes.class, linkOptions);
        } catch (UnsupportedOperationException | IOException e) {
          // ignore
        }
      }
      // Null attributes mean POSIX is unavailable, and control falls through to the IOException at
      // the end.
      if (parentAttributes != null) {
        final List newPosixFilePermissions = Arrays.asList ( new PosixFilePermission[] { PosixFilePermission.OWNER_WRITE,
                                                                                         PosixFilePermission.OWNER_EXECUTE } );
        if ( parent != null ) {
          final Set currentPermissions = Files.getPosixFilePermissions(parent, linkOptions);
          final Set newPermissionsSet = new HashSet(currentPermissions);
          newPermissionsSet.addAll(newPosixFilePermissions);
          // Permissions are written only when adding the two bits changes the set. For example,
          // rwxr-xr-x already has both and is left as it is, while r-xr-xr-x becomes rwxr-xr-x.
          if (newPermissionsSet.equals(currentPermissions) == false) {
            Files.setPosixFilePermissions(parent, newPermissionsSet);
          }
        }
        return;
      }
    }
    // Reached when there is no DOS view and the parent is null, missing, or has no POSIX
    // attributes.
    throw new IOException(String.format("DOS or POSIX file operations not available for '%s', linkOptions %s", path,
        Arrays.toString(linkOptions)));
  }
}
