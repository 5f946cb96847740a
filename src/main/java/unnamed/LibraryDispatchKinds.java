/* Kinds 15, 20 and 21 of DispatchRunnable3, moved out of it unchanged: they run library internals the app does not
   carry (fragment manager listeners, a lazy result delivery, a remote-config realtime refresh), and nothing creates
   these kinds. They build only where those classes exist. */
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

public final class LibraryDispatchKinds {
  public static void run(byte taskId, Object target) {
    switch (taskId) {
      case 15 -> {
        dv2 owner = (dv2) target;
        Iterator iterator = owner.o.iterator();
        // Expects owner.o to be empty; any element leads to throwing whatever
        // ProcessStateHolder.unreachable returns.
        if (iterator.hasNext()) {
          throw ProcessStateHolder.unreachable(iterator);
        }
      }
      case 20 -> {
        ResultDelivery owner = (ResultDelivery) target;
        // Delivers at most once and never after the source is cancelled. delivered is set before
        // load and the listener call, so a re-entrant run exits early.
        if (owner.delivered) {
          break;
        }
        if (owner.source.cancelled) {
          break;
        }
        owner.delivered = true;
        Consumer pendingListener = owner.pendingListener;
        owner.pendingListener = null;
        // The result is loaded lazily, only if its value is still null, before the cleared-out
        // listener receives it.
        if (owner.result.value == null) {
          owner.load();
        }
        if (pendingListener != null) {
          pendingListener.accept(owner.result);
        }
      }
      case 21 -> {
        RefreshScheduler owner = (RefreshScheduler) target;
        // Cleared first so a new check can be posted while this one runs.
        owner.checkPosted = false;
        // Fetches only when active, not already fetching, and either forced or requested.
        if (!owner.isActive() || owner.fetching) {
          break;
        }
        if (!owner.forceRefresh && !owner.refreshRequested) {
          break;
        }
        owner.fetching = true;
        // The generation read before the fetch starts is passed to the success handler.
        long init = owner.requestGeneration;
        try {
          PendingTask task = owner.source.fetch();
          task.addSuccessListener(InlineExecutors.DIRECT, new FetchSuccessHandler(owner, init));
          task.addFailureListener(InlineExecutors.DIRECT, new RefreshCallback((byte) 1, owner));
          task.addCompleteListener(new RefreshCompletion((byte) 1, owner));
        } catch (RuntimeException exception) {
          // If starting the fetch throws, both flags are reset so a later request can retry, and
          // the error is reported with code 102.
          owner.fetching = false;
          owner.refreshRequested = false;
          owner.reportError(102, exception);
        }
      }
    }
  }
}
