/* WorkManager's processor: enqueue a work spec's worker (TaskRunnable kind 25), report its end (kind 3, posted only by kind 25), store a worker's outcome (kind 27); no constructor reaches it, kept out of the build. */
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
 * Steps of WorkManager's processor as static methods on untyped arguments. enqueueWork registers
 * one worker run per work spec id and hooks kind3 to that run's future. kind3 then unregisters the
 * run and notifies the execution listeners. handleWorkerResult turns a worker's outcome into
 * stored state plus a reschedule flag. enqueueWork and kind3 share the enqueuer's runningWorkers,
 * workRuns and lock.
 */
final class WorkManagerProcessorSteps {
    static void enqueueWork(Object arg1, Object arg2, Object arg3) {
        WorkEnqueuer workEnqueuer = (WorkEnqueuer) ((TypedHolder) arg1).value;
        WorkToken token = (WorkToken) arg2;
        WorkSpec workId = token.id;
        String workSpecId = workId.id;
        ArrayList tags = new ArrayList<>();
        // The tags list is handed to the lookup that runs through the database, and the same list
        // later goes to the worker builder.
        WorkSpecEntry entry = (WorkSpecEntry) workEnqueuer.workDatabase.n(new WorkSpecLookup(workEnqueuer, tags, workSpecId, (byte) 1));
        if (entry == null) {
            // An id with no stored spec gets no worker, but its token still goes to
            // DispatchRunnable kind 17 on the main executor. The same path is taken below for a
            // generation clash or a stale token.
            WorkLogger.get().warning(WorkEnqueuer.TAG, "Didn't find WorkSpec for id " + workId);
            ((MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor).execute(new DispatchRunnable(workEnqueuer, workId, (byte) 17));
            return;
        }
        // Java monitors are reentrant, so the inner block on the same lock does not stall the
        // thread that already holds it.
        synchronized (workEnqueuer.lock) {
            boolean running;
            synchronized (workEnqueuer.lock) {
                running = workEnqueuer.findWorker(workSpecId) != null;
            }
            if (running) {
                // Relies on workRuns holding a non-empty set for each id that has a worker, which
                // the registration at the end of this method sets up. An empty set would make
                // next() throw.
                Set set = (Set) workEnqueuer.workRuns.get(workSpecId);
                // A token of the running generation joins the running worker. For example, a
                // second enqueue of generation 2 while generation 2 runs only adds its token, but
                // a generation 3 token is sent through kind 17 instead.
                if (((WorkToken) set.iterator().next()).id.generation == workId.generation) {
                    set.add(token);
                    WorkLogger.get().debug(WorkEnqueuer.TAG, "Work " + workId + " is already enqueued for processing");
                } else {
                    ((MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor).execute(new DispatchRunnable(workEnqueuer, workId, (byte) 17));
                }
                return;
            }
            // A token whose generation differs from the stored spec's is not run, e.g. token
            // generation 1 against stored generation 2.
            if (entry.generation != workId.generation) {
                ((MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor).execute(new DispatchRunnable(workEnqueuer, workId, (byte) 17));
                return;
            }
            Context context = workEnqueuer.context;
            WorkConfiguration configuration = workEnqueuer.configuration;
            WorkTaskExecutor taskExecutor = workEnqueuer.taskExecutor;
            WorkDatabase workDatabase = workEnqueuer.workDatabase;
            WorkerWrapperBuilder builder = new WorkerWrapperBuilder();
            builder.configuration = configuration;
            builder.taskExecutor = taskExecutor;
            builder.processor = workEnqueuer;
            builder.workDatabase = workDatabase;
            builder.workSpec = entry;
            builder.tags = tags;
            builder.appContext = context.getApplicationContext();
            WorkerRun workerRun = new WorkerRun(builder);
            // The worker runs under the dispatcher combined with a fresh job, and FutureBuilder
            // wraps it into the handle whose future reports the outcome.
            DispatchContext dispatchContext = ((WorkDispatcher) workerRun.taskExecutor.dispatcher).plus(JobFactory.newJob());
            WorkerCoroutine coroutine = new WorkerCoroutine(workerRun, null, (byte) 1);
            StartMode startMode = StartMode.DEFAULT;
            FutureHandle handle = FutureBuilder.build(new ResultCallback(dispatchContext, startMode, coroutine, (byte) 9));
            TaskRunnable task = new TaskRunnable(workEnqueuer, handle, workerRun, (byte) 3);
            MainThreadExecutor mainExecutor = (MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor;
            // kind3 runs on the main executor once this future completes, which is how the end of
            // each started run gets reported.
            handle.future.addListener(task, mainExecutor);
            // Both maps are filled before the lock is released. A concurrent enqueue for the same
            // id therefore finds the worker and joins or is turned away, instead of starting a
            // second run.
            workEnqueuer.runningWorkers.put(workSpecId, workerRun);
            HashSet hashSet = new HashSet<>();
            hashSet.add(token);
            workEnqueuer.workRuns.put(workSpecId, hashSet);
        }
        // Logged after the lock is released; each early return above skips this message.
        WorkLogger logger = WorkLogger.get();
        String tag = WorkEnqueuer.TAG;
        String simpleName = WorkEnqueuer.class.getSimpleName();
        logger.debug(tag, new StringBuilder(simpleName).append(": processing ").append(workId).toString());
    }

    // TaskRunnable kind 3.
    static void kind3(Object arg1, Object arg2, Object arg3) {
        WorkEnqueuer workEnqueuer = (WorkEnqueuer) arg1;
        FutureHandle handle = (FutureHandle) arg2;
        WorkerRun workerRun = (WorkerRun) arg3;
        boolean reschedule = true;
        try {
            // If the future's get fails with an interruption or an execution error, reschedule
            // keeps its default of true.
            reschedule = ((Boolean) handle.future.get()).booleanValue();
        } catch (InterruptedException | ExecutionException e) {
            // keep the default of rescheduling
        }
        WorkSpec workId;
        ArrayList listeners;
        synchronized (workEnqueuer.lock) {
            // The id is rebuilt from the run's own spec, so listeners receive the id and
            // generation of the run that ended.
            workId = WorkIds.of(workerRun.workSpec);
            String workSpecId = workId.id;
            // The entry is removed only while it is still this run; another run registered under
            // the same id stays in place.
            if (workEnqueuer.findWorker(workSpecId) == workerRun) {
                workEnqueuer.removeWorker(workSpecId);
            }
            WorkLogger.get().debug(WorkEnqueuer.TAG,
                    WorkEnqueuer.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
            // Listeners are copied under the lock and called after it is released. They run
            // without the lock held, and changes to executionListeners during the calls do not
            // alter this loop.
            listeners = new ArrayList<>(workEnqueuer.executionListeners);
        }
        int size = listeners.size();
        for (int index = 0; index < size; index++) {
            ((ResultCallback2) listeners.get(index)).onExecuted(workId, reschedule);
        }
        return;
    }

    static void handleWorkerResult(Object arg1, Object arg2, Object arg3) {
        WorkerOutcome outcome = (WorkerOutcome) arg1;
        ResultFlag resultFlag = (ResultFlag) arg2;
        WorkerRun workerRun = (WorkerRun) arg3;
        // rescheduled stays false unless a branch below sets it; the result ends up in
        // resultFlag.value for the caller.
        boolean completed = outcome instanceof CompletedOutcome;
        boolean rescheduled = false;
        if (completed) {
            WorkResult result = ((CompletedOutcome) outcome).result;
            WorkSpecDao workSpecDao = workerRun.workSpecDao;
            String workSpecId = workerRun.workSpecId;
            WorkState state = workSpecDao.getState(workSpecId);
            ProgressDao progressDao = workerRun.workDatabase.u();
            // The kind 4 statement for this id runs in a transaction on progressDao's database
            // before the stored state is acted on, whatever that state turns out to be.
            DbTransactions.run(progressDao.database, false, true, new StatementAction(workSpecId, (byte) 4));
            if (state != null) {
                // Only a run still RUNNING records its result. A stored state that is neither
                // RUNNING nor finished is reset and reported as rescheduled, and a null or
                // finished state leaves rescheduled false.
                if (state == WorkState.RUNNING) {
                    WorkSpecEntry workSpec = workerRun.workSpec;
                    String description = workerRun.workDescription;
                    if (result instanceof SuccessResult) {
                        WorkLogger.get().info(WorkerLog.TAG, "Worker result SUCCESS for ".concat(description));
                        // A periodic spec is reset for its next period on success and on failure
                        // alike, instead of being moved to a finished state.
                        if (workSpec.isPeriodic()) {
                            workerRun.resetPeriodic();
                        } else {
                            workSpecDao.setState(WorkState.SUCCEEDED, workSpecId);
                            WorkData outputData = ((SuccessResult) result).outputData;
                            DbTransactions.run(workSpecDao.database, false, true, new OutputStatementAction(outputData, workSpecId, (byte) 7));
                            // One timestamp is taken for every dependent this success unblocks, so
                            // all of them share the same last enqueue time.
                            long currentTimeMillis = System.currentTimeMillis();
                            DependencyDao dependencyDao = workerRun.dependencyDao;
                            for (String dependentId : (List<String>) dependencyDao.getDependents(workSpecId)) {
                                // A dependent moves from BLOCKED to ENQUEUED only when the kind 1
                                // statement for its id returns true. Each id moved this way is
                                // collected in unblockedIds.
                                if (workSpecDao.getState(dependentId) == WorkState.BLOCKED
                                        && (Boolean) DbTransactions.run(dependencyDao.database, true, false, new StatementAction(dependentId, (byte) 1))) {
                                    WorkLogger.get().info(WorkerLog.TAG, "Setting status to enqueued for ".concat(dependentId));
                                    workSpecDao.setState(WorkState.ENQUEUED, dependentId);
                                    workSpecDao.setLastEnqueueTime(currentTimeMillis, dependentId);
                                    workerRun.unblockedIds.add(dependentId);
                                }
                            }
                        }
                    } else {
                        // Any completed result that is not a SuccessResult is logged and handled
                        // as a failure.
                        WorkLogger.get().info(WorkerLog.TAG, "Worker result FAILURE for ".concat(description));
                        if (workSpec.isPeriodic()) {
                            workerRun.resetPeriodic();
                        } else {
                            workerRun.onFailure(result);
                        }
                    }
                } else if (!state.isFinished()) {
                    workerRun.resetStatus(-512);
                    rescheduled = true;
                }
            }
            resultFlag.value = rescheduled;
        } else if (outcome instanceof FailedOutcome) {
            // A failed outcome stores a fresh FailureResult and never asks for a reschedule.
            workerRun.setFailed(new FailureResult());
            resultFlag.value = false;
        } else if (outcome instanceof StoppedOutcome) {
            // A stopped outcome passes on whatever stopWithReason returns for its reason as the
            // reschedule flag.
            resultFlag.value = workerRun.stopWithReason(((StoppedOutcome) outcome).reason);
        } else {
            if (!(outcome instanceof InterruptedOutcome)) {
                // An outcome of none of the four handled kinds goes to CommonUtils.unreachable and
                // leaves resultFlag untouched.
                CommonUtils.unreachable();
                return;
            }
            // An interrupted outcome that asks to be rescheduled is stopped with reason -256, and
            // that call's return becomes the flag. Otherwise it is marked failed and the flag
            // stays false.
            if (((InterruptedOutcome) outcome).reschedule) {
                rescheduled = workerRun.stopWithReason(-256);
            } else {
                workerRun.setFailed(new FailureResult());
            }
            resultFlag.value = rescheduled;
        }
    }
}
