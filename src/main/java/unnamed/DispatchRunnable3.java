/*
 * Runs one of twenty-nine small deferred actions chosen by taskId, so one Runnable class can be
 * posted to handlers, executors or views in place of many separate lambdas. Each case casts target
 * to the type it expects, so whoever builds an instance must pair the id with a matching object; a
 * mismatch fails with ClassCastException only when run executes. Most cases are single releases or
 * callbacks. A few keep more state: the file-event flush (6) reposts itself, the grid relayout
 * (13) recomputes spans and restores the scroll position, and the font loader (14) reports through
 * a callback guarded by a lock.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.talmelia.highlightjs.HighlightJsView;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.MetadataRepo;

import java.io.Closeable;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.telrario.office.system.ErrorUtil;
import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.executors.OpenDocumentElsewhereTask;
import net.telrario.officereader.files.CreateFolderDialogFragment;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.files.FolderResultsLayout;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.ui.fragments.HomeFragment;
import net.telrario.officereader.ui.fragments.HomeListFragment;
import net.telrario.officereader.ui.fragments.HomeListPresentationHost;
import net.telrario.officereader.ui.tablet.TabletHomeLayout;
import net.telrario.officereader.ui.text.LargeTextDocument;
import net.telrario.officereader.viewmodels.EmlViewModel;

public final class DispatchRunnable3 implements Runnable {
  /**
   * Picks the branch in run; any value outside 0 to 28, negative bytes included, falls to the
   * default case.
   */
  public final byte taskId;
  public final Object target;

  public DispatchRunnable3(byte taskId, Object target) {
    this.taskId = taskId;
    this.target = target;
  }

  @Override
  public final void run() {
    // Kinds 15, 20 and 21 (library internals, never created) were moved to LibraryDispatchKinds, kind 16 to
    // HighlightJsDocumentRelease.
    switch (taskId) {
      case 0 -> {
        // Copies the popup's current visibility into both the icon's checked state and popupDirty,
        // so both match what the dropdown showed at the moment this ran.
        DropdownIconController owner = (DropdownIconController) target;
        boolean visible = owner.textView.isPopupShowing();
        owner.setIconChecked(visible);
        owner.popupDirty = visible;
      }
      case 1 -> {
        EmlContent parts = (EmlContent) target;
        ExecutorService local = EmlViewModel.cleanupExecutor;
        // A null target is allowed, and close failures are swallowed so cleanup never throws out
        // of run.
        if (parts != null) {
          try {
            parts.close();
          } catch (Exception ignored) {
          }
        }
      }
      case 2 -> {
        LargeTextDocument reader = (LargeTextDocument) target;
        reader.close();
      }
      case 3 -> {
        Dialog dialog = (Dialog) target;
        ErrorUtil.dismissDialog(dialog);
      }
      case 4 -> {
        ErrorUtil owner = (ErrorUtil) target;
        ErrorUtil.showError(owner);
      }
      case 5 -> {
        ThreadLocal<?> threadLocal = (ThreadLocal<?>) target;
        // Removes only the calling thread's value, so this must run on the thread that set it.
        threadLocal.remove();
      }
      case 6 -> {
        FileEventDispatcher owner = (FileEventDispatcher) target;
        AtomicBoolean active = owner.thumbnailScheduled;

        // Copies the pending paths first and removes only what was copied, so entries added while
        // listeners run stay queued for a later pass, and listeners never walk the live
        // collection.
        ArrayList<String> batch = new ArrayList<>(owner.thumbnailPaths);
        owner.thumbnailPaths.removeAll(batch);

        for (String path : batch) {
          for (FileEventDispatcher.Listener listener : owner.listeners) {
            try {
              // A failing listener is logged and skipped so the remaining listeners and paths are
              // still notified.
              listener.onThumbnailReady(path);
            } catch (RuntimeException exception) {
              ErrorLogger.log(exception);
            }
          }
        }

        // Clears the scheduled flag before checking the queue again. If paths arrived during
        // delivery, compareAndSet lets exactly one poster reschedule this case 32 ms later, so a
        // flush is neither lost nor posted twice.
        active.set(false);
        if (!owner.thumbnailPaths.isEmpty() && active.compareAndSet(false, true)) {
          owner.handler.postDelayed(new DispatchRunnable3((byte) 6, owner), 32L);
        }
      }
      case 7 -> {
        Closeable closeable = (Closeable) target;
        try {
          // Quiet, null-tolerant close: IOException and RuntimeException are both ignored.
          if (closeable != null) {
            closeable.close();
          }
        } catch (IOException | RuntimeException ignored) {
        }
      }
      case 8 -> {
        DocumentZipSource owner = (DocumentZipSource) target;
        try {
          owner.cancellationSignal.cancel();
        } catch (RuntimeException ignored) {
        }
      }
      case 9 -> {
        CompletionListener owner = (CompletionListener) target;
        // Reports completion with both payload arguments null and status 3.
        owner.onComplete(null, null, 3);
      }
      case 10 -> {
        FileTypeProbe owner = (FileTypeProbe) target;
        Handler handler = FileTypeProbe.mainHandler;
        Consumer configSuccess = owner.successCallback;
        Consumer configFailure = owner.errorCallback;

        // Both consumers are read into locals and cleared, and the registration is dropped, before
        // either consumer is invoked, so a re-entrant call finds nothing to deliver and each probe
        // reports at most once.
        owner.successCallback = null;
        owner.errorCallback = null;

        if (owner.lifecycle != null && owner.lifecycleObserver != null) {
          owner.lifecycle.removeObserver(owner.lifecycleObserver);
        }

        owner.lifecycle = null;
        owner.lifecycleObserver = null;

        // The error goes out only when both onError and error are non-null; otherwise onResult, if
        // set, receives result, even when an error was recorded but had no consumer.
        if (configFailure != null && owner.readException != null) {
          configFailure.accept(owner.readException);
        } else if (configSuccess != null) {
          configSuccess.accept(owner.filePath);
        }
      }
      case 11 -> {
        FolderActivity owner = (FolderActivity) target;
        owner.loadInterstitialAd();
      }
      case 12 -> {
        FolderFragment fragment = (FolderFragment) target;
        // Skips when the fragment is detached or R() on its child manager returns true. The tag
        // lookup stops a second create-folder dialog from stacking, because showNow commits at
        // once and a later run finds the tag.
        if (!fragment.isAdded()) {
          break;
        }
        if (fragment.getChildFragmentManager().isStateSaved()) {
          break;
        }
        if (fragment.getChildFragmentManager().findFragmentByTag("create_folder") == null) {
          CreateFolderDialogFragment.newInstance(fragment.getFolderPath())
              .showNow(fragment.getChildFragmentManager(), "create_folder");
        }
      }
      case 13 -> {
        FolderResultsLayout owner = (FolderResultsLayout) target;
        int columnSpacingSp = owner.paddingEnd;
        int sidePaddingDp = owner.paddingStart;

        Context context = owner.context;
        GridLayoutManager layoutManager = owner.gridLayoutManager;
        RecyclerView recyclerView = owner.recyclerView;

        // Does nothing before attach or after release, so a relayout that was posted earlier never
        // touches a torn-down view.
        if (!owner.installed) {
          break;
        }
        if (owner.disposed) {
          break;
        }

        // Padding and span changes are not allowed while RecyclerView computes a layout, so
        // relayoutRunnable is posted again to retry after that pass.
        if (recyclerView.isComputingLayout()) {
          recyclerView.post(owner.refreshRunnable);
          break;
        }

        Configuration configuration = context.getResources().getConfiguration();
        // Screens whose smallest width is at least 600 dp get the same extra padding on both
        // sides; smaller screens get 0.
        int contentMaxWidthDp = configuration.smallestScreenWidthDp >= 600
            ? owner.getSpacingPx()
            : 0;

        int desiredStartPx = sidePaddingDp + contentMaxWidthDp;
        int desiredEndPx = columnSpacingSp + contentMaxWidthDp;
        // Padding is set only when it differs, which avoids a needless layout request.
        if (recyclerView.getPaddingStart() != desiredStartPx
            || recyclerView.getPaddingEnd() != desiredEndPx) {
          recyclerView.setPaddingRelative(
              desiredStartPx,
              owner.paddingTop,
              desiredEndPx,
              owner.paddingBottom);
        }

        // Clamped at zero so an unmeasured view (width 0) with padding never yields a negative
        // width.
        int measuredWidthPx = Math.max(0,
            recyclerView.getWidth()
                - recyclerView.getPaddingLeft()
                - recyclerView.getPaddingRight());
        int desiredSpanCount = FolderResultsLayout.columnCount(
            configuration.smallestScreenWidthDp,
            measuredWidthPx,
            context.getResources().getDisplayMetrics().density,
            configuration.fontScale);

        FolderAdapter adapter = owner.getFolderAdapter();
        // With the span count unchanged, only the adapter is updated and the scroll
        // save-and-restore below is skipped.
        if (layoutManager.getSpanCount() == desiredSpanCount) {
          if (adapter != null) {
            adapter.setColumnCount(desiredSpanCount);
          }
          break;
        }

        // Records the first visible position and its top offset below the padding so the same
        // content stays in place after the span change. A header maps to group start 0 when it is
        // at position 0, and to secondGroupStart otherwise.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChild = firstVisibleItem != -1
            ? layoutManager.findViewByPosition(firstVisibleItem)
            : null;

        int firstVisibleSpan = -1;
        if (adapter != null && firstVisibleItem >= 0) {
          firstVisibleSpan = adapter.isHeaderPosition(firstVisibleItem)
              ? (firstVisibleItem == 0 ? 0 : adapter.folderCount)
              : adapter.toItemIndex(firstVisibleItem);
        }

        int pixelOffset = firstVisibleChild != null
            ? layoutManager.getDecoratedTop(firstVisibleChild)
                - recyclerView.getPaddingTop()
            : 0;
        // Set when the first visible row is a header (itemIndexAt below 0), or when a
        // single-column grouped list shows a group's first item first. Restoring then steps back
        // one position so the header stays in view.
        boolean firstVisibleSpanCount = false;
        if (adapter != null && firstVisibleItem >= 0) {
          if (adapter.toItemIndex(firstVisibleItem) < 0) {
            firstVisibleSpanCount = true;
          } else if (layoutManager.getSpanCount() == 1
              && adapter.hasHeaderRow()
              && firstVisibleSpan >= 0
              && firstVisibleSpan < adapter.items.size()
              && (firstVisibleSpan == 0 || firstVisibleSpan == adapter.folderCount)) {
            firstVisibleSpanCount = true;
          }
        }

        layoutManager.setSpanCount(desiredSpanCount);
        if (adapter != null) {
          adapter.setColumnCount(desiredSpanCount);
        }

        // Item decorations depend on the column count, so their cached offsets are invalidated.
        recyclerView.invalidateItemDecorations();
        // Restores by item index: positionOfItem maps the saved index to its adapter position in
        // the new layout. When the flag is set and the new layout has two columns or is flat, it
        // steps back one, for example resolved 7 becomes 6.
        if (adapter != null && firstVisibleSpan >= 0 && firstVisibleSpan < adapter.getItems().size()) {
          int resolvedSpan = adapter.toAdapterPosition(firstVisibleSpan);
          int adjustedFirstVisibleSpan = firstVisibleSpanCount
              && (desiredSpanCount == 2 || !adapter.hasHeaderRow())
              ? resolvedSpan - 1
              : resolvedSpan;
          layoutManager.scrollToPositionWithOffset(adjustedFirstVisibleSpan, pixelOffset);
        }
      }
      case 14 -> {
        FontMetadataLoader owner = (FontMetadataLoader) target;
        // Stops early if the callback is already cleared, so a cancelled load does no font work.
        synchronized (owner.lock) {
          if (owner.callback == null) {
            return;
          }
        }

        try {
          FontResult result = owner.fetchFont();
          int resultCode = result.resultCode;
          if (resultCode == 2) {
            synchronized (owner.lock) {
            }
          }
          // Any non-zero code becomes an exception, and the catch below turns it into onFailed.
          if (resultCode != 0) {
            throw new RuntimeException(
                "fetchFonts result is not OK. (" + resultCode + ")");
          }

          Typeface typeface;
          MetadataRepo metadataRepo;
          try {
            // Each beginSection is paired with an endSection in a finally, so the trace stays
            // balanced when a step throws.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
            FontsContractCompat.FontInfo[] fonts = {new FontsContractCompat.FontInfo(result.uri, result.ttcIndex, result.weight, result.italic, result.resultCode)};
            Trace.beginSection("TypefaceCompat.createFromFontInfo");
            try {
              typeface = TypefaceCompat.createFromFontInfo(owner.context, null, fonts, Typeface.NORMAL);
            } finally {
              Trace.endSection();
            }
            MappedByteBuffer buffer = FontFiles.map(owner.context, result.uri);
            if (buffer == null || typeface == null) {
              throw new RuntimeException("Unable to open file.");
            }
            Trace.beginSection("EmojiCompat.MetadataRepo.create");
            try {
              metadataRepo = MetadataRepo.create(typeface, buffer);
            } finally {
              Trace.endSection();
            }
          } finally {
            Trace.endSection();
          }

          // The callback is read again under the lock because it may have been cleared while the
          // font loaded.
          synchronized (owner.lock) {
            LoadCallback loaderCallback = owner.callback;
            if (loaderCallback != null) {
              loaderCallback.onLoaded(metadataRepo);
            }
          }
          owner.release();
        } catch (Throwable throwable) {
          synchronized (owner.lock) {
            LoadCallback loaderCallback = owner.callback;
            if (loaderCallback != null) {
              loaderCallback.onFailed(throwable);
            }
          }
          owner.release();
        }
      }
      case 17 -> {
        DeferredTask owner = (DeferredTask) target;
        owner.run();
      }
      case 18 -> {
        PopupWindow owner = (PopupWindow) target;
        owner.dismiss();
      }
      case 19 -> {
        HomeListFragment fragment = (HomeListFragment) target;
        fragment.layoutWatcher = null;
        androidx.fragment.app.Fragment parent = fragment.getParentFragment();
        // Only a resumed fragment whose docType is the one selected in a HomeFragment parent
        // reports.
        if (!fragment.isResumed()) {
          break;
        }
        if (parent instanceof HomeFragment
            && ((HomeFragment) parent).selectedDocType() != fragment.docType) {
          break;
        }
        // The list counts as presented when the empty view is shown, or when the list is shown
        // with at least one child. Binding is dropped after the report.
        if (fragment.binding.emptyView.isShown()
            || (fragment.binding.recyclerview.isShown()
            && fragment.binding.recyclerview.getChildCount() > 0)) {
          fragment.resolved = true;
          fragment.binding = null;
          ((HomeListPresentationHost) fragment.requireActivity())
              .onHomeListPresented(fragment.docType);
          break;
        }
        // Otherwise waits for the next global layout through layoutListener, and layoutListening
        // records that it is registered.
        fragment.layoutListening = true;
        fragment.binding.getRoot().getViewTreeObserver()
            .addOnGlobalLayoutListener(fragment.layoutListener);
      }
      case 22 -> {
        Object owner = target;
        // Has no effect except throwing NullPointerException when target is null.
        owner.getClass();
      }
      case 23 -> {
        PendingUpdate owner = (PendingUpdate) target;
        owner.apply();
      }
      case 24 -> {
        LargeTextDocument.SearchResults owner = (LargeTextDocument.SearchResults) target;
        // Null-tolerant release; any exception is ignored.
        if (owner != null) {
          try {
            ListIndexException.release(owner);
          } catch (Exception ignored) {
          }
        }
      }
      case 25 -> {
        LatestTaskExecutor owner = (LatestTaskExecutor) target;
        LatestTaskExecutor.drainExecutor(owner);
      }
      case 26 -> {
        RunnableHolder owner = (RunnableHolder) target;
        // Runs whatever command the holder holds when this executes, not when it was posted, and
        // does nothing if that is null.
        Runnable command = owner.pending.get();
        if (command != null) {
          command.run();
        }
      }
      case 27 -> {
        TabletHomeLayout owner = (TabletHomeLayout) target;
        owner.updateLayout();
      }
      case 28 -> {
        MaterialButton owner = (MaterialButton) target;
        owner.refreshDrawableState();
      }
      default -> {
        // Reports a null result to an OpenCallback for every id not matched above.
        Consumer owner = (Consumer) target;
        owner.accept(null);
      }
    }
  }
}
