/*
 * Base for converters that stream a text source into another text format; subclasses supply
 * writeConversion. convert() starts work only when the activity is alive and is a LifecycleOwner
 * at least STARTED, the source path is non-empty and no task is already registered for that
 * activity. It then launches a StructuredTextConversionJob lazily in the activity's lifecycle scope,
 * records the task in runningTasks and starts it.
 */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

import net.telrario.officereader.R;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;
import unnamed.LifecycleOwner;
import unnamed.LifecycleRegistryHolder;
import unnamed.LifecycleScope;
import unnamed.LifecycleScopes;
import unnamed.LifecycleState;
import unnamed.SharedLock;
import unnamed.ToastUtils;

public abstract class StructuredTextConverter extends AbsConverter {

    public static final SharedLock sharedLock = new SharedLock();
    /**
     * Static and keyed weakly by activity, so every subclass shares one entry per activity and an
     * entry goes away once its activity is collected.
     */
    public static final WeakHashMap runningTasks = new WeakHashMap();

    public final String fileExtension;

    public StructuredTextConverter(Activity activity, String srcFilePath, String destFileExtension) {
        super();
        this.fileExtension = destFileExtension;
        this.activity = activity;
        this.srcFilePath = srcFilePath;
    }

    /**
     * Reads the source stream, writes the converted text to dest, and receives the callback used
     * to report progress.
     */
    public abstract void writeConversion(InputStream source, Writer dest, Runnable onProgress) throws IOException;

    /**
     * Writes the converted source into the converted files folder and returns the new file; each
     * progress report is a point where a cancelled conversion stops (no partial file is left).
     */
    public final File convertToText(String sourcePath, CoroutineScope scope) throws IOException {
        sharedLock.lock();
        try {
            setUpDestFilePath(fileExtension);
            if (destFilePath == null) throw new IOException("No destination for " + sourcePath);
            File dest = new File(destFilePath);
            Runnable check = () -> {
                if (cancelled) throw new CancellationException();
                CoroutineScopeKt.ensureActive(scope);
            };
            try (InputStream in = new BufferedInputStream(new FileInputStream(sourcePath))) {
                AtomicConversionOutput.write(dest, check, out -> writeConversion(in, out, check));
            }
            return dest;
        } finally {
            sharedLock.unlock();
        }
    }

    @Override
    public final void convert() {
        LifecycleOwner lifecycleOwner;

        Activity activity = this.activity;
        if (activity != null && (activity instanceof LifecycleOwner)) {
            lifecycleOwner = (LifecycleOwner) this.activity;
        } else {
            lifecycleOwner = null;
        }

        String sourceFilePath = srcFilePath;

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (lifecycleOwner == null) {
            return;
        }
        // Lifecycle states ordered before STARTED return silently, without a toast.
        if (((LifecycleRegistryHolder) lifecycleOwner.getLifecycle()).currentState.compareTo(LifecycleState.STARTED) < 0) {
            return;
        }

        // Validate file path
        if (TextUtils.isEmpty(sourceFilePath)) {
            ToastUtils.showErrorToast(activity, R.string.msg_convert_file_err);
            return;
        }

        // Do not start duplicate conversions for the same activity
        if (runningTasks.containsKey(activity)) {
            return;
        }

        LifecycleScope lifecycleScope = LifecycleScopes.getScope(lifecycleOwner);
        // Launched LAZY so the task is stored in runningTasks before any of its code can run.
        StructuredTextConversionJob conversion = new StructuredTextConversionJob(this, activity, sourceFilePath, lifecycleOwner);
        Job converterTask = BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.LAZY, conversion::run);
        setTask(converterTask);
        runningTasks.put(activity, converterTask);
        converterTask.start();
    }
}
