/*
 * Runs one deferred step chosen by kind: reporting a failed source load of a HighlightJsView,
 * showing a rendered file in it, saving a document's changed reading state through a
 * PositionCache, or posting a scroll-state callback on a NestedScrollWebView. Kinds 1 and 2 drop
 * results whose token no longer matches the view's loadGeneration. Kind 3 acts only for the
 * tracker still registered under its name. It changes tracker fields under cache.lock, writes to
 * storage outside the lock, and reschedules while changes remain.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.talmelia.highlightjs.HighlightJsView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.PageLoadListener;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

public final class ViewUpdateTask implements Runnable {
   public final byte kind;
   public final Object target;

   /**
    * Meaning depends on kind: load generation for 1 and 2, expected endTime for 3, and the first
    * argument of postVisualStateCallback for 4.
    */
   public final long token;

   /**
    * Exception for kind 1, File for 2, ChangeTracker for 3 and ScrollStateCallback for 4; run
    * casts it accordingly.
    */
   public final Object payload;

   public ViewUpdateTask(byte kind, long token, Object target, Object payload) {
      this.kind = kind;
      this.target = target;
      this.token = token;
      this.payload = payload;
   }

   /**
    * Builds a kind 3 flush for one tracker; token must equal the tracker's endTime when the task
    * runs, or it does nothing.
    */
   public ViewUpdateTask(PositionCache target, ChangeTracker payload, long token) {
      this.kind = 3;
      this.target = target;
      this.payload = payload;
      this.token = token;
   }

   public ViewUpdateTask(HighlightJsView target, long generation, File sourceFile, HighlightLanguage language, boolean wrapEnabled, boolean lineNumbersEnabled) {
      this.kind = 2;
      this.target = target;
      this.token = generation;
      this.payload = sourceFile;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 1: {
            HighlightJsView view = (HighlightJsView)this.target;
            long generation = this.token;
            Exception error = (Exception)this.payload;
            // Ignore failures of a load that was released or superseded
            if (!view.destroyed && generation == view.loadGeneration) {
               LoadListener listener = view.loadListener;
               // With a listener, its activity hides the web view, drops the loading indicator,
               // shows an error toast and finishes, unless it is already finishing or destroyed;
               // without a listener the error is only logged.
               if (listener != null) {
                  ViewCodeActivity activity = ((PageLoadListener)listener).activity;
                  if (!activity.isFinishing() && !activity.isDestroyed()) {
                     activity.binding.webView.setVisibility(View.GONE);
                     activity.showLoadingView(false);
                     ToastHelper.show(activity, R.string.err_msg_load_file);
                     activity.finish();
                  }
               } else {
                  Log.e("HighlightJsView", "Source load failed", error);
               }
            }
            break;
         }
         case 2: {
            HighlightJsView view = (HighlightJsView)this.target;
            long generation = this.token;
            File sourceFile = (File)this.payload;
            // Same guard as kind 1: the file is loaded only while destroyed is clear and the
            // generation equals loadGeneration.
            if (!view.destroyed && generation == view.loadGeneration) {
               // Records this generation as shown and starts loading the file URL; pageFile is
               // assigned only after deletePreviousPage has run.
               view.pageState = 1;
               view.shownGeneration = generation;
               view.loadUrl(Uri.fromFile(sourceFile).toString());
               view.deletePreviousPage();
               view.pageFile = sourceFile;
            } else {
               // The rendered file is no longer needed
               sourceFile.delete();
            }
            break;
         }
         case 3: {
            PositionCache cache = (PositionCache)this.target;
            ChangeTracker tracker = (ChangeTracker)this.payload;
            long generation = this.token;
            synchronized (cache.lock) {
               // This return comes before the try, so enabled stays unchanged and none of the
               // finally bookkeeping runs.
               if (cache.entries.get(tracker.name) != tracker || tracker.endTime != generation) {
                  return;
               }
               tracker.future = null;
               tracker.enabled = true;
               tracker.startTime = 0L;
            }
            try {
               // Returning here still runs finally, which clears enabled and may reschedule.
               if (!cache.loadState(tracker)) {
                  return;
               }
               Integer position;
               Integer totalPageCount;
               Boolean showPageNumber;
               Set<Integer> readPages;
               // Take a snapshot of the values that changed since the last write
               synchronized (cache.lock) {
                  if (cache.entries.get(tracker.name) != tracker) {
                     return;
                  }
                  // A field is written when it is marked changed and is either not yet confirmed
                  // or different from the last written value. For example, checkCount true,
                  // strictCount true, requiredCount 12 and expectedCount 12 gives null, so nothing
                  // is written.
                  if (tracker.checkCount && (!tracker.strictCount || tracker.requiredCount.intValue() != tracker.expectedCount)) {
                     position = tracker.requiredCount;
                  } else {
                     position = null;
                  }
                  if (tracker.checkLimit && (!tracker.strictLimit || tracker.requiredLimit.intValue() != tracker.expectedLimit)) {
                     totalPageCount = tracker.requiredLimit;
                  } else {
                     totalPageCount = null;
                  }
                  if (tracker.checkFlag && (!tracker.strictFlag || tracker.requiredFlag.booleanValue() != tracker.defaultValid)) {
                     showPageNumber = tracker.requiredFlag;
                  } else {
                     showPageNumber = null;
                  }
                  // Read pages are compared by count only; a differing size copies the set so it
                  // can be iterated outside the lock.
                  if (tracker.entries.size() != tracker.expectedSize) {
                     readPages = new HashSet<>(tracker.entries);
                  } else {
                     readPages = null;
                  }
               }
               // Each write runs outside the lock; afterwards the written value becomes the
               // baseline and the strict flag is set, so an unchanged value is not written again.
               if (position != null) {
                  cache.reader.write("DOC_POSITION", tracker.name, position);
                  synchronized (cache.lock) {
                     tracker.expectedCount = position;
                     tracker.strictCount = true;
                  }
               }
               if (totalPageCount != null) {
                  cache.reader.write("DOC_TOTAL_PAGE_COUNT", tracker.name, totalPageCount);
                  synchronized (cache.lock) {
                     tracker.expectedLimit = totalPageCount;
                     tracker.strictLimit = true;
                  }
               }
               if (showPageNumber != null) {
                  cache.reader.write("SHOW_PAGE_NUMBER", tracker.name, showPageNumber);
                  synchronized (cache.lock) {
                     tracker.defaultValid = showPageNumber;
                     tracker.strictFlag = true;
                  }
               }
               if (readPages != null) {
                  // Pages are joined as comma-separated numbers in set iteration order, so {3, 7}
                  // yields "3,7" or "7,3".
                  StringBuilder builder = new StringBuilder();
                  for (Integer page : readPages) {
                     int pageNumber = page;
                     if (builder.length() > 0) {
                        builder.append(',');
                     }
                     builder.append(pageNumber);
                  }
                  cache.reader.write("DOC_READED_PAGES", tracker.name, builder.toString());
                  synchronized (cache.lock) {
                     tracker.expectedSize = readPages.size();
                  }
               }
               synchronized (cache.lock) {
                  // lowBound counts reschedules, and only a run that gets through all writes
                  // resets it, so runs that return early or throw use up the limit of three in
                  // finally.
                  tracker.lowBound = 0;
               }
            } catch (Exception e) {
               // Errors from loading or writing go to the cache's error handler rather than out of
               // run.
               cache.errorHandler.accept(e);
            } finally {
               // Reschedule when changes are still pending, otherwise drop the scheduled flush
               synchronized (cache.lock) {
                  tracker.enabled = false;
                  // Only a still-registered tracker is handled. With nothing pending, any
                  // scheduled flush is cancelled without interrupting it. With changes pending and
                  // nothing scheduled, a new flush is scheduled with delay 1500 while lowBound
                  // stays at most three.
                  if (cache.entries.get(tracker.name) == tracker) {
                     boolean pending = tracker.hasCriteria();
                     Future<?> pendingFlush = tracker.future;
                     if (!pending) {
                        if (pendingFlush != null) {
                           pendingFlush.cancel(false);
                        }
                        tracker.future = null;
                        tracker.startTime = 0L;
                     } else if (pendingFlush == null && ++tracker.lowBound <= 3) {
                        cache.scheduleTask(tracker, 1500L);
                     }
                  }
                  // Runs on every exit through finally, whether or not the tracker is still
                  // registered.
                  cache.evictOld(null);
               }
            }
            break;
         }
         // Kinds other than 1 to 4 do nothing.
         case 4:
            ((NestedScrollWebView)this.target).postVisualStateCallback(this.token, (ScrollStateCallback)this.payload);
            break;
      }
   }
}
