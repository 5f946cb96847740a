/*
 * A Consumer whose action is fixed by a mode byte set at construction. accept casts its argument
 * to the type that mode expects and runs one action. The actions include flagging documents for
 * refresh, normalizing an XML DOM node, showing an editor error and queueing a timed
 * crash-reporting log. Others register a log4j Provider, log an exception, set a flag on a
 * FlagTarget, run an async task, handle a spreadsheet read error or forward a lifecycle event. A
 * value of the wrong type for the mode fails with ClassCastException.
 */
package unnamed;

import java.util.function.Consumer;

import net.telrario.office.fc.xls.XLSXReader;
import net.telrario.officereader.R;
import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.tasks.PdfThumbnailRequests;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.fragments.DocFragment;

import org.apache.logging.log4j.spi.Provider;
import org.apache.logging.log4j.util.ProviderUtil;
import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hslf.record.StyleTextProp9Atom;
import org.apache.xmlbeans.impl.store.DomImpl;

public final class ResultHandler2 implements Consumer {

    /**
     * Values 0 to 28 pick specific actions; any other value falls to the default, which calls
     * onCreate.
     */
    public final byte mode;

    public ResultHandler2(byte mode) {
        this.mode = mode;
    }

    public ResultHandler2(EscherTextboxWrapper wrapper) {
        // The wrapper argument is ignored; this constructor only fixes mode 4.
        this.mode = 4;

    }

    @Override
    public final void accept(Object value) {
        switch (mode) {
            case 0: {
                var result = (PdfThumbnailRequests.Result) value;
                // Only a thumbnail result that carries a file sets the static
                // DocFragment.invalidate flag.
                if (result.file != null) {
                    DocFragment.invalidate = true;
                }
                break;
            }

            case 1: {
                var dom = (DomImpl.Dom) value;
                DomImpl.node_normalize(dom);
                break;
            }

            case 2: {
                var activity = (EditMdActivity) value;
                // Shows the rich-text error message with a null second argument.
                activity.showErrorDialog(R.string.md_edit_rich_error, null);
                break;
            }

            case 3: {
                // The value is an absolute path; nothing is queued while collection is disabled.
                var absolutePath = (String) value;
                SourceLoader loader = CrashReporting.getInstance().core;
                if (loader.collectionSettings.isEnabled()) {
                    // Time since the loader started, for example 4500 - 1000 = 3500 ms, submitted
                    // with the path as a TimedLogTask on the background queue.
                    long mills = System.currentTimeMillis() - loader.startTime;
                    ((TaskQueue) loader.workers.backgroundQueue).submit(new TimedLogTask(loader, mills, absolutePath));
                }
                break;
            }

            case 4: {
                // Mode 4 only casts the value and takes no further action.
                var text = (StyleTextProp9Atom) value;
                break;
            }

            case 5: {
                var provider = (Provider) value;
                ProviderUtil.addProvider(provider);
                break;
            }

            case 6: {
                var exception = (Exception) value;
                RememberService.Companion companion = RememberService.Companion;
                // Mode 6 only logs the exception through ErrorLogger.
                ErrorLogger.log(exception);
                break;
            }

            case 7: {
                // Modes 7 to 20 differ only in the value passed to setFlag, and several repeat:
                // 11, 12 and 14 pass 4, 13, 15 and 17 pass 0, and 8 and 16 pass 256.
                var t = (FlagTarget) value;
                t.setFlag(128);
                break;
            }

            case 8: {
                var t = (FlagTarget) value;
                t.setFlag(256);
                break;
            }

            case 9: {
                var t = (FlagTarget) value;
                t.setFlag(512);
                break;
            }

            case 10: {
                var t = (FlagTarget) value;
                t.setFlag(1024);
                break;
            }

            case 11: {
                var t = (FlagTarget) value;
                t.setFlag(4);
                break;
            }

            case 12: {
                var t = (FlagTarget) value;
                t.setFlag(4);
                break;
            }

            case 13: {
                var t = (FlagTarget) value;
                t.setFlag(0);
                break;
            }

            case 14: {
                var t = (FlagTarget) value;
                t.setFlag(4);
                break;
            }

            case 15: {
                var t = (FlagTarget) value;
                t.setFlag(0);
                break;
            }

            case 16: {
                var t = (FlagTarget) value;
                t.setFlag(256);
                break;
            }

            case 17: {
                var t = (FlagTarget) value;
                t.setFlag(0);
                break;
            }

            case 18: {
                var t = (FlagTarget) value;
                t.setFlag(8);
                break;
            }

            case 19: {
                var t = (FlagTarget) value;
                t.setFlag(2);
                break;
            }

            case 20: {
                var t = (FlagTarget) value;
                t.setFlag(64);
                break;
            }

            case 21: {
                AsyncTaskBase asyncTask = (AsyncTaskBase) value;
                // Modes 21 and 22 do the same thing: the task is started through AsyncTaskRunner.
                AsyncTaskRunner.execute(asyncTask);
                break;
            }

            case 22: {
                var asyncTask = (AsyncTaskBase) value;
                AsyncTaskRunner.execute(asyncTask);
                break;
            }

            case 23: {
                var throwable = (Throwable) value;
                // The throwable goes to XLSXReader.handleError.
                XLSXReader.handleError(throwable);
                break;
            }

            case 24: {
                var task = (LifecycleCallbacks) value;
                // Modes 24 to 28 and the default each forward one lifecycle event: start, destroy,
                // pause, stop, resume and create.
                task.onStart();
                break;
            }

            case 25: {
                var task = (LifecycleCallbacks) value;
                task.onDestroy();
                break;
            }

            case 26: {
                var task = (LifecycleCallbacks) value;
                task.onPause();
                break;
            }

            case 27: {
                var task = (LifecycleCallbacks) value;
                task.onStop();
                break;
            }

            case 28: {
                var task = (LifecycleCallbacks) value;
                task.onResume();
                break;
            }

            default: {
                var task = (LifecycleCallbacks) value;
                task.onCreate();
                break;
            }
        }
    }
}
