/* Shows the pages written so far while a text file becomes a PDF, at most every 500 ms, while the job runs. */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.function.IntConsumer;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;

import net.telrario.officereader.R;

public final class ExportProgressHandler implements IntConsumer {
    public final TextView textView;
    public final Ref.LongRef nextUpdate;
    public final Job job;
    public final Activity activity;

    public ExportProgressHandler(TextView textView, Ref.LongRef nextUpdate, Job job, Activity activity) {
        this.textView = textView;
        this.nextUpdate = nextUpdate;
        this.job = job;
        this.activity = activity;
    }

    @Override
    public void accept(int pages) {
        // elapsedRealtime is unaffected by wall-clock changes. After an update at 1000 ms, calls
        // return early until 1500 ms.
        long now = SystemClock.elapsedRealtime();
        if (textView == null || now < nextUpdate.element) return;
        // The deadline moves before posting, so throttling holds even when the posted update is
        // later skipped.
        nextUpdate.element = now + 500L;
        activity.runOnUiThread(() -> {
            // This is checked again on the UI thread because the job may end or the view may
            // detach between posting and running; a stale count is then dropped.
            if (job.isActive() && textView.isAttachedToWindow()) {
                textView.setText(activity.getString(R.string.txt_pdf_progress_pages, pages));
            }
        });
    }
}
