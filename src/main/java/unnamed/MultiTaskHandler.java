/*
 * Bundles many single-method callbacks into one final class, where each instance holds a target,
 * an argument and a kind byte fixed at construction. Each callback casts target and argument to
 * the types it expects and acts on them. Only onUpdate and the no-argument run read kind, and each
 * uses it to pick one of two branches. The callbacks cover a format-filtered spreadsheet value
 * lookup, closing a folder screen, storage permission results, forwarding link-open results,
 * scroll syncing for a Word print view and a WebView, bookmark and folder item updates, PDF text
 * search, committing conversion output, and streaming a file into an output stream with
 * cancellation.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseCommonRegistrar;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.telrario.office.system.beans.pagelist.APageListView;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.converters.UdfDocxExporter;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.activities.BaseActivity;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ConfirmPermissionAction;
import net.telrario.officereader.ui.activities.CsvConversionTask;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.LocalNetworkAccess;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Row;

/**
 * Shared callback implementation; {@link #kind} selects which behaviour a method performs.
 */
public final class MultiTaskHandler implements ActivityResultListener, GetLinkFileNOpenTask.OnCompleteListener,
        ReadingScrollHandle.OnSeek, FinishCallback, OnUpdateCallback,
        ValueLookup,
        PdfiumCore.TextPageOperation, IoAction, AtomicConversionOutput.BinaryAction,
        APageListView.OnScrollProgressListener {
    /**
     * Read only by onUpdate (8, or any other value) and run() (23, or any other value), and
     * ignored by every other callback.
     */
    public final byte kind;
    /**
     * Cast to a different type by each callback, so an instance built with the wrong object fails
     * with ClassCastException on first use.
     */
    public final Object target;
    public final Object argument;

    public MultiTaskHandler(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Double lookup(int row, int column) {
        // Returns the parser's value only when the cell exists and its style's data format passes
        // isValidNumberFormat. Otherwise it returns null, so a numeric value in a text-formatted
        // cell is hidden.
        ConditionalFormatParser parser = (ConditionalFormatParser) target;
        HSSFSheet sheet = (HSSFSheet) argument;
        Double value = parser.cellSource.lookup(row, column);
        if (value != null) {
            try {
                // POI's getRow returns null for an undefined row. The NullPointerException that
                // follows falls into the RuntimeException catch, and the method then returns null.
                HSSFCell cell = sheet.getRow(row).getCell(column, Row.MissingCellPolicy.RETURN_NULL_AND_BLANK);
                if (cell != null && ExcelStyleUtils.isValidNumberFormat(cell.getCellStyle().getDataFormatString())) {
                    return value;
                }
            } catch (DocumentMemoryGuardException e) {
                // The memory guard exception must be rethrown before the broad catch below, or it
                // would be swallowed like any other runtime error.
                throw e;
            } catch (RuntimeException e) {}
        }
        return null;
    }

    @Override
    public final void finishIfMatch(TypedHolder holder) {
        // Finishes the activity only when no entry in holder.payload both matches the path and is
        // active. For example, entries (p, inactive) and (q, active) with path p run the loop to
        // the end, so the activity finishes. An activity that is already finishing or destroyed is
        // left alone.
        Activity activity = (FolderActivity) target;
        String path = (String) argument;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            Iterator iterator = ((List) holder.payload).iterator();
            TabEntry entry;
            // The loop exits early, without finishing, at the first entry with the same path that
            // is still active.
            do {
                if (!iterator.hasNext()) {
                    // no active entry for this path is left
                    activity.finish();
                    return;
                }
                entry = (TabEntry) iterator.next();
            } while (!path.equals(entry.path) || !entry.active);
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        BaseActivity activity = (BaseActivity) target;
        Bundle savedState = (Bundle) argument;
        Map map = (Map) result;
        // The screen proceeds only when no permission in the result map was denied and no
        // rationale is needed for either storage permission. Otherwise the explanatory dialog is
        // shown.
        if (!map.containsValue(Boolean.FALSE)
                && !CompatPermissions.shouldShowRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !CompatPermissions.shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The permissionAccepted flag keeps onPermissionAccepted from running a second time
            // for repeated results.
            if (!activity.permissionAccepted) {
                activity.onPermissionAccepted(savedState);
                return;
            }
        } else {
            Dialog dialog = activity.pendingDialog;
            // An existing dialog that is still showing is kept, so repeated denials do not stack
            // dialogs.
            if (dialog == null || !dialog.isShowing()) {
                activity.pendingDialog = AppMessageDialog.show(activity, R.string.lbl_permissions, R.string.msg_permission_desc,
                        R.string.lbl_confirm, new ConfirmPermissionAction((byte) 0, activity),
                        R.string.lbl_cancel, new DialogActionHandler((byte) 6, activity));
                return;
            }
        }
    }

    @Override
    public final void onCompleted(boolean success, String path) {
        Activity activity = (BaseViewerActivity) target;
        GetLinkFileNOpenTask.OnCompleteListener listener = (GetLinkFileNOpenTask.OnCompleteListener) argument;
        ThreadPoolExecutor executor = BaseViewerActivity.workerPool;
        // Results that arrive after the activity is finishing or destroyed are dropped instead of
        // forwarded.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            listener.onCompleted(success, path);
        }
    }

    @Override
    public final void onScrollProgressChanged(float progress) {
        ViewOfficeActivity activity = (ViewOfficeActivity) target;
        APageListView listView = (APageListView) argument;
        // The progress value is not used. A resync happens only when the scrollbar is visible and
        // the reporting list view belongs to the print view of the current Word, with root type 2.
        if (activity.scrollbarVisible) {
            View view = activity.currentView;
            if (view instanceof Word) {
                Word word = (Word) view;
                if (word.getCurrentRootType() == 2 && word.getPrintWord() != null
                        && word.getPrintWord().getListView() == listView) {
                    activity.syncReadingScroll(true);
                }
            }
        }
    }

    @Override
    public final void onUpdate(int action, AbsItem item) {
        byte kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 8:
                {
                    // Bookmark branch. Action 2 removes the bookmark and shows a toast. Action 1
                    // refreshes the row and saves a copy of the stored items. Any other action
                    // returns before the tab titles are updated.
                    ContentsTabHolder holder = (ContentsTabHolder) target;
                    View view = (ViewPager) argument;
                    ContentsDialogFragment dialog = holder.dialog;
                    boolean ready = dialog.isReadyToShow();
                    ArrayList bookmarkItems = dialog.bookmarkItems;
                    if (ready && item instanceof BookmarkItemItem) {
                        BookmarkItemItem bookmark = (BookmarkItemItem) item;
                        int indexOf = bookmarkItems.indexOf(bookmark);
                        // A bookmark that is not in the dialog's list gives index -1 and is
                        // ignored.
                        if (indexOf >= 0) {
                            if (action == 2) {
                                bookmarkItems.remove(indexOf);
                                dialog.bookmarkAdapter.notifyItemRemoved(indexOf);
                                ToastHelper.show(view.getContext(), dialog.getString(R.string.msg_delete_bookmark_ok, bookmark.name));
                            } else {
                                if (action != 1) {
                                    return;
                                }
                                dialog.bookmarkAdapter.notifyItemChanged(indexOf);
                                BookmarkService service = BookmarkService.newInstance();
                                ArrayList bookmarkItemItems = service.getBookmarkItemItems(dialog.documentTitle);
                                if (bookmarkItemItems != null) {
                                    // A copy of the stored list is passed, so update does not
                                    // receive the very list that getBookmarkItemItems returned.
                                    service.update(dialog.documentTitle, new ArrayList<>(bookmarkItemItems));
                                }
                            }
                            dialog.updateTabTitles();
                            dialog.updateTabEmptyState(1);
                        }
                    }
                    return;
                }
            default:
                {
                    // Folder branch. Action 2 binds the file with null. Action 1 binds it to a
                    // File built from the DocItem's data. Other actions, or other item types under
                    // action 1, do nothing.
                    FolderAdapter adapter = (FolderAdapter) target;
                    File file = (File) argument;
                    BiConsumer itemBinder = adapter.itemBinder;
                    if (action == 2) {
                        itemBinder.accept(file, null);
                    } else if (action == 1 && item instanceof DocItem) {
                        itemBinder.accept(file, new File(((DocItem) item).data));
                    }
                    return;
                }
        }
    }

    @Override
    public final Object run(long pointer, long textPointer) {
        // The page pointer is not used. Only the text pointer and the search string in argument
        // are passed on, with 0 as the third argument.
        return ((PdfiumCore) target).findTextMatches(textPointer, (String) argument, 0);
    }

    @Override
    public final void run() throws IOException {
        switch (kind) {
            case 23:
                {
                    // Kind 23 exports the source file to a new unique DOCX output. Every other
                    // kind validates and copies an existing temporary PDF output.
                    UdfConversionController controller = (UdfConversionController) target;
                    UdfConversionRequest request = (UdfConversionRequest) argument;
                    File file = controller.createUniqueOutputFile(request);
                    request.outputFile = file;
                    UdfDocxExporter.convert(new File(request.sourcePath), file, new ConversionCallback(controller, request, (byte) 1));
                    // Cancellation is checked after the export and before committed is set, so a
                    // cancelled request throws here and is never marked committed or finished by
                    // this method.
                    controller.throwIfCancelled(request);
                    request.committed.set(true);
                    controller.finishConversion(request, file, null);
                    return;
                }
            default:
                {
                    TypedHolder holder = (TypedHolder) target;
                    UdfConversionRequest request = (UdfConversionRequest) argument;
                    UdfConversionController controller = (UdfConversionController) holder.second;
                    controller.throwIfCancelled(request);
                    File tempOutput = request.tempOutput;
                    // A missing file (length 0) or an output shorter than five bytes is only
                    // reported. run then returns normally, without setting outputFile.
                    if (tempOutput != null && tempOutput.length() >= 5L) {
                        // the output must start with the "%PDF-" signature
                        try (FileInputStream stream = new FileInputStream(tempOutput)) {
                            byte[] header = new byte[5];
                            // A short read of fewer than five bytes is treated the same as a wrong
                            // signature and fails with IOException.
                            if (stream.read(header) != 5 || header[0] != 37 || header[1] != 80 || header[2] != 68 || header[3] != 70
                                    || header[4] != 45) {
                                throw new IOException("UYAP PDF output invalid");
                            }
                        }
                        File file = controller.createUniqueOutputFile(request);
                        request.outputFile = file;
                        // The EventDispatchAction built with the temporary output supplies the
                        // bytes, and AtomicConversionOutput writes them into the new unique file.
                        AtomicConversionOutput.writeBinary(file, new ConversionCallback(controller, request, (byte) 2),
                                new EventDispatchAction(controller, tempOutput, request, (byte) 17));
                        controller.throwIfCancelled(request);
                        request.committed.set(true);
                        controller.finishConversion(request, file, null);
                    } else {
                        Logger2.reportError("UYAP PDF output unavailable");
                    }
                    return;
                }
        }
    }

    @Override
    public final void seek(float fraction) {
        BaseViewerActivity activity = (BaseViewerActivity) target;
        WebView webView = (WebView) argument;
        ThreadPoolExecutor executor = BaseViewerActivity.workerPool;
        // Acts only while this WebView is still the current one and reading display options apply.
        // Callbacks from a replaced WebView are ignored.
        if (activity.currentWebView == webView && activity.canUseReadingDisplayOptions()) {
            boolean vertical = activity.scrollHandle.isVertical();
            // The target position is the maximum scroll times the fraction. For example, a maximum
            // of 2000 with fraction 0.25 rounds to 500.
            int position = Math.round(ReadingScrollHandle.webViewMaxScroll(webView, vertical) * fraction);
            int scrollX;
            if (vertical) {
                scrollX = webView.getScrollX();
            } else {
                // In the horizontal case the variables swap roles: position becomes the x
                // coordinate and the current scrollY is kept. In the vertical case the current
                // scrollX is kept and position is the y coordinate.
                int scrollY = webView.getScrollY();
                scrollX = position;
                position = scrollY;
            }
            webView.scrollTo(scrollX, position);
        }
    }

    @Override
    public final void write(OutputStream output) throws IOException {
        CsvConversionTask task = (CsvConversionTask) target;
        String path = (String) argument;
        // Copies the file at path into output in 16 KiB chunks. try-with-resources closes the
        // input on every exit path.
        try (FileInputStream input = new FileInputStream(path)) {
            byte[] buffer = new byte[16384];
            while (true) {
                int read = input.read(buffer);
                // End of file returns normally. This is the only successful exit.
                if (read == -1) {
                    return;
                }
                // Cancellation is checked after each read and before the write, so a chunk read
                // after cancellation is discarded. Breaking out of the loop leads to the
                // CancellationException below.
                if (task.isCancelled() || Thread.currentThread().isInterrupted()) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            throw new CancellationException();
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. Its
        // RuntimeException return type lets a caller write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
