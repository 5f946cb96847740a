/*
 * Opens a document and builds the control that shows it: openFile starts a FileReaderThread, whose
 * messages come back through handler and are acted on by onReaderMessage on the main looper. A
 * model that arrives is wrapped in a WPControl, SSControl or PGControl, which then answers the
 * view, find and action calls passed on here; a read failure goes to ErrorUtil instead. dispose
 * stops an unfinished reader and drops the control, kit and frame, after which queued messages are
 * ignored.
 */
package net.telrario.office.system;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.pg.model.PGModel;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.model.WPDocument;

/**
 * The engine's entry: reads a file on a {@link FileReaderThread}, then builds the Word, sheet or
 * slide control for the model and hands its view to the {@link IMainFrame}.
 */
public class MainControl implements IControl {
    private IMainFrame frame;
    private SysKit sysKit;
    private IControl appControl;
    /**
     * Volatile, so a read from any thread sees the reader stored by handler; dispose aborts it if
     * it has not finished.
     */
    private volatile IReader reader;
    private String filePath;
    private Object offictToPicture;
    private boolean disposed;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Receives the reader thread's messages on that thread and moves them to the main thread. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            final Object obj = msg.obj;
            // A message with what 4 only hands over the reader, so it is stored at once instead of
            // being reposted, and dispose can abort it.
            if (what == 4) {
                reader = (IReader) obj;
                return;
            }
            // handleMessage already runs on the main looper; the repost moves onReaderMessage into
            // a later message, and what and obj are copied first because the Message is recycled
            // once handleMessage returns.
            mainHandler.post(() -> onReaderMessage(what, obj));
        }
    };

    public MainControl(IMainFrame frame) {
        this.frame = frame;
        this.sysKit = new SysKit(this);
    }

    /** The hook that turns pages into pictures for the host; kept for the controls. */
    public void setOffictToPicture(Object offictToPicture) {
        this.offictToPicture = offictToPicture;
    }

    public Object getOffictToPicture() {
        return offictToPicture;
    }

    public boolean openFile(String path) {
        return openFile(path, null);
    }

    /** Reads path; classifiedFileName (null: path's own name) only chooses the reader. */
    public boolean openFile(String path, String classifiedFileName) {
        filePath = path;
        new FileReaderThread(this, handler, path, frame.getTXTDefaultEncode(), classifiedFileName).start();
        return true;
    }

    private void onReaderMessage(int what, Object obj) {
        // dispose sets disposed and clears frame, so a message still queued at that point does
        // nothing.
        if (disposed || frame == null) return;
        switch (what) {
            case 2:
                if (frame.isShowProgressBar()) frame.showProgressBar(true);
                break;
            case 0:
                frame.showProgressBar(false);
                try {
                    createApplication(obj);
                } catch (Exception | OutOfMemoryError e) {
                    // A model that cannot be wrapped is reported as a drawing failure (reader
                    // false), and openFileFinish is skipped.
                    sysKit.getErrorKit().writerLog(e, false, extensionOf(filePath));
                    return;
                }
                frame.openFileFinish();
                break;
            case 1:
                frame.showProgressBar(false);
                // Called directly with reader true, so the failure is classified as a read
                // failure.
                ErrorUtil.handleThrowable(sysKit.getErrorKit(), (Throwable) obj, true, extensionOf(filePath));
                break;
            default:
                break;
        }
    }

    private static String extensionOf(String path) {
        // e.g. "/docs/report.xlsx" gives "xlsx"; a path without a dot, or null, gives "".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    private void createApplication(Object model) {
        if (model instanceof WPDocument) {
            appControl = new WPControl(this, (WPDocument) model);
        } else if (model instanceof Workbook) {
            appControl = new SSControl(this, (Workbook) model);
        } else if (model instanceof PGModel) {
            appControl = new PGControl(this, (PGModel) model);
        } else {
            // Caught in onReaderMessage like any other failure here, so an unknown model is
            // reported rather than thrown to the looper.
            throw new IllegalStateException("no document model");
        }
    }

    public IControl getAppControl() {
        return appControl;
    }

    public IReader getReader() {
        return reader;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The workbook of a spreadsheet whose worksheet was rejected for lack of memory, else null. */
    public Workbook getRejectedXlsxWorksheetWorkbook() {
        return appControl instanceof SSControl ? ((SSControl) appControl).getRejectedWorkbook() : null;
    }

    /** Drops a rejected spreadsheet: its view and control go, and the workbook is freed. */
    public void releaseRejectedXlsxWorksheet(View view, Workbook workbook) {
        // Only a control holding this same workbook instance is disposed; the workbook itself is
        // disposed in any case when not null.
        if (appControl instanceof SSControl && ((SSControl) appControl).getWorkbook() == workbook) {
            appControl.dispose();
            appControl = null;
        }
        if (workbook != null) workbook.dispose();
    }

    public IMainFrame getMainFrame() {
        return frame;
    }

    public SysKit getSysKit() {
        return sysKit;
    }

    public Activity getActivity() {
        return frame == null ? null : frame.getActivity();
    }

    public View getView() {
        return appControl == null ? null : appControl.getView();
    }

    public IFind getFind() {
        return appControl == null ? null : appControl.getFind();
    }

    public void actionEvent(int actionID, Object obj) {
        if (appControl != null) appControl.actionEvent(actionID, obj);
    }

    public Object getActionValue(int actionID, Object obj) {
        return appControl == null ? null : appControl.getActionValue(actionID, obj);
    }

    public void dispose() {
        // Set first so messages posted before dispose are dropped by onReaderMessage.
        disposed = true;
        IReader r = reader;
        if (r != null && !r.isReaderFinish()) r.abortReader();
        reader = null;
        if (appControl != null) appControl.dispose();
        appControl = null;
        sysKit.dispose();
        frame = null;
        offictToPicture = null;
    }
}
