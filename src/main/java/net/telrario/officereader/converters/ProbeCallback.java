// Body of a structured text conversion coroutine: converts on a worker thread, then offers the result in the code viewer.
package net.telrario.officereader.converters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ContentUriGrant;
import unnamed.ErrorLogger;
import unnamed.StyledTextFactory;
import unnamed.ToastUtils;

final class ProbeCallback implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final StructuredTextConverter converter;
    private final Activity activity;
    private final String sourcePath;
    private final LifecycleOwner lifecycleOwner;

    ProbeCallback(StructuredTextConverter converter, Activity activity, String sourcePath, LifecycleOwner lifecycleOwner) {
        this.converter = converter;
        this.activity = activity;
        this.sourcePath = sourcePath;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        converter.showConvertingDialog();
        Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            File dest = null;
            try {
                dest = convert();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            File result = dest;
            main.post(() -> {
                try {
                    finish(result);
                } finally {
                    continuation.resumeWith(Unit.INSTANCE);
                }
            });
        });
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    private File convert() throws IOException {
        StructuredTextConverter.sharedLock.lock();
        try {
            converter.setUpDestFilePath(converter.fileExtension);
            if (converter.destFilePath == null) throw new IOException("No destination for " + sourcePath);
            File dest = new File(converter.destFilePath);
            try (InputStream in = new BufferedInputStream(new FileInputStream(sourcePath));
                 Writer out = new OutputStreamWriter(new FileOutputStream(dest), StandardCharsets.UTF_8)) {
                // Each progress report is a point where a cancelled conversion stops.
                converter.writeConversion(in, out, () -> {
                    if (converter.cancelled) throw new CancellationException();
                });
            } catch (IOException | RuntimeException e) {
                dest.delete();
                throw e;
            }
            return dest;
        } finally {
            StructuredTextConverter.sharedLock.unlock();
        }
    }

    private void finish(File dest) {
        converter.hideConvertingDialog();
        StructuredTextConverter.runningTasks.remove(activity);
        if (dest == null) {
            if (!activity.isFinishing() && !activity.isDestroyed()
                    && lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                ToastUtils.showErrorToast(activity, R.string.msg_convert_file_err);
            }
            return;
        }
        if (!converter.canDeliverConversionResult()) return;
        ContentUriGrant.grantAccessPath(activity, dest.getPath());
        String srcName = new File(sourcePath).getName();
        String destName = dest.getName();
        Intent intent = ViewCodeActivity.newIntent(activity);
        intent.putExtra("filePath", dest.getPath());
        intent.putExtra("dbFilePath", dest.getPath());
        new OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(activity, intent,
                StyledTextFactory.build(converter.getOpenConvertedFileMessage(srcName, destName), srcName, destName),
                DrawableUtils.getColorResId(sourcePath)).build().show();
    }
}
