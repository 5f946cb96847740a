/*
 * Starts a text-to-PDF job tied to the activity's lifecycle. It requires a live activity that is a
 * LifecycleOwner, no task already registered for that activity and a non-null source path. It then
 * launches ConvertAndOpenContinuation lazily in the lifecycle scope, records it in runningTasks
 * and starts it. Every rejection returns silently, without a toast.
 */
package net.telrario.officereader.converters;

import android.app.Activity;

import java.io.File;
import java.util.WeakHashMap;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import unnamed.ActivityUtils;
import unnamed.TextLock;

public final class TextToPdfConverter extends AbsConverter {
    public static final TextLock sharedLock = new TextLock();
    /**
     * Separate from StructuredTextConverter's map, so it limits only text-to-PDF jobs to one per
     * activity, with weak activity keys.
     */
    public static final WeakHashMap runningTasks = new WeakHashMap();

    public final String fileExtension;
    /** The source text's encoding; null lets the reader detect it. */
    public String charsetName;

    public TextToPdfConverter(Activity activity, String srcFilePath, String fileExtension) {
        super();
        this.fileExtension = fileExtension;
        this.activity = activity;
        this.srcFilePath = srcFilePath;
    }

    @Override
    public void convert() {
        LifecycleOwner lifecycleOwner;
        String sourcePath;

        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        if (activity instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) this.activity;
        } else {
            lifecycleOwner = null;
        }

        if (lifecycleOwner != null && ActivityUtils.isAlive(activity)) {
                if (runningTasks.containsKey(activity)) {
                    return;
                }
                sourcePath = this.srcFilePath;
                // A null path does nothing; an empty path is not rejected here and becomes new
                // File("").
                if (sourcePath != null) {
                    File file = new File(sourcePath);
                    
                    LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(lifecycleOwner);
                    // LAZY launch keeps the job from running until it is registered in
                    // runningTasks and started.
                    Job converterTask = BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.LAZY,
                            new ConvertAndOpenContinuation(this, activity, file, lifecycleOwner, null));
                    setTask(converterTask);
                    runningTasks.put(activity, converterTask);
                    converterTask.start();
                }
            
        }
    }
}
