/*
 * Guards the replacement of an HWP document behind a content URI. commit re-verifies the stored
 * baseline through UriFileOpener before it atomically moves the draft onto the target. afterWrite
 * builds a baseline from the written bytes and verifies that one too. Both set the first slot of
 * the caller's permissionDenied array before they rethrow a PermissionException, so a lost grant
 * stays visible after the exception.
 */
package net.telrario.officereader.services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.DraftCommitHook;
import unnamed.ErrorReporter2;

public final class HwpDraftCommitter implements DraftCommitHook {
  public final UriFileOpener opener;
  public final HwpProviderOriginalDocumentStore.Baseline baseline;
  public final long modifiedTime;
  public final boolean[] permissionDenied;
  public final byte[] data;

  public HwpDraftCommitter(
      final UriFileOpener opener,
      final HwpProviderOriginalDocumentStore.Baseline baseline,
      final long modifiedTime,
      final boolean[] permissionDenied,
      final byte[] data) {
    this.opener = opener;
    this.baseline = baseline;
    this.modifiedTime = modifiedTime;
    this.permissionDenied = permissionDenied;
    this.data = data;
  }

  @Override public void afterWrite(final Path path) throws IOException {
    final HwpOriginalDocumentStore.Baseline collected =
        HwpOriginalDocumentStore.capture(path.toFile(), this.data, this.modifiedTime);
    // Without SHA-256 no baseline can be built, so the failure is reported and afterWrite returns
    // without verifying.
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (final NoSuchAlgorithmException unavailable) {
      ErrorReporter2.report("HWP digest unavailable");
      return;
    }
    // Keeps the old uri and file but records the captured state and the SHA-256 and length of the
    // written bytes; for example, 4096 bytes give a length of 4096 and a 32-byte digest.
    final HwpProviderOriginalDocumentStore.Baseline afterBaseline =
        new HwpProviderOriginalDocumentStore.Baseline(
            this.baseline.uri,
            this.baseline.file,
            collected,
            digest.digest(this.data),
            this.data.length);
    try {
      HwpProviderOriginalDocumentStore.verifyBaseline(this.opener, afterBaseline, this.modifiedTime);
    } catch (final HwpProviderOriginalDocumentStore.PermissionException denied) {
      this.permissionDenied[0] = true;
      throw denied;
    }
  }

  @Override public void commit(final Path source, final Path target) throws IOException {
    try {
      HwpProviderOriginalDocumentStore.verifyBaseline(this.opener, this.baseline, this.modifiedTime);
    } catch (final HwpProviderOriginalDocumentStore.PermissionException denied) {
      this.permissionDenied[0] = true;
      throw denied;
    }
    // The move runs only after the baseline check passes, and ATOMIC_MOVE with REPLACE_EXISTING
    // either swaps the target in one step or throws.
    Files.move(
        source,
        target,
        StandardCopyOption.ATOMIC_MOVE,
        StandardCopyOption.REPLACE_EXISTING);
  }
}
