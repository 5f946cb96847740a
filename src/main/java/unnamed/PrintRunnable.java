/*
 * Both steps share state through the adapter: layout records a fingerprint of the source file,
 * attributes and page spec, and write refuses to run unless the file still matches it, so a layout
 * must come before each write. Each step checks the cancel task first. A cancellation, an
 * IOException or a RuntimeException becomes the matching cancelled or failed callback, posted
 * through one static main-looper handler with the adapter's errorText as the message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import net.telrario.officereader.ui.text.pdf.PrintFingerprint;
import net.telrario.officereader.ui.text.pdf.TextPdfRenderer;
import net.telrario.officereader.ui.text.pdf.TextPrintAdapter;

/**
 * One print step of a text file, run on the adapter's worker thread: kind 20 lays the text out
 * for the chosen paper (telling the print system whether the result changed), kind 19
 * writes the requested pages as PDF to the print system's descriptor. Results go to the print
 * callback on the main thread.
 */
public final class PrintRunnable implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public final TextPrintAdapter adapter;
    public final CancelableFileRead task;
    public final Object first;
    public final Object second;
    public final Object callback;
    public final byte kind;

    public PrintRunnable(TextPrintAdapter adapter, CancelableFileRead task, Object first, Object second,
                         Object callback, byte kind) {
        this.adapter = adapter;
        this.task = task;
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 20 is treated as a write.
        if (kind == 20) {
            layout();
        } else {
            write();
        }
    }

    private void layout() {
        PrintDocumentAdapter.LayoutResultCallback result = (PrintDocumentAdapter.LayoutResultCallback) callback;
        PrintAttributes attributes = (PrintAttributes) first;
        try {
            TextPdfRenderer.checkCancelled(task);
            TextPdfRenderer.PageSpec spec = TextPrintAdapter.pageSpecOf(attributes);
            PrintFingerprint previous = adapter.fingerprint;
            // unchanged is computed before the new fingerprint replaces the old one; the same file
            // state and equal attributes give onLayoutFinished a changed flag of false, so the
            // print system may keep pages it already has.
            boolean unchanged = previous != null && previous.matches(adapter.sourceFile)
                    && attributes.equals(previous.attributes);
            int pages = TextPdfRenderer.layout(adapter.sourceFile, adapter.charsetName, spec, task);
            // The new fingerprint keeps the file's length and lastModified for later matches, and
            // the page spec that write reuses so its pages share the layout's geometry.
            adapter.fingerprint = new PrintFingerprint(attributes, spec, adapter.sourceFile.length(),
                    adapter.sourceFile.lastModified(), 1);
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(adapter.sourceFile.getName() + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pages)
                    .build();
            MAIN.post(() -> result.onLayoutFinished(info, !unchanged));
        } catch (CancellationException e) {
            MAIN.post(result::onLayoutCancelled);
        } catch (IOException | RuntimeException e) {
            MAIN.post(() -> result.onLayoutFailed(adapter.errorText));
        }
    }

    private void write() {
        PrintDocumentAdapter.WriteResultCallback result = (PrintDocumentAdapter.WriteResultCallback) callback;
        ParcelFileDescriptor destination = (ParcelFileDescriptor) first;
        PageRange[] requested = (PageRange[]) second;
        PrintFingerprint layout = adapter.fingerprint;
        try {
            TextPdfRenderer.checkCancelled(task);
            // A missing layout, or a file changed since the layout, fails the write rather than
            // printing against a stale page count.
            if (layout == null || !layout.matches(adapter.sourceFile)) {
                throw new IOException("The text changed since it was laid out");
            }
            PageRange[] pages = requested;
            int count;
            try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                count = TextPdfRenderer.write(adapter.sourceFile, adapter.charsetName, layout.pageSpec,
                        page -> contains(pages, page), out, adapter.cacheDir, task, null);
            }
            // The reported ranges come from clipRanges, given the requested ranges and the number
            // of pages actually written.
            PageRange[] written = TextPrintAdapter.clipRanges(pages, count);
            MAIN.post(() -> result.onWriteFinished(written));
        } catch (CancellationException e) {
            MAIN.post(result::onWriteCancelled);
        } catch (IOException | RuntimeException e) {
            MAIN.post(() -> result.onWriteFailed(adapter.errorText));
        }
    }

    /**
     * ALL_PAGES matches any page; other ranges include both ends, so a range from 2 to 4 matches
     * pages 2, 3 and 4.
     */
    private static boolean contains(PageRange[] ranges, int page) {
        for (PageRange range : ranges) {
            if (range.equals(PageRange.ALL_PAGES) || page >= range.getStart() && page <= range.getEnd()) {
                return true;
            }
        }
        return false;
    }
}
