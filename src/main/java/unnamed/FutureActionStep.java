/* A cancellable action that completes a future with its result or failure (TaskRunnable kind 26); no constructor reaches it, kept out of the build. */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.work.impl.WorkDatabase;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.textfield.TextInputEditText;
import com.shockwave.pdfium.PdfiumWorkCoordinator;
import com.shockwave.pdfium.util.SizeF;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function0;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.executors.SaveFileExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.activities.LegacyWordRepairRunnable;
import net.telrario.officereader.ui.activities.UdfMediaStoreOpenActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import net.telrario.officereader.ui.activities.impl.XdwThumbnailLoader;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.UdfMediaStoreOpenPolicy;
import net.telrario.officereader.viewmodels.PdfEditorSession;

final class FutureActionStep {
    // TaskRunnable kind 26.
    static void kind26(Object arg1, Object arg2, Object arg3) {
        // The arguments arrive untyped and are cast in a fixed order: cancel flag, completer,
        // action. A wrong type throws ClassCastException before the action runs.
        AtomicBoolean cancelled = (AtomicBoolean) arg1;
        FutureCompleter futureCompleter = (FutureCompleter) arg2;
        // Function0 is Kotlin's function of no arguments; invoke returns its value, which may be
        // null.
        Function0 action = (Function0) arg3;
        // A cancel seen before invoke skips it. Any Throwable, Errors included, fails the
        // future instead of escaping.
        if (cancelled.get()) {
            // This return leaves futureCompleter untouched, so a cancelled step never completes
            // the future itself.
            return;
        }
        // The flag is read only once, before invoke. A cancel set while the action is running is
        // not checked again, so the result is still passed to complete.
        try {
            // The return value goes straight to complete, null included.
            futureCompleter.complete(action.invoke());
            // The try also covers complete, so a throwable from complete itself reaches
            // completeExceptionally, just as one from the action does.
            return;
        } catch (Throwable th) {
            // kind26 itself does not rethrow, so it returns normally whether the action succeeded
            // or failed.
            futureCompleter.completeExceptionally(th);
            return;
        }
    }
}
