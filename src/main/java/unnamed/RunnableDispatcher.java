/*
 * Runs one deferred action on a target and an argument fixed at construction, with the action byte
 * choosing the case. Each case casts target and argument to the types it expects, so whoever
 * builds the runnable must pair the byte with matching objects, or the cast throws
 * ClassCastException. Any byte without a case, such as 0, 1, 3, 5, 14 or 22, falls to the default,
 * which cancels a print write. Several cases first check a closed, cancelled or readiness flag, so
 * a run that arrives late does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.print.PrintDocumentAdapter;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.LifecycleOwner;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.office.fc.ppt.PPTReader;
import net.telrario.office.pg.control.PGControl;
import net.telrario.office.pg.model.PGSlide;
import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.wp.control.Word;
import net.telrario.office.wp.view.PageRoot;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.services.RtfEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.tasks.PdfThumbnailRequests;
import net.telrario.officereader.tasks.RecentFileOpenTask;
import net.telrario.officereader.tasks.ThumbnailRequest;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.DialogDismissLifecycleObserver;
import net.telrario.officereader.ui.DialogDismissObserver;
import net.telrario.officereader.ui.PasswordDialogDestroyObserver;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportController;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.activities.pdf.PdfPageExporter;
import net.telrario.officereader.ui.views.OfficeScrollHandle;
import net.telrario.officereader.utils.GuardedWebViewPrintDocumentAdapter;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;
import net.telrario.officereader.viewmodels.RtfEditorViewModel;

public final class RunnableDispatcher implements Runnable {
   /**
    * Picks the case in run(); the same byte values mean different things only through this switch.
    */
   public final byte action;
   public final Object target;
   public final Object argument;

   @Override
   public final void run() {
      switch(this.action) {
         case 2:
            OfficeScrollHandle handle = (OfficeScrollHandle)this.target;
            FrameLayout scroller = (FrameLayout)this.argument;
            // Acts only while the handle is still attached to the scroller this runnable was built
            // with; a handle moved to another container ignores the run.
            if(handle.hostLayout == scroller) {
               // Once laid out in its container, the handle takes its touch area and any queued
               // position.
               handle.updateTouchDelegate();
               handle.applyDeferredProgress();
            }
            break;
         case 4:
            OpenElsewhereRequest elsewhereRequest = (OpenElsewhereRequest)this.target;
            Intent intent = (Intent)this.argument;
            elsewhereRequest.launch(intent);
            break;
         case 6:
            PGControl.dispatchPostedAction((PGControl)this.target, this.argument);
            break;
         case 7:
            PPTReader.publishSlide((PPTReader)this.target, (PGSlide)this.argument);
            break;
         case 8:
            PageRoot.finishLayout((PageRoot)this.target, (Word)this.argument);
            break;
         case 9:
            HostActivity hostActivity = (HostActivity)this.target;
            PasswordDialogDestroyObserver observer1 = (PasswordDialogDestroyObserver)this.argument;
            // The observer is removed first so it cannot fire again; endDialogShow is skipped once
            // the activity is destroyed.
            hostActivity.getLifecycle().removeObserver(observer1);
            if(!hostActivity.isDestroyed()) {
               Checks.endDialogShow(hostActivity);
            }
            break;
         case 10:
            HostActivity dismissHost = (HostActivity)this.target;
            DialogDismissObserver observer = (DialogDismissObserver)this.argument;
            dismissHost.getLifecycle().removeObserver(observer);
            break;
         case 11:
            PdfPageExportController controller = (PdfPageExportController)this.target;
            Uri destination = ((PdfPageExportModel.State)this.argument).destination;
            Context context = controller.activity;
            // A null destination means there is no exported file, so nothing is opened.
            if(destination != null) {
               // The viewer may read the exported file.
               Intent viewIntent = ViewPdfActivity.newIntent(context).setDataAndType(destination, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

               try {
                  context.startActivity(viewIntent);
               } catch (RuntimeException e) {
                  ToastUtils.show(context, R.string.err_msg_open_failed);
               }
            }
            break;
         case 12:
            PdfPageExportModel exportModel = (PdfPageExportModel)this.target;
            Uri discardedUri = (Uri)this.argument;
            PdfPageExporter.discardNewDocument(exportModel.getApplication(), discardedUri);
            break;
         case 13:
            // The compare-and-set lets onFinish run at most once for this flag, however many times
            // the runnable runs; exceptions from it are ignored.
            if(((AtomicBoolean)this.target).compareAndSet(false, true)) {
               try {
                  ((GuardedWebViewPrintDocumentAdapter)this.argument).onFinish();
               } catch (RuntimeException e) {
                  ;
               }
            }
            break;
         case 15:
            PdfThumbnailRequests thumbnails = (PdfThumbnailRequests)this.target;
            ThumbnailRequest request = (ThumbnailRequest)this.argument;
            // Under the requests lock the request's source is cleared, and the task restarts only
            // if the request is still active, so a cancelled request is never restarted.
            synchronized(thumbnails.lock) {
               request.source = null;
               if(thumbnails.isActive(request)) {
                  thumbnails.startTask(request, false);
               }
            }
            break;
         case 16:
            PdfThumbnailRequests.Request thumbnailRequest = (PdfThumbnailRequests.Request)this.target;
            PdfThumbnailRequests.Result result = (PdfThumbnailRequests.Result)this.argument;
            // A cancelled request drops its result without calling the callback.
            if(!thumbnailRequest.cancelled) {
               thumbnailRequest.callback.accept(result);
            }
            break;
         case 17:
            ExecutionNotifier notifier = (ExecutionNotifier)this.target;
            androidx.work.impl.model.WorkGenerationalId workSpec = (androidx.work.impl.model.WorkGenerationalId)this.argument;
            ArrayList listeners;
            // The listeners are copied under the lock and called outside it, so a listener can add
            // or remove listeners during the loop, and no callback runs while the lock is held.
            synchronized(notifier.lock) {
               listeners = new ArrayList<>(notifier.listeners);
            }

            int listenerCount = listeners.size();
            for(int listenerIndex = 0; listenerIndex < listenerCount; ++listenerIndex) {
               ((androidx.work.impl.ExecutionListener)listeners.get(listenerIndex)).onExecuted(workSpec, false);
            }
            break;
         case 18:
            RecentFileRecoveryController controller1 = (RecentFileRecoveryController)this.target;
            String path1 = (String)this.argument;
            // Does nothing when the host is not ready. pickingPath records which recent entry the
            // picker was opened for; case 19 reads and clears it.
            if(controller1.isHostReady()) {
               controller1.pickingPath = path1;
               // Read permission plus persistable permission, so a picked document can stay
               // readable later.
               Intent filterIntent = (new Intent(Intent.ACTION_OPEN_DOCUMENT)).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

               try {
                  controller1.pickerLauncher.launch(filterIntent, null);
               } catch (RuntimeException e) {
                  ErrorLogger.log(e);
                  controller1.pickingPath = null;
                  controller1.dialog = AppMessageDialog.showOptional(controller1.host.requireActivity(), 
                     R.string.lbl_recent_file_unavailable, R.string.msg_recent_picker_unavailable, R.string.lbl_close, new CallbackDispatcher((byte)11), 0, null);
               }
            }
            break;
         case 19:
            RecentFileRecoveryController recoveryController = (RecentFileRecoveryController)this.target;
            ActivityResult result1 = (ActivityResult)this.argument;
            // The path is read and cleared before any check, so each picker launch is matched with
            // at most one result.
            String path2 = recoveryController.pickingPath;
            recoveryController.pickingPath = null;
            // Proceeds only on RESULT_OK, with a pending path, a ready host and a recent entry
            // still stored for that path; every other result is dropped without a message.
            if(result1.getResultCode() == Activity.RESULT_OK && path2 != null && recoveryController.isHostReady() && (new RecentService()).getItem(path2) != null) {
               Intent data = result1.getData();
               Uri fileUri = ContentPathFinder.getIntentFileUri(data);
               // A result whose intent yields no file URI is reported as SOURCE_UNAVAILABLE for
               // the original path.
               if(fileUri == null) {
                  recoveryController.showOpenFailure(path2, RecentFileOpenTask.Failure.SOURCE_UNAVAILABLE);
               } else {
                  ImportedDocumentStore.persistOfferedReadPermission(recoveryController.host.requireContext(), data);
                  // The item carries the picked URI and its MIME type, with an empty full path;
                  // startOpen also receives the original recent path.
                  RecentItem temp = new RecentItem();
                  temp.fileFullPath = "";
                  temp.dataString = fileUri.toString();
                  temp.dataType = data.getType();
                  recoveryController.startOpen(temp, path2);
               }
            }
            break;
         case 20:
            RecoveredWorkbookSaveModel model = (RecoveredWorkbookSaveModel)this.target;
            File tempFile = (File)this.argument;
            // After cancellation the produced temp file is deleted and the state is left
            // unchanged. Otherwise the file is kept, and a null file sets FAILED while a real file
            // sets READY.
            if(model.cancelled) {
               if(tempFile != null) {
                  tempFile.delete();
               }
            } else {
               model.tempFile = tempFile;
               SaveState saveState;
               if(tempFile != null) {
                  saveState = SaveState.READY;
               } else {
                  saveState = SaveState.FAILED;
               }

               model.state.setValue(saveState);
            }
            break;
         case 21:
            Activity activity = (Activity)this.target;
            DialogDismissLifecycleObserver observer2 = (DialogDismissLifecycleObserver)this.argument;
            // Only an activity that is a LifecycleOwner has a lifecycle to detach the observer
            // from; any other activity is left alone.
            if(activity instanceof LifecycleOwner) {
               ((LifecycleOwner)activity).getLifecycle().removeObserver(observer2);
            }
            break;
         case 23:
            ((androidx.core.content.res.ResourcesCompat.FontCallback)this.target).onFontRetrieved((Typeface)this.argument);
            break;
         case 24:
            RtfEditorViewModel rtfModel = (RtfEditorViewModel)this.target;
            String path3 = (String)this.argument;
            if(!rtfModel.closed) {
               rtfModel.source = path3;
               rtfModel.reading = false;
               rtfModel.saving = false;
               rtfModel.forceDirty = true;
               rtfModel.recovered = true;
               ++rtfModel.editSerial;
               rtfModel.error = 0;
               rtfModel.persistDraft();
               rtfModel.notifyChanged();
            }
            break;
         case 25:
            RtfEditorViewModel failedModel = (RtfEditorViewModel)this.target;
            Exception exception = (Exception)this.argument;
            if(!failedModel.closed) {
               failedModel.saving = false;
               // A ConflictException maps to error code 3 and any other exception to 2; saving
               // ends in both cases.
               failedModel.error = (byte)(exception instanceof RtfEditorDocumentStore.ConflictException ? 3 : 2);
               failedModel.notifyChanged();
            }
            break;
         case 26:
            SSControl.dispatchPostedAction((SSControl)this.target, this.argument);
            break;
         case 27:
            SSControl.refreshExcelView((SSControl)this.target, (ExcelView)this.argument);
            break;
         case 28:
            // The share target arrives as a WeakReference and is handed to deliver still wrapped.
            ShareItemExecutor.deliver((WeakReference)this.target, (Intent)this.argument);
            break;
         default:
            // Cancels the print write at most once per flag, using the same compare-and-set guard
            // as case 13.
            if(((AtomicBoolean)this.target).compareAndSet(false, true)) {
               ((PrintDocumentAdapter.WriteResultCallback)this.argument).onWriteCancelled();
            }
      }

   }

   /**
    * The parameter order is target, argument, then action, unlike the field order.
    */
   public RunnableDispatcher(Object target, Object argument, byte action) {
      this.action = action;
      this.target = target;
      this.argument = argument;
   }
}
