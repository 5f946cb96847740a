package net.telrario.officereader.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BooleanHolder;
import unnamed.Checks;
import unnamed.DocumentLimits;
import unnamed.ExecutorSink;
import unnamed.OfficeTaskRunnable;
import unnamed.WorkerThreadHolder;
import unnamed.ThreadFactoryImpl;

public final class OdfPasswordTask {
    public interface Listener {
        boolean onResult(final Status status, final File file);
    }

    public enum Status {
        SUCCESS, WRONG_PASSWORD, UNSUPPORTED, FAILED
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 30,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new ThreadFactoryImpl((byte) 16));
    public Listener listener;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean running = new AtomicBoolean();
    public final WorkerThreadHolder lock = new WorkerThreadHolder();
    public static final HashMap cacheLocks = new HashMap();

    public OdfPasswordTask(final Listener listener) {
        this.listener = listener;
    }

    public static File createCacheFile(final Context context) throws IOException {
        final File cacheRoot = context.getCacheDir().getCanonicalFile();
        final File cacheDir = new File(cacheRoot, "odf-unlocked").getCanonicalFile();
        if (!cacheRoot.equals(cacheDir.getParentFile())) {
            Checks.warn("ODF cache unavailable");
            return null;
        }
        final BooleanHolder lock;
        synchronized (cacheLocks) {
            BooleanHolder existing = (BooleanHolder) cacheLocks.get(cacheDir);
            if (existing == null) {
                existing = new BooleanHolder();
                //noinspection unchecked
                cacheLocks.put(cacheDir, existing);
            }
            lock = existing;
        }
        synchronized (lock) {
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                throw new IOException("ODF cache unavailable");
            }
            if (!lock.value) {
                final File[] files = cacheDir.listFiles();
                if (files == null)
                    throw new IOException("ODF cache unavailable");
                for (final File file : files) {
                    if (file.getName().matches("odf-unlocked-[0-9]+\\.odf") && file.isFile()) {
                        final File canonical = file.getCanonicalFile();
                        if (cacheDir.equals(canonical.getParentFile()) &&
                                file.getAbsoluteFile().equals(canonical) && !file.delete() && file.exists())
                            throw new IOException("ODF cache unavailable");
                    }
                }
                lock.value = true;
            }
            return File.createTempFile("odf-unlocked-", ".odf", cacheDir);
        }
    }

    public static void deliverResult(final WeakReference<OdfPasswordTask> taskRef,
                                     final AtomicBoolean cancelled,
                                     final Context appContext,
                                     final Status status,
                                     final File outputFile) {
        boolean attached = false;
        try {
            final OdfPasswordTask task;
            if (!cancelled.get() && (task = taskRef.get()) != null && task.listener != null) {
                final Listener callback = task.listener;
                task.listener = null;
                attached = callback.onResult(status, outputFile);
            }
        } finally {
            if (!attached) release(appContext, outputFile);
        }
    }

    public static void release(final Context context, final File file) {
        try {
            if (file != null) {
                final File canonicalRoot = new File(context.getCacheDir(), "odf-unlocked").
                        getCanonicalFile();
                final File canonical = file.getCanonicalFile();
                if (canonicalRoot.equals(canonical.getParentFile()) &&
                        canonical.getName().startsWith("odf-unlocked-") && canonical.getName().
                        endsWith(".odf")) canonical.delete();
            }
        } catch (final IOException ignore) {
        }
    }

    public void cancel() {
        cancelled.set(true);
        synchronized (lock) {
            final Thread thread = (Thread) lock.value;
            if (thread != null) thread.interrupt();
        }
        listener = null;
    }

    public void start(final Context context, final File file, final String password) {
        final char[] passwordChars = password.toCharArray();
        final ThreadPoolExecutor executor = OdfPasswordTask.executor;
        final Handler mainHandler = OdfPasswordTask.mainHandler;
        Objects.requireNonNull(mainHandler);
        final ExecutorSink mainExecutor = new ExecutorSink(mainHandler);
        final DocumentLimits limits = new DocumentLimits((byte) 24);
        final AtomicBoolean cancelled = this.cancelled;
        if (cancelled.get() || !this.running.compareAndSet(false, true)) {
            Arrays.fill(passwordChars, '\u0000');
            return;
        }
        final Context appContext = context.getApplicationContext();
        final WorkerThreadHolder lock = this.lock;
        final WeakReference<OdfPasswordTask> taskRef = new WeakReference<>(this);
        try {
            executor.execute(new OfficeTaskRunnable(lock, cancelled, appContext, limits, file,
                    passwordChars, mainExecutor, taskRef));
        } catch (final RejectedExecutionException ignore) {
            Arrays.fill(passwordChars, '\u0000');
            // A full queue still answers on the main thread, as a failed open.
            mainExecutor.execute(() -> deliverResult(taskRef, cancelled, appContext, Status.FAILED, null));
        }
    }
}
