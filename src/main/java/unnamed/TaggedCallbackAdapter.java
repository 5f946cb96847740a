/*
 * Adapts many unrelated callback interfaces onto one object holding a byte tag and a target. Each
 * callback casts target to the one type it works on and delegates to it. The methods used in more
 * than one way (reload, onActivityResult, getAsByte) switch on tag to pick that type and
 * behaviour, and the others ignore tag. Both fields are final, so an instance keeps one behaviour
 * for its whole life.
 */
package unnamed;

import android.app.Dialog;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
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
import android.widget.TextView;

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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.fragments.dialogs.OfficeThumbnailDialogFragment;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.fragments.home.StarFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.views.OfficeScrollHandle;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorOutputStream;
import org.apache.commons.compress.utils.ByteUtils;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.aggregates.RecordAggregate;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public final class TaggedCallbackAdapter implements ByteUtils.ByteSupplier, BaselineWriter, ProviderCallback, androidx.activity.result.ActivityResultCallback<Object>, RecordAggregate.RecordVisitor, SplitStrategy, OnItemClickListener, PdfiumCore.TextPageOperation, AtomicConversionOutput.BinaryAction, OfficeScrollHandle.OnScrollProgressSelectedListener, RefreshListener, ISequentialOutStream, LZ77Compressor.Callback, java.util.function.BiConsumer<Long, Long>, androidx.core.view.OnApplyWindowInsetsListener, ResourceHandler, ReaderSource {
    /**
     * Selects the branch in reload (19 versus anything else), onActivityResult (4, 14, anything
     * else) and getAsByte (0, anything else); an unmatched value always falls to the default
     * branch.
     */
    public final byte tag;
    /**
     * The object every callback acts on; its expected runtime type depends on which callback is
     * invoked and, for the switched methods, on tag.
     */
    public final Object target;

    /**
     * Nothing here ties tag to target, so a caller must pass a target of the type the later
     * callback casts to, or that callback fails with ClassCastException.
     */
    public TaggedCallbackAdapter(byte tag, Object tagged) {
        this.tag = tag;
        this.target = tagged;
    }

    // True while the path is still the same single-link regular file as the captured stat.
    public final boolean isUnchangedRegularFile(File path) {
        // The captured stat in target is compared with a fresh lstat, which does not follow
        // symbolic links, so a path that has become a symlink fails the regular-file test. A
        // captured stat needs a non-negative device and a positive inode, so one without a usable
        // identity never matches. Any errno failure, such as the path no longer existing, or a
        // SecurityException gives false instead of propagating.
        StructStat stat = (StructStat) this.target;
        try {
            StructStat next = Os.lstat(path.getPath());
            // For example, adding a second hard link raises st_nlink to 2 and returns false even
            // though device and inode still match.
            if (stat.st_dev >= 0 && stat.st_ino > 0 && OsConstants.S_ISREG(next.st_mode) && next.st_nlink == 1 && next.st_dev == stat.st_dev && next.st_ino == stat.st_ino) {
                return true;
            }
            return false;
        } catch (ErrnoException | SecurityException e) {
            return false;
        }
    }

    @Override // java.util.function.BiConsumer: kind 7, a text match's start and end
    public final void accept(Long start, Long end) {
        try {
            ((net.telrario.officereader.ui.text.LargeTextDocument.SearchResults) this.target).add(start, end);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override // org.apache.commons.compress.compressors.lz77support.LZ77Compressor.Callback
    public final void accept(LZ77Compressor.Block block) throws IOException {
        // Each block the LZ77 compressor emits is handed, in emission order, to a static helper on
        // the Snappy output stream held in target.
        SnappyBlockWriter.write((java.io.OutputStream) this.target, block);
    }

    public final void writeSheetData(ZipArchiveOutputStream zipArchiveOutputStream) throws IOException {
        // The sheet's worksheet stream is copied into the zip output, and try-with-resources closes only
        // that input stream, leaving the zip stream open for the caller.
        SXSSFSheet sheet = (SXSSFSheet) this.target;
        Logger logger = org.apache.logging.log4j.LogManager.getLogger(SXSSFWorkbook.class);
        try (InputStream inputStream = sheet.getWorksheetXMLInputStream()) {
            IOUtils.copy(inputStream, zipArchiveOutputStream);
        }
    }

    /**
     * Collects each visited record into the target list in visit order; nothing is checked first,
     * so duplicates are kept.
     */
    @Override // org.apache.poi.hssf.record.aggregates.RecordAggregate.RecordVisitor
    public final void visitRecord(Record record) {
        ((ArrayList) this.target).add(record);
    }

    // Forwards the click once, and only while the dialog and its activity are still usable.
    @Override // net.telrario.officereader.ui.listeners.OnItemClickListener
    public final void clicked(int i) {
        // The guard drops a click if one was already handled, the fragment is not added, there is
        // no document, no pages or no listener, the activity is missing, finishing or destroyed,
        // the dialog is missing or hidden, the lifecycle is below STARTED, the parent manager's
        // R() is true, or the index lies outside 0 to pageCount - 1. With pageCount 5, only
        // indices 0 through 4 pass.
        OfficeThumbnailDialogFragment officeThumbnailDialogFragment = (OfficeThumbnailDialogFragment) this.target;
        FragmentActivity activity = officeThumbnailDialogFragment.getActivity();
        Dialog dialog = officeThumbnailDialogFragment.getDialog();
        if (officeThumbnailDialogFragment.dismissed || !officeThumbnailDialogFragment.isAdded() || officeThumbnailDialogFragment.controllable == null || officeThumbnailDialogFragment.pageTotal <= 0 || officeThumbnailDialogFragment.itemClickListener == null || activity == null || activity.isFinishing() || activity.isDestroyed() || dialog == null || !dialog.isShowing() || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || officeThumbnailDialogFragment.getParentFragmentManager().isStateSaved() || i < 0 || i >= officeThumbnailDialogFragment.pageTotal) {
            return;
        }
        // Set before dismissing and forwarding, so a repeated click that arrives while or after
        // the dialog closes hits the guard and is dropped.
        officeThumbnailDialogFragment.dismissed = true;
        // Read into a local first, so the forwarded call goes to the listener the guard checked,
        // whatever dismiss does to the fragment.
        OnItemClickListener onItemClickListener = officeThumbnailDialogFragment.itemClickListener;
        // The dialog is asked to close before the listener runs, so the receiving code acts after
        // dismissal has started.
        officeThumbnailDialogFragment.dismiss();
        onItemClickListener.clicked(i);
    }

    @Override
    public final void saveBaseline(FileOutputStream fileOutputStream) throws IOException {
        ((OfficeEditorDocumentStore.LoadedDocument) this.target).writeBaselineTo(fileOutputStream);
    }

    @Override
    public final void registerRemoteConfigSubscriber(com.google.firebase.inject.Provider provider) {
        // The subscriber is added to the set in field e before the task from b() gets its
        // continuation. That continuation is scheduled on the executor in field d and carries the
        // rollouts, the task and the subscriber.
        RolloutsSubscriber subscriber = (RolloutsSubscriber) this.target;
        RolloutsSubscriptionHandler rollouts = ((RemoteConfigInteropImpl) ((RemoteConfigInterop) provider.get())).getRemoteConfig().rolloutsHandler;
        rollouts.subscribers.add(subscriber);
        com.google.android.gms.tasks.Task task = (com.google.android.gms.tasks.Task) (Object) ((ConfigStorageReader) rollouts.cacheClient).fetchTask();
        task.addOnSuccessListener(rollouts.executor, new SubscriberAttachListener(rollouts, task, subscriber));
        // The registration message is written only when debug logging is enabled for the
        // FirebaseCrashlytics tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null);
        }
    }

    @Override
    public final Iterator iterateMatches(TextSplitter parent, CharSequence charSequence) {
        // Builds a new iterator on every call from the parent, the input sequence and the target,
        // so no iteration state is shared between calls.
        return new SplitIterator(parent, charSequence, (CharPredicate) this.target);
    }

    @Override
    public final void onRefresh() {
        // Tag 19 treats target as a RecentFragment and refreshes its list; every other tag treats
        // it as a StarFragment.
        switch (this.tag) {
            case 19:
                ((RecentFragment) this.target).refreshList();
                break;
            default:
                StarFragment starFragment = (StarFragment) this.target;
                // No reload is started until the star fragment has an adapter.
                if (starFragment.adapter != null) {
                    StarLoadTask thumbnailTask = starFragment.loadTask;
                    if (thumbnailTask != null) {
                        // An earlier load still present is cancelled with false, which does not
                        // interrupt a thread already running it.
                        thumbnailTask.cancel(false);
                    }
                    StarLoadTask reloadTask = new StarLoadTask(starFragment);
                    // Stored before it runs, so a later reload can find this task and cancel it.
                    starFragment.loadTask = reloadTask;
                    AsyncTaskRunner.execute(reloadTask, null);
                    break;
                }
                break;
        }
    }

    /**
     * Answers a WebView request path from files under rootDir, then from asset fallbacks, and
     * otherwise with not found.
     */
    @Override
    public final WebResourceResponse resolveAssetResponse(String path) {
        DocumentWebHost loader = (DocumentWebHost) this.target;
        File mainFile = loader.htmlFile;
        File rootDir = loader.documentDir;
        // text/html remains only for the main file; every other file takes the type derived from
        // its extension.
        String mimeType = "text/html";
        try {
            // getCanonicalFile resolves '..' segments and symbolic links before the containment
            // check, so '../x' against root /a/b becomes /a/x and is refused. Path.startsWith
            // compares whole name elements, so /a/bc is not inside /a/b. rootDir is compared as
            // stored, so it must already be canonical for files inside it to pass.
            File canonicalFile = new File(rootDir, path).getCanonicalFile();
            // Reject paths that escape the root directory.
            if (!canonicalFile.toPath().startsWith(rootDir.toPath())) {
                return DocumentWebHost.forbiddenResponse();
            }
            // The extension is the text after the last '.', lowercased with Locale.ROOT so the
            // comparisons stay locale-independent. With no dot, lastIndexOf returns -1 and the
            // whole name is used, so 'README' yields 'readme'.
            String extension = canonicalFile.getName().substring(canonicalFile.getName().lastIndexOf(46) + 1).toLowerCase(Locale.ROOT);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // These four types override whatever the platform map returns for the extension.
            if ("html".equals(extension) || "htm".equals(extension)) {
                mimeTypeFromExtension = "text/html";
            } else if ("xhtml".equals(extension)) {
                mimeTypeFromExtension = "application/xhtml+xml";
            } else if ("css".equals(extension)) {
                mimeTypeFromExtension = "text/css";
            } else if ("svg".equals(extension)) {
                mimeTypeFromExtension = "image/svg+xml";
            }
            // Only files other than the main file take the extension-based type; the main file is
            // always served as text/html, whatever its extension.
            if (!canonicalFile.equals(mainFile)) {
                mimeType = mimeTypeFromExtension;
            }
            // An extension the map does not know, such as 'xyz' in 'data.xyz', leaves null, which
            // falls back to application/octet-stream.
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            // With restrictMainFile set, the main file is sent with a Content-Security-Policy that
            // blocks all scripts, forms and base changes. It allows only same-origin or inline
            // styles, and same-origin or data: images and fonts.
            if (loader.htmlPage && canonicalFile.equals(mainFile) && canonicalFile.isFile()) {
                return new WebResourceResponse(mimeType, null, 200, "OK", Collections.singletonMap("Content-Security-Policy", "default-src 'none'; script-src 'none'; style-src 'self' 'unsafe-inline'; img-src 'self' data:; font-src 'self' data:; base-uri 'none'; form-action 'none'"), new FileInputStream(canonicalFile));
            }
            // Other existing files, and the main file when it is unrestricted, are streamed with
            // no extra headers.
            if (canonicalFile.isFile()) {
                FileInputStream fileInputStream = new FileInputStream(canonicalFile);
                Map map = Collections.EMPTY_MAP;
                return new WebResourceResponse(mimeType, null, 200, "OK", map, fileInputStream);
            }
            // Missing resources of these types may still come from the asset source.
            switch (extension) {
                // Only these static-asset extensions get the asset fallback; any other missing
                // file, such as a .js or .html, goes straight to not found.
                case "css":
                case "jpg":
                case "svg":
                case "ttf":
                case "webp":
                case "otf":
                case "ico":
                case "gif":
                case "woff2":
                case "png":
                case "jpeg":
                case "avif":
                case "heif":
                case "heic":
                case "woff":
                case "eot":
                case "bmp":
                    try {
                        AssetSource assetSource = loader.source;
                        // The asset is looked up by its path relative to rootDir, so
                        // root/css/a.css is requested as css/a.css.
                        InputStream inputStream = assetSource == null ? null : assetSource.open(rootDir.toPath().relativize(canonicalFile.toPath()).toString());
                        if (inputStream != null) {
                            return new WebResourceResponse(mimeType, null, 200, "OK", Collections.EMPTY_MAP, inputStream);
                        }
                    } catch (IOException | RuntimeException unused) {
                    }
                    // Lookup errors are swallowed so the request still gets a not-found answer.
                    // compareAndSet lets only the first miss for this loader post the notice to
                    // the main thread, however many requests fail and on whatever threads.
                    if (loader.closed.compareAndSet(false, true)) {
                        DocumentWebHost.mainHandler.post(new DispatchRunnable3((byte) 26, loader));
                    }
                    break;
            }
            return DocumentWebHost.forbiddenResponse();
        } catch (IOException | RuntimeException unused3) {
            // Any I/O or runtime failure, including during canonicalization, becomes a not-found
            // response instead of an exception thrown into the WebView.
            return DocumentWebHost.forbiddenResponse();
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Tag 4 handles a folder pick for HomeCreateFileDialog, tag 14 passes a URI to the PDF
        // page export model, and every other tag hands the result to the recovery controller.
        switch (this.tag) {
            case 4:
                HomeCreateFileDialog homeCreateFileDialog = ((HomeCreateFileDialog) this.target);
                ActivityResult activityResultData = (ActivityResult) obj;
                int i = activityResultData.getResultCode();
                Intent intent = activityResultData.getData();
                // -1 is Activity.RESULT_OK; a cancelled pick, or one with no intent, changes
                // nothing.
                if (i == -1 && intent != null) {
                    String folderPath = HomeCreateFileDialog.treeUriToPath(intent.getData());
                    // A URI that cannot be mapped to a local path shows the
                    // create_file_local_folder message, and only if the message view exists.
                    if (folderPath == null) {
                        TextView textView = homeCreateFileDialog.errorView;
                        if (textView != null) {
                            textView.setText(R.string.create_file_local_folder);
                            homeCreateFileDialog.errorView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        File file = new File(folderPath);
                        homeCreateFileDialog.location = 3;
                        // The folder is stored before onFolderChanged and refreshViews run, so
                        // both see the new location.
                        homeCreateFileDialog.pickedFile = file;
                        homeCreateFileDialog.clearErrors();
                        homeCreateFileDialog.updateUi();
                    }
                    break;
                }
                break;
            case 14:
                ((PdfPageExportModel) this.target).acceptDestination((Uri) obj);
                break;
            default:
                RecentFileRecoveryController recentFileRecoveryController = (RecentFileRecoveryController) this.target;
                ActivityResult activityResultData2 = (ActivityResult) obj;
                // Posted to the main looper, so the handling runs on a later main-thread turn even
                // when this callback is already on the main thread.
                new Handler(Looper.getMainLooper()).post(new RunnableDispatcher(recentFileRecoveryController, activityResultData2, (byte) 19));
                break;
        }
    }

    @Override // com.shockwave.pdfium.PdfiumCore.TextPageOperation
    public final Object run(long pagePtr, long textPtr) {
        // Only the second handle is used to read the text; the first argument is ignored.
        PdfiumCore pdfiumCore = (PdfiumCore) this.target;
        return new PageText(pdfiumCore.getText(textPtr));
    }

    /**
     * Passes the selected scroll fraction unchanged to the seek callback.
     */
    @Override // net.telrario.officereader.ui.views.OfficeScrollHandle.OnScrollProgressSelectedListener
    public final void onScrollProgressSelected(float f) {
        ((ReadingScrollHandle.OnSeek) this.target).seek(f);
    }

    @Override // org.apache.commons.compress.utils.ByteUtils.ByteSupplier
    public final int getAsByte() throws IOException {
        // Tag 0 (framed LZ4) and any other tag (framed Snappy) both read the next raw byte of the
        // input stream held in target, the framed stream's compressed input, not the framed stream.
        switch (this.tag) {
            case 0:
                return ((InputStream) this.target).read();
            default:
                return ((InputStream) this.target).read();
        }
    }

    @Override
    public final Reader open() throws IOException {
        File file = (File) this.target;
        // A null file yields an empty reader instead of an error; otherwise CharsetDetector opens
        // the file with null as its second argument.
        return file == null ? new StringReader("") : CharsetDetector.openReader(file, null);
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        StableReadingChrome stableReadingChrome = (StableReadingChrome) this.target;
        // The new status and navigation insets are stored and applied at once, even when the
        // chrome is disposed.
        // 129: status bars plus display cutout; 2: navigation bars.
        stableReadingChrome.currentInsets = Insets2.of(insets.getInsets(129));
        stableReadingChrome.targetInsets = Insets2.of(insets.getInsets(2));
        stableReadingChrome.applyLayoutInsets();
        Runnable updater = stableReadingChrome.geometryRefresher;
        View chromeView = stableReadingChrome.container;
        // A disposed chrome only records the insets, and no update is queued on its view.
        if (stableReadingChrome.disposed) {
            return insets;
        }
        // Removing any pending updater before posting keeps at most one queued, so a burst of
        // inset changes collapses into one update.
        chromeView.removeCallbacks(updater);
        chromeView.post(updater);
        // The insets are returned unchanged, not consumed.
        return insets;
    }

    @Override // net.sf.sevenzipjbinding.ISequentialOutStream
    public final int write(byte[] data) {
        try {
            LimitedByteArrayOutputStream limitedByteArrayOutputStream = (LimitedByteArrayOutputStream) this.target;
            // A chunk is written whole or not at all, and only if the buffer stays within 67108864
            // bytes. With 67108000 bytes buffered, a 1000-byte chunk would reach 67109000, so
            // nothing is written.
            if ((long) limitedByteArrayOutputStream.size() + data.length <= 67108864L) {
                limitedByteArrayOutputStream.write(data, 0, data.length);
                return data.length;
            }
            AppLogger.log("Expanded page exceeds safety limit");
            // Returning 0 reports that no bytes were taken; what follows is left to the caller.
            return 0;
        } catch (Throwable th) {
            // Any throwable is rethrown as is through sneakyThrow, without wrapping.
            throw sneakyThrow(th);
        }
    }

    /**
     * Writes the whole PDF document held in target to the given stream.
     */
    @Override // net.telrario.officereader.converters.AtomicConversionOutput.BinaryAction
    public final void write(OutputStream outputStream) throws IOException {
        ((PdfDocument) this.target).writeTo(outputStream);
    }

    /**
     * The cast to T is erased at run time, so the original throwable, checked or not, is thrown
     * unchanged. The RuntimeException return type only lets callers write throw sneakyThrow(t), so
     * the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
