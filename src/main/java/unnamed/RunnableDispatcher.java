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

/**
 * Runs one of many posted actions; the action byte picks the case, and target and argument are
 * cast to that case's types, so a mismatched pair throws ClassCastException. Any action value
 * above 28 falls to the print-cancel default.
 */
public final class RunnableDispatcher implements Runnable {
   public final byte action;
   public final Object target;
   public final Object argument;

   @Override
   public final void run() {
      switch(this.action) {
         case 0:
            OfficeEditorViewModel editorModel = (OfficeEditorViewModel)this.target;
            String path = (String)this.argument;
            // A result posted after close is dropped so a closed model never publishes again.
            if(!editorModel.closed) {
               editorModel.loading = false;
               editorModel.editsJson = path;
               editorModel.saving = false;
               editorModel.restored = true;
               editorModel.dirty = true;
               ++editorModel.revision;
               editorModel.publishState();
            }
            break;
         case 1:
            OfficeEditorViewModel savedModel = (OfficeEditorViewModel)this.target;
            OfficeProviderOriginalDocumentStore.SaveResult savedDocument = (OfficeProviderOriginalDocumentStore.SaveResult)this.argument;
            // Skipped while closing; otherwise the edit and redo stacks reset to empty and the
            // model is marked saved and clean.
            if(!savedModel.isClosing()) {
               savedModel.editsJson = "[]";
               savedModel.redoJson = "[]";
               savedModel.saving = false;
               savedModel.saveRequested = false;
               // Without a save result the old baseline is kept.
               if(savedDocument != null) {
                  savedModel.baseline = savedDocument.getBaseline();
                  savedModel.hasBaseline = true;
               }

               savedModel.saved = true;
               savedModel.dirty = false;
               ++savedModel.revision;
               savedModel.publishSaveState();
            }
            break;
         case 2:
            OfficeScrollHandle handle = (OfficeScrollHandle)this.target;
            FrameLayout scroller = (FrameLayout)this.argument;
            // The post may run after the handle moved to another container or was released; either
            // way it does nothing.
            if(handle.hostLayout == scroller) {
               // Once laid out in its container, the handle takes its touch area and any queued
               // position.
               handle.updateTouchDelegate();
               handle.applyDeferredProgress();
            }
            break;
         case 3:
            ((dy5)this.target).g((fu4)this.argument, by6.a);
            break;
         case 4:
            OpenElsewhereRequest elsewhereRequest = (OpenElsewhereRequest)this.target;
            Intent intent = (Intent)this.argument;
            elsewhereRequest.launch(intent);
            break;
         case 5:
            dw4 batch = (dw4)this.target;
            ArrayList list = (ArrayList)this.argument;
            // A batch whose checks fail here is dropped whole: no change is applied and its
            // callback does not run.
            if(batch.g.e == batch && !batch.a() && !batch.g.d0 && batch.g.S == batch.a) {
               batch.g.e = null;

               int changeCount = list.size();
               for(int changeIndex = 0; changeIndex < changeCount; ++changeIndex) {
                  cw4 change = (cw4)list.get(changeIndex);
                  // Each change applies only while its current value is still the one it expected;
                  // otherwise it is skipped.
                  if(change.a.c == change.b) {
                     if(change.b == null) {
                        change.a.c = change.c;
                        if(batch.g.M.get(change.a.a) == change.a) {
                           batch.g.M.a(change.a.a, change.a);
                           batch.g.E(false);
                        }
                     } else {
                        for(int itemIndex = 0; itemIndex < change.b.size(); ++itemIndex) {
                           mv5 rectF1 = (mv5)change.b.get(itemIndex);
                           mv5 rectF2 = (mv5)change.c.get(itemIndex);
                           if(rectF1 != null && rectF2 != null) {
                              rectF1.c = rectF2.c;
                           }
                        }
                     }

                     ArrayList updated = change.c;
                     int updatedCount = updated.size();
                     for(int itemIndex = 0; itemIndex < updatedCount; ++itemIndex) {
                        mv5 item = (mv5)updated.get(itemIndex);
                        if(item != null && item.c == null) {
                           break;
                        }
                     }

                     change.a.d = true;
                  }
               }

               wv4 callback = batch.c;
               if(callback != null) {
                  callback.run();
               }

               batch.g.A();
            }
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
            // The observer is removed first; dialog-closed handling runs only if the activity is
            // still alive.
            hostActivity.getLifecycle().removeObserver(observer1);
            if(!hostActivity.isDestroyed()) {
               ActivityHelper.handleDialogClosed(hostActivity);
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
            if(destination != null) {
               // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the viewer can read the
               // exported file.
               Intent viewIntent = ViewPdfActivity.newIntent(context).setDataAndType(destination, "application/pdf").addFlags(1);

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
            // The shared flag makes onFinish run at most once, whichever posted runnable gets here
            // first; exceptions from it are swallowed.
            if(((AtomicBoolean)this.target).compareAndSet(false, true)) {
               try {
                  ((GuardedWebViewPrintDocumentAdapter)this.argument).onFinish();
               } catch (RuntimeException e) {
                  ;
               }
            }
            break;
         case 14:
            g05 handler = (g05)this.target;
            PDFView pdfView = (PDFView)this.argument;
            if(handler == pdfView.b && !handler.c.get()) {
               pdfView.E(true);
            }
            break;
         case 15:
            PdfThumbnailRequests thumbnails = (PdfThumbnailRequests)this.target;
            ThumbnailRequest request = (ThumbnailRequest)this.argument;
            // The source is cleared under the lock before any restart, and a request that is no
            // longer active is not restarted.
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
            if(!thumbnailRequest.cancelled) {
               thumbnailRequest.callback.accept(result);
            }
            break;
         case 17:
            e75 notifier = (e75)this.target;
            hk7 workSpec = (hk7)this.argument;
            ArrayList listeners;
            // The listeners are copied under the lock and called outside it, so a callback can add
            // or remove listeners without deadlock or concurrent modification.
            synchronized(notifier.k) {
               listeners = new ArrayList<>(notifier.j);
            }

            int listenerCount = listeners.size();
            for(int listenerIndex = 0; listenerIndex < listenerCount; ++listenerIndex) {
               ((lg2)listeners.get(listenerIndex)).a(workSpec, false);
            }
            break;
         case 18:
            RecentFileRecoveryController controller1 = (RecentFileRecoveryController)this.target;
            String path1 = (String)this.argument;
            if(controller1.isHostReady()) {
               controller1.pickingPath = path1;
               // Flags 65 are read permission (1) plus persistable permission (64), so a picked
               // document can stay readable later.
               Intent filterIntent = (new Intent("android.intent.action.OPEN_DOCUMENT")).addCategory("android.intent.category.OPENABLE").setType("*/*").addFlags(65);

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
            // The pending path is cleared before any check, so it is used at most once.
            String path2 = recoveryController.pickingPath;
            recoveryController.pickingPath = null;
            if(result1.getResultCode() == -1 && path2 != null && recoveryController.isHostReady() && (new RecentService()).getItem(path2) != null) {
               Intent data = result1.getData();
               Uri fileUri = ContentPathFinder.getIntentFileUri(data);
               if(fileUri == null) {
                  recoveryController.showOpenFailure(path2, RecentFileOpenTask.Failure.SOURCE_UNAVAILABLE);
               } else {
                  // The read grant is persisted before opening so the recovered item stays usable.
                  ImportedDocumentStore.persistOfferedReadPermission(recoveryController.host.requireContext(), data);
                  // A stand-alone item with an empty file path, so the open goes through the
                  // content URI in dataString.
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
            // A cancelled save deletes its temp file so it is not left behind.
            if(model.cancelled) {
               if(tempFile != null) {
                  tempFile.delete();
               }
            } else {
               model.tempFile = tempFile;
               SaveState saveState;
               // A null file means the save produced nothing and is reported as FAILED.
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
            if(activity instanceof LifecycleOwner) {
               ((LifecycleOwner)activity).getLifecycle().removeObserver(observer2);
            }
            break;
         case 22:
            ji5 sender = (ji5)this.target;
            CountDownLatch latch = (CountDownLatch)this.argument;
            try {
               mt6 channel = sender.h;
               m65 priority = m65.HIGHEST;
               kv eventRequest = channel.a.b(priority);
               nt6.a().d.d(eventRequest, 1);
            } catch (Exception e) {
               ;
            }

            // Counted down even when sending throws, so a thread waiting on the latch is always
            // released.
            latch.countDown();
            break;
         case 23:
            ((xq8)this.target).d((Typeface)this.argument);
            break;
         case 24:
            RtfEditorViewModel rtfModel = (RtfEditorViewModel)this.target;
            String path3 = (String)this.argument;
            // A draft arriving after close is dropped; otherwise it is persisted before publishing
            // so the published state matches stored data.
            if(!rtfModel.closed) {
               rtfModel.draftText = path3;
               rtfModel.loading = false;
               rtfModel.saving = false;
               rtfModel.dirty = true;
               rtfModel.restored = true;
               ++rtfModel.revision;
               rtfModel.saveStatus = 0;
               rtfModel.persistDraft();
               rtfModel.publishState();
            }
            break;
         case 25:
            RtfEditorViewModel failedModel = (RtfEditorViewModel)this.target;
            Exception exception = (Exception)this.argument;
            if(!failedModel.closed) {
               failedModel.saving = false;
               // Status 3 marks a conflict with a newer stored document; 2 marks any other
               // failure.
               failedModel.saveStatus = (byte)(exception instanceof RtfEditorDocumentStore.ConflictException ? 3 : 2);
               failedModel.publishState();
            }
            break;
         case 26:
            SSControl.dispatchPostedAction((SSControl)this.target, this.argument);
            break;
         case 27:
            SSControl.refreshExcelView((SSControl)this.target, (ExcelView)this.argument);
            break;
         case 28:
            ShareItemExecutor.startShareIntent((WeakReference)this.target, (Intent)this.argument);
            break;
         default:
            // The flag is shared with other callbacks for the same write, so only the first one to
            // flip it reports cancellation.
            if(((AtomicBoolean)this.target).compareAndSet(false, true)) {
               ((PrintDocumentAdapter.WriteResultCallback)this.argument).onWriteCancelled();
            }
      }

   }

   /**
    * The byte comes last so each call site passes target, argument, then the action code.
    */
   public RunnableDispatcher(Object target, Object argument, byte action) {
      this.action = action;
      this.target = target;
      this.argument = argument;
   }
}
