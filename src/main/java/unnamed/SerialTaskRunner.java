/*
 * Runs one of many unrelated jobs, chosen by a kind byte, using four untyped slots whose meaning
 * depends on that kind. Each case casts the slots to the types it needs, so whoever builds the
 * runner must pass values of the matching types in the order that case reads them. The jobs
 * include saving an edited PDF, totalling selected file sizes, zipping a selection for sharing,
 * loading an HWP document, recovering a legacy Excel copy, finishing print writes and conversions,
 * and writing user metadata. Work that produces a result hands it on by posting a follow-up
 * runnable to a handler or executor. Any throwable a case raises leaves run unchecked through
 * sneakyThrow.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Trace;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import net.telrario.office.common.picture.PictureConvertManager;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.system.DocumentFailure;
import net.telrario.office.system.ErrorUtil;
import net.telrario.office.system.IMainFrame;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.converters.OpenConvertedDocDialog;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.executors.OpenDocumentElsewhereTask;
import net.telrario.officereader.executors.ShareFileResolver;
import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.services.HwpEditorDocumentStore;
import net.telrario.officereader.services.HwpOriginalDocumentStore;
import net.telrario.officereader.services.HwpProviderOriginalDocumentStore;
import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;
import net.telrario.officereader.services.officeedit.LegacyExcelStorageRecovery;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.edit.RtfRichDocument;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;
import net.telrario.officereader.ui.edit.pdf.PdfOriginalDocumentStore;
import net.telrario.officereader.ui.edit.pdf.PdfProviderOriginalDocumentStore;
import net.telrario.officereader.ui.selection.FileSelectionSizeResolver;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;
import net.telrario.officereader.viewmodels.PdfEditorSession;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SerialTaskRunner implements Runnable {
  /**
   * Slots are read differently per kind; for example kind 3 reads third, fourth, first and second
   * as the file list, context, executor and callback.
   */
  public final Object third;
  /**
   * Selects the branch in run; any value without its own case, such as 0 or 1, falls through to
   * the default cleanup-and-failure branch.
   */
  public final byte kind;
  public final Object fourth;
  public final Object first;
  public final Object second;

  /**
   * Parameters come in the order third, fourth, first, second, with kind last, which differs from
   * the field declaration order.
   */
  public SerialTaskRunner(final Object third, final Object fourth, final Object first, final Object second, final byte kind) {
    this.kind = kind;
    this.third = third;
    this.fourth = fourth;
    this.first = first;
    this.second = second;
  }

  /**
   * Prepares a copy of the edited PDF from the session document and the list, then stores it
   * through the provider store when a provider baseline was given, or into the local file
   * otherwise. On success, failure or cancellation it posts a different action to the session
   * handler.
   */
  private final void savePdf() {
    final PdfEditorSession pdfEditorSession = (PdfEditorSession) this.third;
    final List list = (List) this.fourth;
    final PdfProviderOriginalDocumentStore.Baseline baseline = (PdfProviderOriginalDocumentStore.Baseline) this.first;
    final PdfOriginalDocumentStore.Baseline baseline2 = (PdfOriginalDocumentStore.Baseline) this.second;
    boolean recoveryNeeded = false;
    File preparedCopy = null;
    try {
      // Cleared is checked both before and after the costly prepare, so a session cleared mid-save
      // gets the cancel action (kind 5) and the original is never written.
      if (pdfEditorSession.cleared) {
        throw new CancellationException();
      }
      preparedCopy = PdfEditorCopyStore.prepare(pdfEditorSession.getApplication(), pdfEditorSession.documentFile.getPath(), pdfEditorSession.displayName, list, new PdfSaveProgressListener(pdfEditorSession, (byte) 0));
      if (pdfEditorSession.cleared) {
        throw new CancellationException();
      }
      // The baseline returned by the store replaces the session's own, so the next save is
      // compared against what this save wrote.
      if (baseline != null) {
        pdfEditorSession.providerBaseline = PdfProviderOriginalDocumentStore.save(pdfEditorSession.getApplication(), baseline, preparedCopy);
      } else {
        pdfEditorSession.originalBaseline = PdfOriginalDocumentStore.save(new File(pdfEditorSession.documentPath), baseline2, preparedCopy);
      }
      // The draft is marked saved and saveSerial is bumped only after the store save has returned
      // without throwing.
      pdfEditorSession.draft.markSaved(list);
      pdfEditorSession.savedOriginal = true;
      pdfEditorSession.saveSerial++;
      try {
        pdfEditorSession.draft.writeJournal(pdfEditorSession.getApplication().getCacheDir(), pdfEditorSession.journalToken);
        pdfEditorSession.writeSaveState();
      } catch (final IOException ex) {
        // A stale save state must not survive a failed journal write.
        pdfEditorSession.getSaveStateFile().delete();
      }
      // Success is reported with EditorPostAction kind 4, after the journal and save state have
      // been attempted.
      pdfEditorSession.handler.post(new EditorPostAction(pdfEditorSession, (byte) 4));
    } catch (final CancellationException ex) {
      pdfEditorSession.handler.post(new EditorPostAction(pdfEditorSession, (byte) 5));
    } catch (final Exception ex) {
      // A conflict is tracked apart from the other recovery cases so the result action can tell
      // the two apart.
      final boolean conflict = ex instanceof PdfOriginalDocumentStore.ConflictException;
      if (conflict || ex instanceof PdfOriginalDocumentStore.RecoveryRequiredException
          || ex instanceof PdfProviderOriginalDocumentStore.PermissionException
          || ex instanceof PdfProviderOriginalDocumentStore.RestoredSaveException) {
        recoveryNeeded = true;
      }
      // Restored-save exceptions carry the baseline the store restored, and adopting it keeps the
      // session's baseline in step with the store.
      if (ex instanceof PdfOriginalDocumentStore.RestoredSaveException) {
        pdfEditorSession.originalBaseline = ((PdfOriginalDocumentStore.RestoredSaveException) ex).getRestoredBaseline();
      }
      if (ex instanceof PdfProviderOriginalDocumentStore.RestoredSaveException) {
        pdfEditorSession.providerBaseline = ((PdfProviderOriginalDocumentStore.RestoredSaveException) ex).getRestoredBaseline();
      }
      // Save state is still written after a failed save; if that write fails too, the file is
      // removed and recovery is forced.
      try {
        pdfEditorSession.writeSaveState();
      } catch (final IOException ex2) {
        pdfEditorSession.getSaveStateFile().delete();
        recoveryNeeded = true;
      }
      pdfEditorSession.handler.post(new PdfSaveResultAction(pdfEditorSession, conflict, recoveryNeeded, (byte) 1));
    } catch (final Error error) {
      pdfEditorSession.reportError(error);
    } finally {
      // The prepared copy is temporary and is deleted whatever the outcome, including
      // cancellation.
      if (preparedCopy != null) {
        preparedCopy.delete();
      }
    }
  }

  /**
   * Slots are the controller, the request, a failure (null on success) and the output file.
   */
  private final void finishUdfConversion() {
    final UdfConversionController udfConversionController = (UdfConversionController) this.third;
    final UdfConversionRequest udfConversionRequest = (UdfConversionRequest) this.fourth;
    final Throwable failure = (Throwable) this.first;
    final File output = (File) this.second;
    final ConversionProgressDialog progressDialog = udfConversionRequest.progressDialog;
    if (progressDialog != null) {
      progressDialog.finish();
    }
    // CurrentTask is cleared only if it still points at this request, so a newer request started
    // meanwhile keeps its slot.
    if (udfConversionController.currentTask == udfConversionRequest) {
      udfConversionController.currentTask = null;
    }
    final HostActivity owner = udfConversionController.getOwner();
    // Results are shown only when the request was not cancelled, the controller is not closed and
    // an owner exists; otherwise they are dropped without a toast or report.
    if (!udfConversionRequest.cancelled.get() && !udfConversionController.closed.get() && owner != null) {
      if (failure != null) {
        // Failures classified as cancellation produce neither a report nor a toast.
        if (DocumentFailure.classify(failure, true) != DocumentFailure.CANCELLED) {
          // Reporting is wrapped so that a failing reporter, even one running out of memory, still
          // lets the toast appear.
          try {
            udfConversionController.failureReporter.report(failure, true, "udf");
          } catch (final Exception | OutOfMemoryError ignored) {
          }
          ToastHelper.show(owner, R.string.msg_convert_file_err);
        }
      } else if (output != null && output.isFile()) {
        try {
          RecentDocuments.record(udfConversionController.appContext, output);
          final Intent intent;
          // A target format of "pdf" opens the PDF viewer; every other format opens the office
          // viewer.
          if ("pdf".equals(udfConversionRequest.targetFormat)) {
            intent = ViewPdfActivity.newIntent(owner);
          } else {
            intent = ViewOfficeActivity.newIntent(owner);
          }
          // Both extras carry the same output path, and the dialog built next is kept in
          // conversionDialog before it is shown.
          intent.putExtra("filePath", output.getPath());
          intent.putExtra("dbFilePath", output.getPath());
          (udfConversionController.conversionDialog = new OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(owner, intent, "",
              DrawableUtils.getColorResId(udfConversionRequest.fileType)).build()).show();
        } catch (final RuntimeException ex) {
          // A RuntimeException while recording or opening is reported with the flag false, unlike
          // the conversion failure above, then the same toast is shown.
          try {
            udfConversionController.failureReporter.report(ex, false, "udf");
          } catch (final Exception | OutOfMemoryError ignored) {
          }
          ToastHelper.show(owner, R.string.msg_convert_file_err);
        }
      }
    }
  }

  /**
   * Slots are the builder, the session id, a map of keys and a list of rollouts. The whole body is
   * wrapped so checked exceptions escape through sneakyThrow.
   */
  private final void writeUserMetadata() {
    try {
      final RsaSsaPkcs1PrivateKeyBuilder rsaSsaPkcs1PrivateKeyBuilder = (RsaSsaPkcs1PrivateKeyBuilder) this.third;
      final String s = (String) this.fourth;
      final Map map = (Map) this.first;
      final List list = (List) this.second;
      final MetadataFileWriter metadataFileWriter = (MetadataFileWriter) rsaSsaPkcs1PrivateKeyBuilder.metadataFileWriter;
      final AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) rsaSsaPkcs1PrivateKeyBuilder.userId;
      // A null user id skips the user-data file entirely, but keys and rollouts below are still
      // written.
      if ((String) atomicMarkableReference.getReference() != null) {
        final String s2 = (String) atomicMarkableReference.getReference();
        final File file = metadataFileWriter.fileStore.getSessionFile(s, "user-data");
        BufferedWriter bufferedWriter = null;
        try {
          // The payload is a single JSON object with the user id under "userId".
          final JSONObject jsonPayload = new JsonPayload();
          jsonPayload.put("userId", s2);
          final String string = jsonPayload.toString();
          // The stream opens without append, so any earlier user-data file for the session is
          // overwritten, using MetadataFileWriter.CHARSET.
          bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), MetadataFileWriter.CHARSET));
          bufferedWriter.write(string);
          bufferedWriter.flush();
        } catch (final Exception ex) {
          // Serialization or write failures are only logged as warnings; the writer is still
          // closed quietly in the finally block.
          Log.w("FirebaseCrashlytics", "Error serializing user metadata.", ex);
        } finally {
          CloseLogger.closeQuietly(bufferedWriter, "Failed to close user metadata file.");
        }
      }
      // Empty keys or rollouts skip their writes, so no file is touched for them.
      if (!map.isEmpty()) {
        metadataFileWriter.writeKeys(s, false, map);
      }
      if (!list.isEmpty()) {
        metadataFileWriter.writeRollouts(s, list);
      }
    } catch (final Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Every case returns after its own work, so no case falls into the next; the outer catch lets
   * checked exceptions such as IOException leave a method that cannot declare them.
   */
  @Override
  public final void run() {
    try {
      switch (this.kind) {
        case 2:
          ErrorUtil.showFailureDialog((ErrorUtil) this.third, (Activity) this.fourth, (IMainFrame) this.first, (DocumentFailure) this.second);
          return;
        case 3: {
          // Totals the sizes of the selected files, counting how many sizes stay unknown and
          // whether the sum overflowed.
          final ArrayList files = (ArrayList) this.third;
          final Context context = (Context) this.fourth;
          final MainThreadExecutor executor = (MainThreadExecutor) this.first;
          final FileSelectionSizeResolver.Callback callback = (FileSelectionSizeResolver.Callback) this.second;
          final int size = files.size();
          long totalBytes = 0L;
          int unknownCount = 0;
          int fileCount = 0;
          boolean overflow = false;
          for (int index = 0; index < size; index++) {
            final SelectedFile file = (SelectedFile) files.get(index);
            long sizeBytes;
            resolved: {
              // A stored non-negative size wins without touching storage.
              if (file.getSizeBytes() >= 0L) {
                sizeBytes = file.getSizeBytes();
                break resolved;
              }
              final Uri uri = file.getPath() == null ? null : Uri.parse(file.getPath());
              if (uri != null) {
                // Only "content" URIs are queried through the resolver; any other non-file scheme
                // goes straight to the source URI fallback.
                if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
                  if ("content".equals(uri.getScheme())) {
                    sizeBytes = FileSelectionSizeResolver.queryFileSize(context, uri);
                    if (sizeBytes >= 0L) {
                      break resolved;
                    }
                  }
                } else {
                  // Without a scheme the raw path is used, as in "/sdcard/a.docx"; with "file" the
                  // URI's path is used, and a URI with an authority is skipped.
                  final String path = uri.getScheme() == null ? file.getPath() : uri.getPath();
                  if (path != null && new File(path).isAbsolute()
                      && (uri.getAuthority() == null || uri.getAuthority().isEmpty())) {
                    try {
                      // Only regular files count; directories and read failures fall through to
                      // the source URI.
                      final BasicFileAttributes attributes = Files.readAttributes(new File(path).toPath(), BasicFileAttributes.class);
                      if (attributes.isRegularFile() && attributes.size() >= 0L) {
                        sizeBytes = attributes.size();
                        break resolved;
                      }
                    } catch (final IOException | RuntimeException ignored) {
                    }
                  }
                }
              }
              final Uri sourceUri;
              // The source URI is tried only when it differs from the primary URI, so the same URI
              // is not queried twice.
              if (file.getSourceUri() != null && !(sourceUri = Uri.parse(file.getSourceUri())).equals(uri)) {
                sizeBytes = FileSelectionSizeResolver.queryFileSize(context, sourceUri);
              } else {
                sizeBytes = -1L;
              }
            }
            // Every file is counted, including those whose size stays unknown.
            fileCount++;
            if (sizeBytes < 0L) {
              unknownCount++;
              continue;
            }
            // With totalBytes at Long.MAX_VALUE - 10 and a size of 20, 10 < 20, so the total is
            // pinned at Long.MAX_VALUE; once pinned, any later positive size trips the check
            // again.
            if (Long.MAX_VALUE - totalBytes < sizeBytes) {
              overflow = true;
              totalBytes = Long.MAX_VALUE;
              continue;
            }
            totalBytes += sizeBytes;
          }
          final FileSelectionSizeResolver.Summary summary = new FileSelectionSizeResolver.Summary(totalBytes, unknownCount, fileCount, overflow);
          // The summary is handed to the executor inside DeliverSummaryTask kind 2.
          executor.execute(new DeliverSummaryTask(callback, summary, (byte) 2));
          return;
        }
        case 4: {
          final ShareSelectionTask task = (ShareSelectionTask) this.third;
          final Context context = (Context) this.fourth;
          final ArrayList files = (ArrayList) this.first;
          final MainThreadExecutor executor = (MainThreadExecutor) this.second;
          // 0 = shared, 1 = entry failure, 2 = limit failure, 3 = I/O failure
          int result = 0;
          boolean cancelled = false;
          File file = null;
          Intent intent = null;
          try {
            // Begin and end bracket the operation; end is reached on every path, including the
            // rethrow branch.
            task.operation.begin();
            final File cacheDir = new File(context.getCacheDir(), "shared-selection-zips");
            // The cache directory must exist as a real directory and not a symbolic link;
            // otherwise the run ends with result 3.
            if ((!cacheDir.isDirectory() && !cacheDir.mkdirs()) || Files.isSymbolicLink(cacheDir.toPath())) {
              throw new IOException("ZIP cache unavailable");
            }
            // Old archives are pruned before a new one is created.
            ShareZipFiles.pruneStale(cacheDir);
            final ArrayList entries = new ArrayList<>();
            final int size = files.size();
            for (int index = 0; index < size; index++) {
              final SelectedFile selected = (SelectedFile) files.get(index);
              // Cancellation is checked before each entry; entries carry a DeferredCall holding
              // the task, context and file rather than the file data.
              if (task.operation.cancelled) {
                cancelled = true;
                break;
              }
              entries.add(new ZipEntrySource(selected.getDisplayName(), selected.getSizeBytes(),
                  new DeferredCall(task, context, selected, (byte) 5)));
            }
            // Rechecked after the loop so a cancel arriving after the last entry still stops the
            // archive.
            if (!cancelled) {
              cancelled = task.operation.cancelled;
            }
            if (!cancelled) {
              file = File.createTempFile("OfficeReader-", ".zip", cacheDir);
              // A one-element array lets the progress reporter update the shared written count.
              final long[] written = {0L};
              ZipWriter.write(file, entries, task.operation, new CacheDirGuard(cacheDir),
                  new ZipProgressReporter(entries, written, executor, task));
              // The chooser wraps a share intent for the archive with type application/zip.
              intent = ShareFileResolver.createChooser(context,
                  ShareFileResolver.resolve(context, file.getPath(), null, "application/zip", file.getName()), null);
            }
          } catch (final ZipEntryException ex) {
            result = 1;
          } catch (final ZipLimitException ex) {
            result = 2;
          } catch (final IOException | RuntimeException ex) {
            result = 3;
          } catch (final Throwable thrown) {
            task.operation.end();
            ShareZipFiles.deleteQuietly(file);
            throw thrown;
          }
          task.operation.end();
          // Cancellation is only noted before the archive is created, so a cancelled run has no
          // file to remove and delivers nothing.
          if (cancelled) {
            return;
          }
          // Any failure discards the partial archive and clears both file and intent before
          // delivery.
          if (result != 0) {
            ShareZipFiles.deleteQuietly(file);
            file = null;
            intent = null;
          } else if (intent == null || task.operation.cancelled) {
            ShareZipFiles.deleteQuietly(file);
            file = null;
          }
          // The result code, file and intent are handed to the executor in DeliverShareTask kind
          // 4.
          executor.execute(new DeliverShareTask(task, file, intent, result, (byte) 4));
          return;
        }
        case 5: {
          final ContentFragment fragment = (ContentFragment) this.third;
          // Inflates the fragment's view from the inflater, container and saved state, and stores
          // it in contentView.
          fragment.contentView = fragment.onCreateView((LayoutInflater) this.fourth, (ViewGroup) this.first, (Bundle) this.second);
          return;
        }
        case 6: {
          // Loads an HWP document for the editor from a saved draft or from the source, records
          // file identities and captures baselines, then posts everything to the main handler.
          final HwpEditorViewModel model = (HwpEditorViewModel) this.third;
          final Context context = (Context) this.fourth;
          final String documentPath = (String) this.first;
          final String draftToken = (String) this.second;
          final Handler handler = model.mainHandler;
          try {
            // Drafts live in the no-backup directory, one file per model token with an ".hwp"
            // suffix.
            final File draftDir = new File(context.getNoBackupFilesDir(), "hwp-editor-drafts");
            if (!draftDir.isDirectory() && !draftDir.mkdirs()) {
              throw new IOException("HWP draft unavailable");
            }
            final File draftFile = new File(draftDir, model.token + ".hwp");
            // For an imported document, the provider URI's device and inode come from fstat on a
            // read descriptor; they stay -1 when the document is not imported or the lookup fails.
            final ImportedDocumentStore.Source source = ImportedDocumentStore.getSource(context, documentPath);
            final Uri uri = source == null ? null : source.getUri();
            long providerDev = -1L;
            long providerIno = -1L;
            if (uri != null) {
              try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
                if (descriptor != null) {
                  final StructStat stat = Os.fstat(descriptor.getFileDescriptor());
                  providerDev = stat.st_dev;
                  providerIno = stat.st_ino;
                }
              } catch (final IOException | RuntimeException | ErrnoException ignored) {
              }
            }
            final long sourceDev;
            final long sourceIno;
            final File sourceFile = model.sourceFile;
            // The local source's device and inode are also read with fstat; an fstat failure ends
            // the load with the error action, and a missing source leaves both at -1.
            if (sourceFile != null && sourceFile.isFile()) {
              try (FileInputStream stream = new FileInputStream(model.sourceFile)) {
                final StructStat stat = Os.fstat(stream.getFD());
                sourceDev = stat.st_dev;
                sourceIno = stat.st_ino;
              } catch (final ErrnoException ex) {
                throw new IOException("HWP source identity unavailable");
              }
            } else {
              sourceIno = -1L;
              sourceDev = -1L;
            }
            // The draft is used only when a draft token was given and the draft file exists; it is
            // read within byteBudget, while a fresh load is capped by the maximum heap size.
            final boolean fromDraft = draftToken != null && draftFile.isFile();
            final byte[] bytes;
            if (fromDraft) {
              try (FileInputStream stream = new FileInputStream(draftFile)) {
                bytes = HwpEditorDocumentStore.readBounded(stream, model.byteBudget);
              }
            } else {
              bytes = HwpEditorDocumentStore.read(context.getCacheDir(), model.sourceFile,
                  Runtime.getRuntime().maxMemory());
            }
            HwpOriginalDocumentStore.Baseline baseline = null;
            // A local baseline is captured only for a fresh load of a document that is not
            // imported and whose path isAllowedPath rejects; capture failures leave it null.
            if (!fromDraft && source == null && !HwpEditorViewModel.isAllowedPath(context, documentPath)) {
              try {
                baseline = HwpOriginalDocumentStore.capture(model.sourceFile, bytes, model.byteBudget);
              } catch (final IOException | RuntimeException ignored) {
              }
            }
            HwpProviderOriginalDocumentStore.Baseline providerBaseline = null;
            // A provider baseline is captured only for a fresh load with a provider URI.
            if (!fromDraft && uri != null) {
              try {
                providerBaseline = HwpProviderOriginalDocumentStore.capture(context, uri, bytes, model.byteBudget);
              } catch (final IOException | RuntimeException ignored) {
              }
            }
            // Identities, bytes, draft choice and both baselines are posted together in one
            // action.
            handler.post(new HwpLoadResultAction(model, sourceDev, sourceIno, uri, providerDev, providerIno, draftFile, bytes,
                fromDraft, baseline, providerBaseline));
          } catch (final IOException | SecurityException ex) {
            // I/O and security failures post HwpEditorAction kind 0; other exceptions leave
            // through the outer catch.
            handler.post(new HwpEditorAction(model, (byte) 0));
          }
          return;
        }
        case 8: {
          final OpenElsewhereRequest request = (OpenElsewhereRequest) this.third;
          final Context context = (Context) this.fourth;
          final String path = (String) this.first;
          final MainThreadExecutor executor = (MainThreadExecutor) this.second;
          Intent intent;
          try {
            // A cancelled request skips building the intent; an exception or running out of memory
            // also yields null.
            if (!request.cancelled) {
              intent = OpenDocumentElsewhereTask.createOpenIntent(context, path);
            } else {
              intent = null;
            }
          } catch (final Exception | OutOfMemoryError ex) {
            intent = null;
          }
          // A result is handed back in every case, with a null intent when none was built.
          executor.execute(new RunnableDispatcher(request, intent, (byte) 4));
          return;
        }
        case 10:
          savePdf();
          return;
        case 11:
          PictureConvertManager.runConversion((PictureConvertManager) this.third, (String) this.fourth, (String) this.first,
              (String) this.second);
          return;
        case 12: {
          final RecoveredWorkbookSaveModel model = (RecoveredWorkbookSaveModel) this.third;
          final LegacyExcelFirstFatPreview.CopyProof proof = (LegacyExcelFirstFatPreview.CopyProof) this.fourth;
          final File source = (File) this.first;
          final byte[] header = (byte[]) this.second;
          File copy = null;
          try {
            final File recoveryDir = new File(model.getApplication().getCacheDir(), "legacy-excel-recovery");
            // With a copy proof the proof makes the verified copy; otherwise the header bytes are
            // passed to the storage recovery, each with its own progress listener kind.
            copy = proof != null ? proof.createVerifiedCopy(source, recoveryDir, new RecoveryProgressListener(model, (byte) 0))
                : LegacyExcelStorageRecovery.createVerifiedCopy(source, recoveryDir, new RecoveryProgressListener(model, (byte) 1), header);
          } catch (final IOException | RuntimeException | OutOfMemoryError ignored) {
          }
          // Failures leave copy null, and the result is posted either way in RunnableDispatcher
          // kind 20.
          model.mainHandler.post(new RunnableDispatcher(model, copy, (byte) 20));
          return;
        }
        case 13:
          SSControl.applyCheckState((boolean[]) this.third, (CheckBox) this.fourth, (Set) this.first, (List) this.second);
          return;
        case 16: {
          final AtomicBoolean finished = (AtomicBoolean) this.third;
          final CancellationSignal signal = (CancellationSignal) this.fourth;
          final PrintDocumentAdapter.WriteResultCallback callback = (PrintDocumentAdapter.WriteResultCallback) this.first;
          final PageRange[] pages = (PageRange[]) this.second;
          // The compareAndSet lets only the first finisher sharing this flag answer the print
          // callback; a cancelled signal reports cancellation even when the pages are ready.
          if (finished.compareAndSet(false, true)) {
            if (signal.isCanceled()) {
              callback.onWriteCancelled();
            } else {
              callback.onWriteFinished(pages);
            }
          }
          return;
        }
        case 17: {
          final AtomicBoolean finished = (AtomicBoolean) this.third;
          final CancellationSignal signal = (CancellationSignal) this.fourth;
          final Throwable failure = (Exception) this.first;
          final PrintDocumentAdapter.WriteResultCallback callback = (PrintDocumentAdapter.WriteResultCallback) this.second;
          // Shares the single-answer flag with the success path; a cancelled signal or an
          // InterruptedIOException counts as cancellation, and any other failure reports its
          // message.
          if (finished.compareAndSet(false, true)) {
            if (!signal.isCanceled() && !(failure instanceof InterruptedIOException)) {
              callback.onWriteFailed(failure.getMessage());
            } else {
              callback.onWriteCancelled();
            }
          }
          return;
        }
        case 19:
          finishUdfConversion();
          return;
        case 20:
          writeUserMetadata();
          return;
        default: {
          final RunnableCallback cleanup = (RunnableCallback) this.third;
          final Activity activity = (Activity) this.fourth;
          final FailureCallback callback = (FailureCallback) this.first;
          final WebView webView = (WebView) this.second;
          // Cleanup always runs first; the failure message, chosen from the WebView, is shown only
          // while the activity is neither finishing nor destroyed.
          cleanup.run();
          if (!activity.isFinishing() && !activity.isDestroyed()) {
            callback.failure(activity.getString(HwpExportPreparation.failureMessage(webView)));
          }
          return;
        }
      }
    } catch (final Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // T is erased, so the cast is unchecked and the original throwable, checked or not, propagates
    // unchanged; the RuntimeException return type only lets callers write throw before the call.
    throw (T) thrown;
  }
}
