/*
 * Forwards the print framework's calls to a delegate until the wrapper is finished. Any
 * RuntimeException from the delegate sets failed, runs onFinish and reports the failure to the
 * callback. Once finished, later layout and write calls never reach the delegate: they report
 * failure only if failed is set. onFinish and completeSession each do their work once, guarded by
 * the finished and released flags.
 */
package net.telrario.officereader.utils;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppLogger;
import unnamed.ErrorLogger;

/**
 * Print adapter wrapper that guards the delegate's lifecycle and closes its WebView print session exactly once.
 */
public final class GuardedWebViewPrintDocumentAdapter extends PrintDocumentAdapter {

  public static final int DEFAULT_FLAGS = 0;

  public final PrintDocumentAdapter delegate;
  public final PrintUtils.WebViewPrintSession session;
  public final Runnable onRelease;
  /**
   * finished is set by onFinish. failed is set before onFinish runs, so calls after a failure
   * report it. released guards completeSession.
   */
  public final AtomicBoolean finished = new AtomicBoolean();
  public final AtomicBoolean failed = new AtomicBoolean();
  public final AtomicBoolean released = new AtomicBoolean();

  public GuardedWebViewPrintDocumentAdapter(
      @NonNull PrintDocumentAdapter delegate,
      @NonNull PrintUtils.WebViewPrintSession session) {
    this(delegate, session, () -> { });
  }

  public GuardedWebViewPrintDocumentAdapter(
      @Nullable PrintDocumentAdapter delegate,
      @Nullable PrintUtils.WebViewPrintSession session,
      @Nullable Runnable onRelease) {
    // `throw null` raises a NullPointerException, so no instance exists without both a delegate
    // and a session. onRelease may stay null.
    if (delegate == null || session == null) {
      AppLogger.fail("delegate and session are required");
      throw null;
    }
    this.delegate = delegate;
    this.session = session;
    this.onRelease = onRelease;
  }

  @Override
  public void onStart() {
    if (finished.get()) {
      return;
    }
    try {
      delegate.onStart();
    } catch (RuntimeException t) {
      ErrorLogger.log(t);
      failed.set(true);
      onFinish();
    }
  }

  @Override
  public void onLayout(
      PrintAttributes oldAttributes,
      PrintAttributes newAttributes,
      CancellationSignal cancellationSignal,
      LayoutResultCallback callback,
      Bundle extras) {
    if (!finished.get()) {
      try {
        delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
      } catch (RuntimeException t) {
        ErrorLogger.log(t);
        failed.set(true);
        // onFinish runs before the callback hears of the failure, so the session is closed by
        // then.
        onFinish();
        failLayout(callback, t);
      }
      return;
    }
    if (failed.get() && callback != null) {
      try {
        callback.onLayoutFailed("WebView printing failed");
      } catch (RuntimeException t) {
        ErrorLogger.log(t);
      }
    }
  }

  @Override
  public void onWrite(
      PageRange[] pages,
      ParcelFileDescriptor destination,
      CancellationSignal cancellationSignal,
      WriteResultCallback callback) {
    if (!finished.get()) {
      try {
        delegate.onWrite(pages, destination, cancellationSignal, callback);
      } catch (RuntimeException t) {
        ErrorLogger.log(t);
        failed.set(true);
        onFinish();
        failWrite(callback, t);
      }
      return;
    }

    // Once finished, write calls close the descriptor the framework passed, because the delegate
    // will not close it.
    if (destination != null) {
      try {
        destination.close();
      } catch (IOException e) {
        ErrorLogger.log(e);
      }
    }
    if (failed.get() && callback != null) {
      try {
        callback.onWriteFailed("WebView printing failed");
      } catch (RuntimeException t) {
        ErrorLogger.log(t);
      }
    }
  }

  @Override
  public void onFinish() {
    // compareAndSet makes a second call a no-op, which matters when a failure has already finished
    // the adapter. The finally block closes the session even if delegate.onFinish throws.
    if (!finished.compareAndSet(false, true)) {
      return;
    }
    try {
      delegate.onFinish();
    } catch (RuntimeException t) {
      ErrorLogger.log(t);
    } finally {
      completeSession();
    }
  }

  /**
   * Runs onRelease and then always closes the session, only on the first call. A RuntimeException
   * from onRelease is logged.
   */
  public void completeSession() {
    if (!released.compareAndSet(false, true)) {
      return;
    }
    try {
      if (onRelease != null) {
        onRelease.run();
      }
    } catch (RuntimeException t) {
      ErrorLogger.log(t);
    } finally {
      session.close();
    }
  }

  private static void failLayout(@Nullable LayoutResultCallback callback, @NonNull Throwable throwable) {
    try {
      callback.onLayoutFailed(safeMessage(throwable));
    } catch (RuntimeException t) {
      ErrorLogger.log(t);
    }
  }

  private static void failWrite(@Nullable WriteResultCallback callback, @NonNull Throwable throwable) {
    try {
      callback.onWriteFailed(safeMessage(throwable));
    } catch (RuntimeException t) {
      ErrorLogger.log(t);
    }
  }

  @NonNull
  private static String safeMessage(@NonNull Throwable throwable) {
    String message = throwable.getLocalizedMessage();
    // A null or empty exception message is replaced by the fixed text.
    return message == null || message.isEmpty() ? "WebView printing failed" : message;
  }
}
