/*
 * Funnels many unrelated callback interfaces through one small object that stores a kind byte and
 * a target and forwards each call to that target. Each public method casts target to the one type
 * it expects, so an instance only works through the interfaces that match the target it was built
 * with, and any other call fails with ClassCastException. Only onRefresh, onActivityResult and
 * onApplyWindowInsets read kind, each using it to pick which target type to expect. Both fields
 * are final, so one instance can be registered once and called repeatedly.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.internal.CheckableImageButton;
import com.google.firebase.storage.StorageRegistrar;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.fragments.StoragePickerDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.OfficeThumbnailDialogFragment;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.fragments.home.StarFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.views.OfficeScrollHandle;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorOutputStream;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.aggregates.RecordAggregate;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public final class ServiceCallbackAdapter implements DescriptionAnnouncer, ActivityResultListener, RecordAggregate.RecordVisitor,
        ResourceHandler, ScanResultListener, OnItemClickListener, PdfiumCore.TextPageOperation,
        AtomicConversionOutput.BinaryAction, OfficeScrollHandle.OnScrollProgressSelectedListener, RefreshCallback,
        ReaderSource, ISequentialOutStream, LZ77Compressor.Callback, SplitStrategy,
        OnApplyWindowInsetsListener, ProviderCallback, ComponentCreator, BaselineWriter {
   /**
    * Read only by the methods that switch on it. For example, in onRefresh kind 15 reloads a
    * RecentFragment and any other value treats target as a StarFragment.
    */
   public final byte kind;
   /**
    * The single object every method casts and delegates to. Its runtime type must match the method
    * being invoked.
    */
   public final Object target;

   public ServiceCallbackAdapter(byte kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void announceDescription() {
      // Re-applies the icon's current content description through AccessibilityUtil, so the target
      // must be a CompoundIconLayout whose iconView is set.
      CheckableImageButton iconView = ((CompoundIconLayout) this.target).iconView;
      AccessibilityUtil.applyContentDescription(iconView, iconView.getContentDescription());
   }

   @Override
   public final void accept(LZ77Compressor.Block block) throws IOException {
      // Each LZ77 block is written by SnappyBlockWriter to the target output stream, and any
      // IOException reaches the compressor unchanged.
      SnappyBlockWriter.write((java.io.OutputStream) this.target, block);
   }

   // True only when the path is still the same single-linked regular file as the stored stat.
   public final boolean isSameFile(File file) {
      // The target is a stat snapshot taken earlier. Comparing its device and inode with a fresh
      // lstat detects a path that now names a different file, and because lstat does not follow
      // symlinks, a symlink at the path fails the regular-file test.
      StructStat expected = (StructStat) this.target;
      try {
         StructStat actual = Os.lstat(file.getPath());
         long expectedDev = expected.st_dev;
         long expectedIno = expected.st_ino;
         int mode = actual.st_mode;
         long linkCount = actual.st_nlink;
         long actualDev = actual.st_dev;
         long actualIno = actual.st_ino;
         // All conditions must hold together: plausible stored ids (device non-negative, inode
         // positive), a regular file, exactly one hard link, and the same device and inode. For
         // example, a file that gained a second hard link has st_nlink 2 and yields false.
         if (expectedDev >= 0L && expectedIno > 0L && OsConstants.S_ISREG(mode) && linkCount == 1L
               && actualDev == expectedDev && actualIno == expectedIno) {
            return true;
         }
      } catch (ErrnoException | SecurityException e) {
      }
      // A failed lstat (missing path or no permission) or a SecurityException is swallowed and
      // also ends here as false.
      return false;
   }

   /**
    * Appends every visited record to the target list in visit order, keeping duplicates.
    */
   @Override
   public final void visitRecord(Record record) {
      ((ArrayList) this.target).add(record);
   }

   @Override
   public final void clicked(int position) {
      OfficeThumbnailDialogFragment fragment = (OfficeThumbnailDialogFragment) this.target;
      FragmentActivity activity = fragment.getActivity();
      Dialog dialog = fragment.getDialog();
      // Every guard must pass: not already dismissed, attached, a controllable with at least one
      // page, a listener, a live activity at least STARTED, a showing dialog, unsaved
      // fragment-manager state, and a position in [0, pageTotal). For example, with pageTotal 5 a
      // click at position 5 is ignored.
      if (!fragment.dismissed && fragment.isAdded() && fragment.controllable != null && fragment.pageTotal > 0
            && fragment.itemClickListener != null && activity != null && !activity.isFinishing()
            && !activity.isDestroyed() && dialog != null && dialog.isShowing()
            && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
            && !fragment.getParentFragmentManager().isStateSaved() && position >= 0 && position < fragment.pageTotal) {
         // Setting the flag before dismissing makes a second rapid click fail the first guard, so
         // the listener fires at most once per dialog.
         fragment.dismissed = true;
         // The listener is read into a local and called only after dismiss, so the dialog is
         // already closing when the click is handled.
         OnItemClickListener listener = fragment.itemClickListener;
         fragment.dismiss();
         listener.clicked(position);
      }
   }

   @Override
   public final void onRefresh() {
      byte kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 15:
            ((RecentFragment) target).loadRecentFiles();
            return;
         default:
            StarFragment fragment = (StarFragment) target;
            // With no binding nothing is reloaded.
            if (fragment.binding != null) {
               CancellableTask loadTask = fragment.loadTask;
               if (loadTask != null) {
                  // The earlier load is cancelled without interrupting it, and the new task is
                  // stored in loadTask before it starts, so a later refresh can cancel it in turn.
                  loadTask.cancel(false);
               }
               AsyncTaskRunner.execute(fragment.loadTask = new StarLoadTask(fragment), null);
            }
            return;
      }
   }

   @Override
   public final void registerRemoteConfigSubscriber(com.google.firebase.inject.Provider provider) {
      RolloutsSubscriber subscriber = (RolloutsSubscriber) this.target;
      // Obtains the rollouts handler through the lazily supplied RemoteConfig interop.
      RolloutsSubscriptionHandler handler =
            ((RemoteConfigInteropImpl) (RemoteConfigInterop) provider.get()).getRemoteConfig().rolloutsHandler;
      // The subscriber joins the list first, then SubscriberAttachListener runs on the handler's
      // executor once the cached config fetch succeeds. A failed fetch never calls it.
      handler.subscribers.add(subscriber);
      com.google.android.gms.tasks.Task task = (com.google.android.gms.tasks.Task) (Object) ((ConfigStorageReader) handler.cacheClient).fetchTask();
      task.addOnSuccessListener(handler.executor, new SubscriberAttachListener(handler, task, subscriber));
      // The message is only built when debug logging is enabled for the tag.
      if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
         Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null);
      }
   }

   @Override
   public final void populateStorageDevices(TypedHolder holder) {
      StoragePickerDialogFragment fragment = (StoragePickerDialogFragment) this.target;
      // Rows are rebuilt only while the sheet exists, the fragment is added and not dismissed.
      if (fragment.sheetView != null && !fragment.dismissed && fragment.isAdded()) {
         ((LinearLayout) fragment.sheetView.findViewById(R.id.storage_picker_device_items)).removeAllViews();
         HashMap storages = new HashMap<>();
         // The internal-storage row is always added first, with holder.second as its subtitle.
         Bundle internal = new Bundle();
         internal.putBoolean("local", true);
         internal.putInt("id", R.id.menu_storages_internal);
         internal.putString("subtitle", (String) holder.second);
         fragment.addStorageItem(fragment.sheetView, fragment.menu, storages, internal);
         for (VolumeMonitor.Volume volume : (List<VolumeMonitor.Volume>) holder.first) {
            // The primary volume is already covered by the internal row, and unavailable volumes
            // are left out.
            if (!volume.primary && volume.available) {
               // itemCache gives each volume path one id, created once by IdGenerator, so the same
               // volume keeps the same menu id across repopulations. storages maps that id back to
               // the path.
               Integer id = (Integer) fragment.itemCache.computeIfAbsent(volume.path, new IdGenerator((byte) 23));
               int itemId = id;
               storages.put(id, volume.path);
               Bundle item = new Bundle();
               item.putBoolean("local", true);
               item.putInt("id", itemId);
               item.putString("title", volume.description);
               fragment.addStorageItem(fragment.sheetView, fragment.menu, storages, item);
            }
         }
      }
   }

   public final void writeSheetData(ZipArchiveOutputStream out) throws IOException {
      // Copies the sheet's worksheet XML into the current entry of out. Only the input stream is
      // closed, and out stays open for the caller.
      SXSSFSheet sheet = (SXSSFSheet) this.target;
      Logger log = org.apache.logging.log4j.LogManager.getLogger(SXSSFWorkbook.class);
      try (InputStream stream = sheet.getWorksheetXMLInputStream()) {
         IOUtils.copy(stream, out);
      }
   }

   /**
    * Delegates to writeBaselineTo, and the caller keeps ownership of the stream.
    */
   @Override
   public final void saveBaseline(FileOutputStream out) throws IOException {
      ((OfficeEditorDocumentStore.LoadedDocument) this.target).writeBaselineTo(out);
   }

   @Override
   public final WebResourceResponse resolveAssetResponse(String path) {
      // Serves files under the document directory to a WebView, and everything else gets the
      // forbidden response.
      DocumentWebHost host = (DocumentWebHost) this.target;
      File htmlFile = host.htmlFile;
      File documentDir = host.documentDir;
      File file;
      String extension;
      String mimeType;
      try {
         // Canonicalizing resolves ".." and symlinks before the prefix check. For example, "../x"
         // resolves outside documentDir and is refused. Path.startsWith compares whole name
         // components.
         file = new File(documentDir, path).getCanonicalFile();
         if (!file.toPath().startsWith(documentDir.toPath())) {
            return DocumentWebHost.forbiddenResponse();
         }

         // The extension is the text after the last '.', lower-cased in the root locale. A name
         // with no dot gives lastIndexOf -1, so the whole name is used. For example, "Page.HTM"
         // becomes "htm".
         extension = file.getName().substring(file.getName().lastIndexOf(46) + 1).toLowerCase(Locale.ROOT);
         mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
         // Fixed types for html, htm, xhtml, css and svg replace whatever the platform map
         // returns.
         if (!"html".equals(extension) && !"htm".equals(extension)) {
            if ("xhtml".equals(extension)) {
               mimeType = "application/xhtml+xml";
            } else if ("css".equals(extension)) {
               mimeType = "text/css";
            } else if ("svg".equals(extension)) {
               mimeType = "image/svg+xml";
            }
         } else {
            mimeType = "text/html";
         }

         // The main page is always served as HTML, whatever its extension.
         if (file.equals(htmlFile)) {
            mimeType = "text/html";
         }

         // Extensions the map does not know fall back to a generic binary type.
         if (mimeType == null) {
            mimeType = "application/octet-stream";
         }

         // Only the main page carries this Content-Security-Policy header. It blocks scripts,
         // forms and base changes and allows styles, images and fonts from the same origin or data
         // URIs.
         if (host.htmlPage && file.equals(htmlFile) && file.isFile()) {
            return new WebResourceResponse(mimeType, null, 200, "OK", Collections.singletonMap("Content-Security-Policy", "default-src 'none'; script-src 'none'; style-src 'self' 'unsafe-inline'; img-src 'self' data:; font-src 'self' data:; base-uri 'none'; form-action 'none'"), new FileInputStream(file));
         }

         // Other existing files get no extra headers, and the open stream passes to the response.
         if (file.isFile()) {
            FileInputStream stream = new FileInputStream(file);
            return new WebResourceResponse(mimeType, null, 200, "OK", Collections.emptyMap(), stream);
         }
      } catch (IOException | RuntimeException e) {
         // A canonicalization, open or runtime failure refuses the request.
         return DocumentWebHost.forbiddenResponse();
      }

      // Missing image and font files may still be served from the document's own asset source.
      switch (extension) {
         // Reached only when the path is not an existing regular file.
         case "bmp":
         case "css":
         case "eot":
         case "gif":
         case "ico":
         case "jpg":
         case "otf":
         case "png":
         case "svg":
         case "ttf":
         case "avif":
         case "heic":
         case "heif":
         case "jpeg":
         case "webp":
         case "woff":
         case "woff2":
            try {
               AssetSource source = host.source;
               // The source is asked for the path relative to documentDir. For example,
               // documentDir /d and file /d/img/a.png give "img/a.png".
               InputStream stream = source == null ? null
                     : source.open(documentDir.toPath().relativize(file.toPath()).toString());
               if (stream != null) {
                  return new WebResourceResponse(mimeType, null, 200, "OK", Collections.emptyMap(), stream);
               }
            } catch (IOException | RuntimeException e) {
            }
            try {
               // compareAndSet lets the owner be notified at most once per host, however many
               // assets are missing.
               if (host.closed.compareAndSet(false, true)) {
                  // The document's listener (a Runnable) is told on the main thread.
                  Object listener = host.owner.get();
                  if (listener != null) {
                     DocumentWebHost.mainHandler.post((Runnable) listener);
                  }
               }
            } catch (RuntimeException e) {
               // A failure while notifying also refuses the request, and success still falls
               // through to the forbidden response.
               return DocumentWebHost.forbiddenResponse();
            }
            break;
         default:
            break;
      }
      // Non-asset extensions and assets that could not be opened end here.
      return DocumentWebHost.forbiddenResponse();
   }

   @Override
   public final Iterator iterateMatches(TextSplitter splitter, CharSequence text) {
      // Each call builds a fresh SplitIterator from the splitter, the text and the target
      // predicate.
      return new SplitIterator(splitter, text, (CharPredicate) this.target);
   }

   @Override
   public final void onActivityResult(Object result) {
      byte kind = this.kind;
      Object target = this.target;
      // Kind 1 is the create-file folder picker, kind 10 a PDF export destination, and any other
      // kind a recent-file recovery result.
      switch (kind) {
         case 1:
            HomeCreateFileDialog dialog = (HomeCreateFileDialog) target;
            ActivityResult outcome = (ActivityResult) result;
            String[] extensions = HomeCreateFileDialog.formatExtensions;
            int resultCode = outcome.getResultCode();
            Intent data = outcome.getData();
            // Cancelled or empty results change nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
               // A null path shows the create_file_local_folder error and leaves the current
               // location unchanged.
               String filePath = HomeCreateFileDialog.treeUriToPath(data.getData());
               if (filePath == null) {
                  int message = R.string.create_file_local_folder;
                  TextView errorView = dialog.errorView;
                  if (errorView != null) {
                     errorView.setText(message);
                     dialog.errorView.setVisibility(View.VISIBLE);
                  }
               } else {
                  File picked = new File(filePath);
                  // location is set to 3 together with pickedFile, and errors are cleared before
                  // updateUi so the UI reflects the new valid choice.
                  dialog.location = 3;
                  dialog.pickedFile = picked;
                  dialog.clearErrors();
                  dialog.updateUi();
               }
            }
            return;
         case 10:
            ((PdfPageExportModel) target).acceptDestination((Uri) result);
            return;
         default:
            RecentFileRecoveryController controller = (RecentFileRecoveryController) target;
            ActivityResult recovered = (ActivityResult) result;
            // Posting to the main looper runs the recovery after the current callback returns
            // instead of inline.
            new Handler(Looper.getMainLooper()).post(new RunnableDispatcher(controller, recovered, (byte) 19));
            return;
      }
   }

   /**
    * The selected progress is forwarded unchanged.
    */
   @Override
   public final void onScrollProgressSelected(float progress) {
      ((ReadingScrollHandle.OnSeek) this.target).seek(progress);
   }

   @Override
   public final Reader open() throws IOException {
      File file = (File) this.target;
      // A null file yields an empty reader, so callers always receive a Reader.
      if (file == null) {
         return new StringReader("");
      }
      // Character-set detection is left to EncodingSniffer, called with a null second argument.
      return EncodingSniffer.openReader(file, null);
   }

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      byte kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 24: {
            StableReadingChrome chrome = (StableReadingChrome) target;
            // Both inset sets are stored and the layout is applied immediately.
            chrome.currentInsets = Insets2.of(insets.getInsets(129));
            chrome.targetInsets = Insets2.of(insets.getInsets(2));
            chrome.applyLayoutInsets();
            Runnable refresher = chrome.geometryRefresher;
            View container = chrome.container;
            if (!chrome.disposed) {
               // Removing before posting leaves at most one pending geometry refresh, so a burst
               // of inset dispatches collapses into one. Nothing is posted once disposed.
               container.removeCallbacks(refresher);
               container.post(refresher);
            }
            // Insets are returned unconsumed, so child views still receive them.
            return insets;
         }
         default: {
            GestureInsetsDispatcher dispatcher = (GestureInsetsDispatcher) target;
            ArrayList observers = dispatcher.observers;
            InsetValues hiddenInsets = InsetValues.merge(Insets2.of(insets.getInsetsIgnoringVisibility(519)), Insets2.of(insets.getInsetsIgnoringVisibility(64)));
            InsetValues visibleInsets = InsetValues.merge(Insets2.of(insets.getInsets(519)), Insets2.of(insets.getInsets(64)));
            // The cached values change only when either merged set differs, so repeated identical
            // dispatches do nothing.
            if (!hiddenInsets.equals(dispatcher.insetsIgnoringVisibility) || !visibleInsets.equals(dispatcher.visibleInsets)) {
               dispatcher.insetsIgnoringVisibility = hiddenInsets;
               dispatcher.visibleInsets = visibleInsets;
               for (int i = observers.size() - 1; i >= 0; i--) {
                  ArrayList listeners = ((InsetsObserverGroup) observers.get(i)).listeners;
                  int last = listeners.size() - 1;
                  if (last >= 0) {
                     throw Failures.atIndex(last, listeners);
                  }
               }
            }
            return insets;
         }
      }
   }

   @Override
   public final Object run(long pagePointer, long textPointer) {
      // pagePointer is unused. Only the text handle is read and wrapped in PageText.
      return new PageText(((PdfiumCore) this.target).getText(textPointer));
   }

   @Override
   public final Object registerComponents(HolderSource container) {
      return StorageRegistrar.a((StorageRegistrar) this.target, container);
   }

   @Override
   public final int write(byte[] data) {
      try {
         LimitedByteArrayOutputStream buffer = (LimitedByteArrayOutputStream) this.target;
         // Expanded pages are capped at 64 MiB.
         if ((long) buffer.size() + data.length <= 67108864L) {
            buffer.write(data, 0, data.length);
            return data.length;
         }
         ArchiveErrors.raise("Expanded page exceeds safety limit");
         // Reached only if raise returns without throwing, and then nothing is written.
         return 0;
      } catch (Throwable thrown) {
         // Rethrows any throwable unwrapped, checked ones included, even though this method
         // declares none.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final void write(OutputStream out) throws IOException {
      ((PdfDocument) this.target).writeTo(out);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
