/* WebView start-up: fetch or preload the default user agent off the main thread (TaskRunnable kind 23); no constructor reaches it, kept out of the build. */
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

/**
 * Holds the body that TaskRunnable runs for kind 23, taking its three inputs untyped; the caller
 * must pass the executor config, the load-success callback and the context in that order, or the
 * casts below throw ClassCastException.
 */
final class WebViewUserAgentPreload {
    // TaskRunnable kind 23.
    static void kind23(Object arg1, Object arg2, Object arg3) {
        ExecutorConfig executorConfig = (ExecutorConfig) arg1;
        // In both branches the callback is wrapped under tag 15, once in a MultiTypeCallback and
        // once in a RunnableDispatcher2.
        dramerex.LoadSuccessCallback callback = (dramerex.LoadSuccessCallback) arg2;
        // Read only in the preload case below, and only its application context reaches
        // WebSettings.
        Context context = (Context) arg3;
        // Must not run on the main thread. The callback is always delivered on the main
        // looper.
        ThreadChecks.checkBackgroundThread();
        // The flag is read each time the task runs, so the branch follows its state at run time,
        // not when the task was queued; with it on, UserAgentProvider takes over fetching and
        // delivery, and neither the preload nor the main-looper post below happens in this method.
        if (FeatureFlags.userAgentFlag.isEnabled()) {
            // The whole executor config goes to fetch, not just its preload flag.
            UserAgentProvider.INSTANCE.fetch(executorConfig, new MultiTypeCallback((byte) 15, callback));
        } else {
            // The config alone decides whether the default user agent is looked up; with
            // preloadUserAgent false the callback is posted at once.
            if (executorConfig.preloadUserAgent) {
                // The returned user agent string is not used.
                WebSettings.getDefaultUserAgent(context.getApplicationContext());
            }
            // Posted only after the optional lookup returns, so the callback never runs before
            // that lookup; a new Handler on the main looper is built for each call.
            new Handler(Looper.getMainLooper()).post(new RunnableDispatcher2((byte) 15, callback));
        }
        return;
    }
}
