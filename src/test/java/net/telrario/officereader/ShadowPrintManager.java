package net.telrario.officereader;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the print system: Robolectric has no print spooler, so PrintManager.print
 * gives null. Here a job handed to print() is kept (jobs(), in order) and gets a PrintJob back;
 * spool() does what the spooler does once Print is pressed: start, lay out, write all pages
 * to a file, finish.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    /** A print job as the program handed it over. */
    public static final class Job {
        public final String name;
        public final PrintDocumentAdapter adapter;
        public final PrintAttributes attributes;
        public final PrintJob printJob;

        Job(String name, PrintDocumentAdapter adapter, PrintAttributes attributes, PrintJob printJob) {
            this.name = name;
            this.adapter = adapter;
            this.attributes = attributes;
            this.printJob = printJob;
        }
    }

    private static final List<Job> jobs = new ArrayList<>();
    private static Object jobsApplication;

    /** The jobs handed over in this test (the list is emptied when a new test's application starts). */
    public static List<Job> jobs() {
        if (jobsApplication != RuntimeEnvironment.getApplication()) {
            jobs.clear();
            jobsApplication = RuntimeEnvironment.getApplication();
        }
        return jobs;
    }

    @RealObject
    private PrintManager realManager;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
                             PrintAttributes attributes) {
        // A device's "Can print only from an activity" check is left out: on this host an
        // activity's services get the application as their context.
        if (TextUtils.isEmpty(printJobName)) {
            throw new IllegalArgumentException("printJobName cannot be empty");
        }
        if (documentAdapter == null) {
            throw new IllegalArgumentException("documentAdapter cannot be null");
        }
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(printJobName);
        info.setAttributes(attributes);
        info.setState(PrintJobInfo.STATE_CREATED);
        PrintJob job = ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, info), ClassParameter.from(PrintManager.class, realManager));
        jobs().add(new Job(printJobName, documentAdapter, attributes, job));
        return job;
    }

    @Implementation
    protected PrintJobInfo getPrintJobInfo(PrintJobId printJobId) {
        for (Job job : jobs()) {
            if (job.printJob.getId().equals(printJobId)) {
                return ReflectionHelpers.getField(job.printJob, "mCachedInfo");
            }
        }
        return null;
    }

    @Implementation
    protected List<PrintJob> getPrintJobs() {
        List<PrintJob> all = new ArrayList<>();
        for (Job job : jobs()) {
            all.add(job.printJob);
        }
        return all;
    }

    /**
     * Runs the job's adapter as the spooler would (A4, 300 dpi, colour, no margins unless the job
     * gave its own attributes) and writes every page to out. Waits up to 30 s for the adapter's
     * callbacks, running the main looper meanwhile. Returns the written file.
     */
    public static File spool(Job job, File out) throws IOException {
        PrintAttributes.Builder builder = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("host", "host", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrintAttributes given = job.attributes;
        if (given != null && given.getMediaSize() != null) {
            builder.setMediaSize(given.getMediaSize());
        }
        if (given != null && given.getMinMargins() != null) {
            builder.setMinMargins(given.getMinMargins());
        }
        PrintAttributes attributes = builder.build();
        final Object[] result = new Object[1];
        job.adapter.onStart();
        job.adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { result[0] = info; }
            @Override public void onLayoutFailed(CharSequence error) { result[0] = "layout failed: " + error; }
            @Override public void onLayoutCancelled() { result[0] = "layout cancelled"; }
        }, new Bundle());
        await(result);
        if (!(result[0] instanceof PrintDocumentInfo)) {
            job.adapter.onFinish();
            throw new IOException(String.valueOf(result[0]));
        }
        result[0] = null;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            job.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override public void onWriteFinished(PageRange[] pages) { result[0] = pages; }
                        @Override public void onWriteFailed(CharSequence error) { result[0] = "write failed: " + error; }
                        @Override public void onWriteCancelled() { result[0] = "write cancelled"; }
                    });
            await(result);
        }
        job.adapter.onFinish();
        shadowOf(Looper.getMainLooper()).idle();
        if (!(result[0] instanceof PageRange[])) {
            throw new IOException(String.valueOf(result[0]));
        }
        return out;
    }

    private static void await(Object[] result) throws IOException {
        long end = System.currentTimeMillis() + 30_000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result[0] == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        if (result[0] == null) {
            throw new IOException("the print adapter gave no answer");
        }
    }
}
